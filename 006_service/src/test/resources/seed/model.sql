-- Model M01 (1) with Entity, Account and the user-defined Product, an entity tree three levels
-- deep, entity view V1 (group G1), business model BM1 (300), dataset DS1 (400); users admin (1,
-- the model manager), u2 (2), u3 (3) and group GRP (60) holding u3; a custom property Region of
-- Entity with value East on E11.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (1, 'M01', 'M01', 'Budget model', '8');
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq, fissysdimension) VALUES
 (10, 'Entity', 'EN', 'epm_entitymembertree', 1, 1, '1'),
 (11, 'Account', 'AC', 'epm_accountmembertree', 1, 2, '1'),
 (12, 'Product', 'PR', 'epm_userdefinedmembertree', 1, 3, '0');
INSERT INTO t_eb_dimension_l (fid, flocaleid, fname) VALUES (10, 'zh_CN', '组织'), (11, 'zh_CN', '科目'), (12, 'zh_CN', '产品'),
 (10, 'en_US', 'Entity'), (11, 'en_US', 'Account'), (12, 'en_US', 'Product');
INSERT INTO t_eb_structofentity (fid, fnumber, fshownumber, flongnumber, fparentid, faggoprt, flevel, fseq, fmodelid, fdimensionid) VALUES
 (100, 'Entity', 'Entity', 'Entity', 0, '+', 1, 1, 1, 10),
 (101, 'E1', 'E1', 'Entity!E1', 100, '+', 2, 1, 1, 10),
 (102, 'E2', 'E2', 'Entity!E2', 100, '+', 2, 2, 1, 10),
 (103, 'E11', 'E11', 'Entity!E1!E11', 101, '+', 3, 1, 1, 10),
 (104, 'E12', 'E12', 'Entity!E1!E12', 101, '+', 3, 2, 1, 10);
INSERT INTO t_eb_structofentity_l (fid, flocaleid, fname) VALUES (100, 'zh_CN', '全部组织'), (101, 'zh_CN', '华东'), (102, 'zh_CN', '华南'),
 (103, 'zh_CN', '上海'), (104, 'zh_CN', '杭州');
INSERT INTO t_eb_structofaccount (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fdataset) VALUES
 (200, 'Account', 'Account', 0, 1, 1, 1, 11, 400), (201, 'A1', 'Account!A1', 200, 2, 1, 1, 11, 400);
INSERT INTO t_eb_structofaccount_l (fid, flocaleid, fname) VALUES (200, 'zh_CN', '科目'), (201, 'zh_CN', '收入');
INSERT INTO t_eb_structofdefined (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (250, 'Product', 'Product', 0, 1, 1, 1, 12), (251, 'P1', 'Product!P1', 250, 2, 1, 1, 12);
INSERT INTO t_eb_structofdefined_l (fid, flocaleid, fname) VALUES (250, 'zh_CN', '产品'), (251, 'zh_CN', '产品一');
-- view 20 of Entity keeps Entity > E1 > E11 (rows 120..122; fparentid is the parent's row)
INSERT INTO t_eb_dimensionview_group (fid, fnumber, fmodelid, fdimensionid, ftype, fdefaultview) VALUES (30, 'G1', 1, 10, '1', 20);
INSERT INTO t_eb_dimensionview (fid, fnumber, fmodelid, fdimensionid, fsource, fusage, fviewgroupid) VALUES (20, 'V1', 1, 10, '1', '1', 30);
INSERT INTO t_eb_dimensionview_l (fid, flocaleid, fname) VALUES (20, 'zh_CN', '管理视图');
INSERT INTO t_eb_viewmember (fid, fmemberid, fnumber, flongnumber, flevel, fparentid, fdseq, fmodelid, fdimensionid, fviewid) VALUES
 (120, 100, 'Entity', 'Entity', 1, 0, 1, 1, 10, 20),
 (121, 101, 'E1', 'Entity!E1', 2, 120, 1, 1, 10, 20),
 (122, 103, 'E11', 'Entity!E1!E11', 3, 121, 1, 1, 10, 20);
INSERT INTO t_eb_businessmodel (fid, fnumber, fname, fmodelid) VALUES (300, 'BM1', 'Business model', 1);
INSERT INTO t_eb_viewentry (fentryid, fid, fseq, fdimensionid, fviewgroupid) VALUES (310, 300, 1, 10, 30);
INSERT INTO t_eb_scenarioentry (fentryid, fid, fseq, fappscenarioid) VALUES (320, 300, 1, 900);
INSERT INTO t_eb_dataset (fid, fnumber, fname, fmodel, fbizmodelid) VALUES (400, 'DS1', 'Dataset one', 1, 300);
INSERT INTO t_eb_datasetdim (fentryid, fid, fseq, fdatasetdim) VALUES (410, 400, 1, 10), (411, 400, 2, 11), (412, 400, 3, 12);
INSERT INTO t_sec_user (fid, fnumber, fname) VALUES (1, 'admin', 'Admin'), (2, 'u2', 'User two'), (3, 'u3', 'User three');
INSERT INTO t_sec_usergroup (fid, fnumber, fname) VALUES (60, 'GRP', 'Group');
INSERT INTO t_sec_usergroupstaff (fid, fusergroupid, fuserid) VALUES (61, 60, 3);
INSERT INTO t_eb_modelmanager (fentryid, fid, fseq, fuserid) VALUES (70, 1, 1, 1);
INSERT INTO t_eb_customproperty (fid, fnumber, fname, fmodelid, fdimensionid) VALUES (900, 'Region', '区域', 1, 10);
INSERT INTO t_eb_custompropertyvalue (fid, fnumber, fmodelid, fpropertyid) VALUES (901, 'East', 1, 900);
INSERT INTO t_eb_custompropertyrelation (fid, fmodelid, fpropvalueid, fmemberid) VALUES (902, 1, 901, 103);
