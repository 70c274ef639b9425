-- Lock case 600 of business model 300 (dataset 400, cube DS1): rule 600_a locks period P1,
-- version V1, data type Budget, audit trail EntityInput for entities E11 and E12.
INSERT INTO t_eb_datalockcase (fid, fnumber, fmodelid, fbizmodelid) VALUES (600, 'LC1', 1, 300);
INSERT INTO olap_lockrule (fmodel, fcube, frule, fpos, fmember) VALUES
 ('M1', 'DS1', '600_a', 0, 'P1'), ('M1', 'DS1', '600_a', 1, 'V1'), ('M1', 'DS1', '600_a', 2, 'Budget'),
 ('M1', 'DS1', '600_a', 3, 'EntityInput'), ('M1', 'DS1', '600_a', 4, 'E11'), ('M1', 'DS1', '600_a', 4, 'E12'),
 ('M1', 'DS1', '999_x', 0, 'P9');
-- metrics: amount (currency) and remark (text)
INSERT INTO t_eb_structofmetric (fid, fnumber, fmodelid, fdatatype) VALUES (700, 'Amount', 1, '1'), (701, 'Remark', 1, '3');
