-- With model.sql: the other dimensions of model M01 (one root and one leaf each), dataset DS1 over
-- Entity, Account, Product, BudgetPeriod, Version, DataType, Metric, its cube with three cells, and
-- two control records.
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq, fissysdimension) VALUES
 (13, 'BudgetPeriod', 'BP', 'epm_budgetperiodmembertree', 1, 4, '1'), (14, 'Version', 'VS', 'epm_versionmembertree', 1, 5, '1'),
 (15, 'Currency', 'CU', 'epm_currencymembertree', 1, 6, '1'), (16, 'DataType', 'DT', 'epm_datatypemembertree', 1, 7, '1'),
 (17, 'ChangeType', 'CT', 'epm_changetypemembertree', 1, 8, '1'), (18, 'AuditTrail', 'AT', 'epm_audittrailmembertree', 1, 9, '1'),
 (19, 'Metric', 'MT', 'epm_metricmembertree', 1, 10, '1'), (20, 'InternalCompany', 'IC', 'epm_icmembertree', 1, 11, '1');
INSERT INTO t_eb_structofbudgetperiod (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (1300, 'BudgetPeriod', 'BudgetPeriod', 0, 1, 1, 1, 13), (1301, 'FY2024', 'BudgetPeriod!FY2024', 1300, 2, 1, 1, 13);
INSERT INTO t_eb_structofversion (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (1400, 'Version', 'Version', 0, 1, 1, 1, 14), (1401, 'V1', 'Version!V1', 1400, 2, 1, 1, 14);
INSERT INTO t_eb_structofcurrency (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (1500, 'Currency', 'Currency', 0, 1, 1, 1, 15), (1501, 'CNY', 'Currency!CNY', 1500, 2, 1, 1, 15);
INSERT INTO t_eb_structofdatatype (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (1600, 'DataType', 'DataType', 0, 1, 1, 1, 16), (1601, 'Budget', 'DataType!Budget', 1600, 2, 1, 1, 16);
INSERT INTO t_eb_structofchangetype (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (1700, 'ChangeType', 'ChangeType', 0, 1, 1, 1, 17), (1701, 'CurrentPeriod', 'ChangeType!CurrentPeriod', 1700, 2, 1, 1, 17);
INSERT INTO t_eb_structofaudittrail (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (1800, 'AuditTrail', 'AuditTrail', 0, 1, 1, 1, 18), (1801, 'EntityInput', 'AuditTrail!EntityInput', 1800, 2, 1, 1, 18);
INSERT INTO t_eb_structofmetric (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (1900, 'Metric', 'Metric', 0, 1, 1, 1, 19), (1901, 'Amount', 'Metric!Amount', 1900, 2, 1, 1, 19);
INSERT INTO t_eb_structofinternalcompany (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (2000, 'InternalCompany', 'InternalCompany', 0, 1, 1, 1, 20), (2001, 'ICNone', 'InternalCompany!ICNone', 2000, 2, 1, 1, 20);
UPDATE t_eb_dimension SET ffieldmapped = 'fcustomdim1' WHERE fid = 12;
INSERT INTO t_eb_datasetdim (fentryid, fid, fseq, fdatasetdim) VALUES (413, 400, 4, 13), (414, 400, 5, 14), (415, 400, 6, 16), (416, 400, 7, 19);
INSERT INTO olap_cube (fmodel, fcube, fdims) VALUES ('M01', 'DS1', 'Entity,Account,Product,BudgetPeriod,Version,DataType,Metric');
INSERT INTO olap_member (fmodel, fcube, fdim, fnumber, fparent) VALUES
 ('M01', 'DS1', 'Entity', 'Entity', NULL), ('M01', 'DS1', 'Entity', 'E1', 'Entity'), ('M01', 'DS1', 'Entity', 'E2', 'Entity'),
 ('M01', 'DS1', 'Entity', 'E11', 'E1'), ('M01', 'DS1', 'Entity', 'E12', 'E1'), ('M01', 'DS1', 'Account', 'Account', NULL),
 ('M01', 'DS1', 'Account', 'A1', 'Account'), ('M01', 'DS1', 'Product', 'Product', NULL), ('M01', 'DS1', 'Product', 'P1', 'Product'),
 ('M01', 'DS1', 'BudgetPeriod', 'FY2024', NULL), ('M01', 'DS1', 'Version', 'V1', NULL), ('M01', 'DS1', 'DataType', 'Budget', NULL),
 ('M01', 'DS1', 'Metric', 'Amount', NULL);
INSERT INTO olap_cell (fmodel, fcube, fkey, fmeasure, fvalue) VALUES
 ('M01', 'DS1', 'E11|A1|P1|FY2024|V1|Budget|Amount', 'FMONEY', 100), ('M01', 'DS1', 'E12|A1|P1|FY2024|V1|Budget|Amount', 'FMONEY', 50),
 ('M01', 'DS1', 'E2|A1|P1|FY2024|V1|Budget|Amount', 'FMONEY', 7);
INSERT INTO t_eb_bgcontrolrecord (fid, fmodelid, fbizmodelid, fentity, faccount, fcustomdim1, fbudgetperiod, famount, fbillno, fbillentity,
  fcreatorid, fcreatetime) VALUES
 (3000, 1, 300, 103, 201, 251, 1301, 30, 'EXP-001', 'er_expense', 2, TIMESTAMP '2024-03-01 10:00:00'),
 (3001, 1, 300, 102, 201, 251, 1301, 12, 'EXP-002', 'er_expense', 2, TIMESTAMP '2024-03-02 10:00:00');
