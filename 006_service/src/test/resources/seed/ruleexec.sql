-- Model M1 (id 1), business model 300, dataset 400 (cube DS1) on Entity (Entity > E1 > E11, E12) and
-- Account (A1..A4). Released rules R1 (A3 = A1 + A2) and R2 (A4 = A3 * 2, reading R1's result);
-- plan P1 holds R2, R1 and a rule deleted since (799). R3 is an unreleased rule of the old kind.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (1, 'M1', 'M1', 'Model', '8');
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq) VALUES
 (10, 'Entity', 'EN', 'epm_entitymembertree', 1, 1), (11, 'Account', 'AC', 'epm_accountmembertree', 1, 2);
INSERT INTO t_eb_structofentity (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (100, 'Entity', 0, 1, 1, 1, 10), (101, 'E1', 100, 2, 1, 1, 10), (102, 'E11', 101, 3, 1, 1, 10), (103, 'E12', 101, 3, 2, 1, 10);
INSERT INTO t_eb_structofaccount (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fdataset) VALUES
 (200, 'Account', 0, 1, 1, 1, 11, 400), (201, 'A1', 200, 2, 1, 1, 11, 400), (202, 'A2', 200, 2, 2, 1, 11, 400),
 (203, 'A3', 200, 2, 3, 1, 11, 400), (204, 'A4', 200, 2, 4, 1, 11, 400);
INSERT INTO t_eb_businessmodel (fid, fnumber, fmodelid) VALUES (300, 'BM1', 1);
INSERT INTO t_eb_dataset (fid, fnumber, fname, fmodel, fbizmodelid) VALUES (400, 'DS1', 'Data one', 1, 300);
INSERT INTO t_eb_datasetdim (fentryid, fid, fseq, fdatasetdim) VALUES (410, 400, 1, 10), (411, 400, 2, 11);
INSERT INTO olap_cube (fmodel, fcube, fdims) VALUES ('M1', 'DS1', 'Entity,Account');
INSERT INTO olap_member (fmodel, fcube, fdim, fnumber, fparent) VALUES
 ('M1', 'DS1', 'Entity', 'E1', 'Entity'), ('M1', 'DS1', 'Entity', 'E11', 'E1'), ('M1', 'DS1', 'Entity', 'E12', 'E1');
INSERT INTO olap_cell (fmodel, fcube, fkey, fmeasure, fvalue) VALUES
 ('M1', 'DS1', 'E11|A1', 'FMONEY', 10), ('M1', 'DS1', 'E11|A2', 'FMONEY', 5),
 ('M1', 'DS1', 'E12|A1', 'FMONEY', 7), ('M1', 'DS1', 'E12|A2', 'FMONEY', 3);
INSERT INTO t_eb_bizrule (fid, fnumber, fname, fmodel, fbizmodel, fdataset, fmaindimension, fformula, fstatus, fleftmembers, frightmembers) VALUES
 (701, 'R1', 'Sum', 1, 300, 400, 11, '[Account].[A3] = [Account].[A1] + [Account].[A2]', '1', '{"Account":["A3"]}',
  '{"[Account].[A1]":{"Account":["A1"]},"[Account].[A2]":{"Account":["A2"]}}'),
 (702, 'R2', 'Double', 1, 300, 400, 11, '[Account].[A4] = [Account].[A3] * 2', '1', '{"Account":["A4"]}',
  '{"[Account].[A3]":{"Account":["A3"]}}'),
 (703, 'R3', 'Old', 1, 300, 400, 11, '[Account].[A2] = [Account].[A1] - 1', '0', NULL, NULL);
INSERT INTO t_eb_ruleexeccase (fid, fnumber, fname, fmodel, fbizmodel, ftype, fallowdisable) VALUES (800, 'P1', 'Plan one', 1, 300, '1', '0');
INSERT INTO t_eb_ruleexeccaseentry (fentryid, fid, fseq, frule) VALUES (801, 800, 1, 702), (802, 800, 2, 701), (803, 800, 3, 799);
