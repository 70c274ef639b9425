-- Model M1 (id 1), business model 300, dataset 400 (cube DS1) on Entity (Entity > E1 > E11, E12),
-- Account (A1..A4 of dataset 400, A9 of dataset 401), BudgetPeriod (FY2024 > M01, M02), Version V1,
-- DataType Budget, AuditTrail EntityInput. Cells: A1, A2 of E11 and E12 in M01 and M02.
-- Lock case 600 locks E12 in M02.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (1, 'M1', 'M1', 'Model', '8');
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq) VALUES
 (10, 'Entity', 'EN', 'epm_entitymembertree', 1, 1), (11, 'Account', 'AC', 'epm_accountmembertree', 1, 2),
 (12, 'BudgetPeriod', 'BP', 'epm_budgetperiodmembertree', 1, 3), (13, 'Version', 'VS', 'epm_versionmembertree', 1, 4),
 (14, 'DataType', 'DT', 'epm_datatypemembertree', 1, 5), (15, 'AuditTrail', 'AT', 'epm_audittrailmembertree', 1, 6);
INSERT INTO t_eb_structofentity (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (100, 'Entity', 0, 1, 1, 1, 10), (101, 'E1', 100, 2, 1, 1, 10), (102, 'E11', 101, 3, 1, 1, 10), (103, 'E12', 101, 3, 2, 1, 10);
INSERT INTO t_eb_structofaccount (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fdataset) VALUES
 (200, 'Account', 0, 1, 1, 1, 11, 400), (201, 'A1', 200, 2, 1, 1, 11, 400), (202, 'A2', 200, 2, 2, 1, 11, 400),
 (203, 'A3', 200, 2, 3, 1, 11, 400), (204, 'A4', 200, 2, 4, 1, 11, 400), (209, 'A9', 200, 2, 9, 1, 11, 401);
INSERT INTO t_eb_structofbudgetperiod (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (300, 'FY2024', 0, 1, 1, 1, 12), (301, 'M01', 300, 2, 1, 1, 12), (302, 'M02', 300, 2, 2, 1, 12);
INSERT INTO t_eb_structofversion (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (400, 'V1', 0, 1, 1, 1, 13);
INSERT INTO t_eb_structofdatatype (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (500, 'Budget', 0, 1, 1, 1, 14);
INSERT INTO t_eb_structofaudittrail (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (600, 'EntityInput', 0, 1, 1, 1, 15);
INSERT INTO t_eb_businessmodel (fid, fnumber, fmodelid) VALUES (300, 'BM1', 1);
INSERT INTO t_eb_dataset (fid, fnumber, fname, fmodel, fbizmodelid) VALUES (400, 'DS1', 'Data one', 1, 300), (401, 'DS2', 'Data two', 1, 300);
INSERT INTO t_eb_datasetdim (fentryid, fid, fseq, fdatasetdim) VALUES
 (410, 400, 1, 10), (411, 400, 2, 11), (412, 400, 3, 12), (413, 400, 4, 13), (414, 400, 5, 14), (415, 400, 6, 15);
INSERT INTO olap_cube (fmodel, fcube, fdims) VALUES ('M1', 'DS1', 'Entity,Account,BudgetPeriod,Version,DataType,AuditTrail');
INSERT INTO olap_member (fmodel, fcube, fdim, fnumber, fparent) VALUES
 ('M1', 'DS1', 'Entity', 'E1', 'Entity'), ('M1', 'DS1', 'Entity', 'E11', 'E1'), ('M1', 'DS1', 'Entity', 'E12', 'E1'),
 ('M1', 'DS1', 'BudgetPeriod', 'M01', 'FY2024'), ('M1', 'DS1', 'BudgetPeriod', 'M02', 'FY2024');
INSERT INTO olap_cell (fmodel, fcube, fkey, fmeasure, fvalue) VALUES
 ('M1', 'DS1', 'E11|A1|M01|V1|Budget|EntityInput', 'FMONEY', 10), ('M1', 'DS1', 'E11|A2|M01|V1|Budget|EntityInput', 'FMONEY', 5),
 ('M1', 'DS1', 'E12|A1|M01|V1|Budget|EntityInput', 'FMONEY', 7), ('M1', 'DS1', 'E12|A2|M01|V1|Budget|EntityInput', 'FMONEY', 3),
 ('M1', 'DS1', 'E11|A1|M02|V1|Budget|EntityInput', 'FMONEY', 20), ('M1', 'DS1', 'E12|A2|M02|V1|Budget|EntityInput', 'FMONEY', 1);
INSERT INTO t_eb_datalockcase (fid, fnumber, fmodelid, fbizmodelid) VALUES (600, 'LC1', 1, 300);
INSERT INTO olap_lockrule (fmodel, fcube, frule, fpos, fmember) VALUES ('M1', 'DS1', '600_a', 0, 'M02'), ('M1', 'DS1', '600_a', 1, 'V1'),
 ('M1', 'DS1', '600_a', 2, 'Budget'), ('M1', 'DS1', '600_a', 3, 'EntityInput'), ('M1', 'DS1', '600_a', 4, 'E12');
