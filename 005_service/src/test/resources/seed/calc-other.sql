-- Dataset 402 (cube DS3) of business model 300 with account A8: cells of E11 and E12 in M01.
INSERT INTO t_eb_structofaccount (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fdataset) VALUES (208, 'A8', 200, 2, 8, 1, 11, 402);
INSERT INTO t_eb_dataset (fid, fnumber, fname, fmodel, fbizmodelid) VALUES (402, 'DS3', 'Data three', 1, 300);
INSERT INTO t_eb_datasetdim (fentryid, fid, fseq, fdatasetdim) VALUES
 (420, 402, 1, 10), (421, 402, 2, 11), (422, 402, 3, 12), (423, 402, 4, 13), (424, 402, 5, 14), (425, 402, 6, 15);
INSERT INTO olap_cube (fmodel, fcube, fdims) VALUES ('M1', 'DS3', 'Entity,Account,BudgetPeriod,Version,DataType,AuditTrail');
INSERT INTO olap_cell (fmodel, fcube, fkey, fmeasure, fvalue) VALUES
 ('M1', 'DS3', 'E11|A8|M01|V1|Budget|EntityInput', 'FMONEY', 50), ('M1', 'DS3', 'E12|A8|M01|V1|Budget|EntityInput', 'FMONEY', 60);
