-- Model 1 with an Entity tree three levels deep and its new view 20 (no members yet), and Account.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (1, 'M1', 'M1', 'Model', '8');
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq, fissysdimension) VALUES
 (10, 'Entity', 'EN', 'epm_entitymembertree', 1, 1, '1'), (11, 'Account', 'AC', 'epm_accountmembertree', 1, 2, '1');
INSERT INTO t_eb_structofentity (fid, fnumber, fshownumber, flongnumber, fparentid, faggoprt, flevel, fseq, fmodelid, fdimensionid,
 fdisable, fisleaf) VALUES
 (100, 'Entity', 'Entity', 'Entity', 0, '+', 1, 1, 1, 10, '0', '0'), (101, 'E1', 'S-E1', 'Entity!E1', 100, '+', 2, 1, 1, 10, '0', '0'),
 (103, 'E11', 'S-E11', 'Entity!E1!E11', 101, '-', 3, 1, 1, 10, '1', '1');
INSERT INTO t_eb_structofentity_l (fid, flocaleid, fname, fsimplename) VALUES (100, 'zh_CN', '全部组织', NULL),
 (101, 'zh_CN', '华东', '东'), (103, 'zh_CN', '上海', '沪');
INSERT INTO t_eb_dimensionview (fid, fnumber, fmodelid, fdimensionid) VALUES (20, 'V1', 1, 10);
INSERT INTO t_eb_structofaccount (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (200, 'Account', 'Account', 0, 1, 1, 1, 11);
INSERT INTO t_eb_structofaccount_l (fid, flocaleid, fname) VALUES (200, 'zh_CN', '科目');
