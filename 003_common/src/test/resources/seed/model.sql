-- Model 1 (business-model kind): Entity with a three-level tree, two Entity views in one group
-- tree, Account, Product; business model 300 -> dataset 400. Model 2 is an earlier EB model.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (1, 'M1', 'M1', 'Model', '8'), (2, 'EB1', 'EB1s', 'EB model', '6');
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq) VALUES
 (10, 'Entity', 'EN', 'epm_entitymembertree', 1, 1), (11, 'Account', 'AC', 'epm_accountmembertree', 1, 2),
 (12, 'Product', 'PR', 'epm_userdefinedmembertree', 1, 3);
INSERT INTO t_eb_dimension_l (fid, flocaleid, fname) VALUES (10, 'zh_CN', '组织'), (11, 'zh_CN', '科目'), (10, 'en_US', 'Entity EN');
INSERT INTO t_eb_structofentity (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fstoragetype) VALUES
 (100, 'Entity', 'Entity', 0, 1, 1, 1, 10, '1'), (101, 'E1', 'Entity!E1', 100, 2, 2, 1, 10, '1'),
 (102, 'E2', 'Entity!E2', 100, 2, 1, 1, 10, '1'), (103, 'E11', 'Entity!E1!E11', 101, 3, 1, 1, 10, '1'),
 (104, 'E12', 'Entity!E1!E12', 101, 3, 2, 1, 10, '1'), (105, 'E2S', 'Entity!E2!E2S', 102, 3, 1, 1, 10, '2');
INSERT INTO t_eb_structofentity_l (fid, flocaleid, fname) VALUES (101, 'zh_CN', '华东'), (103, 'zh_CN', '上海');
INSERT INTO t_eb_structofaccount (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fdataset) VALUES
 (200, 'Account', 0, 1, 1, 1, 11, 400), (201, 'A1', 200, 2, 1, 1, 11, 400), (202, 'A2', 200, 2, 2, 1, 11, 401);
INSERT INTO t_eb_dimensionview_group (fid, fnumber, fmodelid, fdimensionid, ftype, fparentid, fdefaultview) VALUES
 (30, 'G1', 1, 10, '1', 0, 20), (31, 'G1S', 1, 10, '2', 30, 21), (32, 'G2', 1, 10, '1', 0, 22);
INSERT INTO t_eb_dimensionview (fid, fnumber, fmodelid, fdimensionid, fviewgroupid) VALUES
 (20, 'V1', 1, 10, 30), (21, 'V1S', 1, 10, 31), (22, 'V2', 1, 10, 32);
-- view 20 puts E11 directly under the root (row 122's parent is row 120)
INSERT INTO t_eb_viewmember (fid, fmemberid, fnumber, flevel, fparentid, fdseq, fmodelid, fdimensionid, fviewid, fisoffsetentry) VALUES
 (120, 100, 'Entity', 1, 0, 1, 1, 10, 20, '0'), (121, 101, 'E1', 2, 120, 1, 1, 10, 20, '0'), (122, 103, 'E11', 2, 120, 2, 1, 10, 20, '1');
INSERT INTO t_eb_businessmodel (fid, fnumber, fmodelid) VALUES (300, 'BM1', 1), (301, 'BM2', 1);
INSERT INTO t_eb_viewentry (fentryid, fid, fseq, fdimensionid, fviewgroupid) VALUES (310, 300, 1, 10, 30), (311, 301, 1, 11, 0);
INSERT INTO t_eb_dataset (fid, fnumber, fname, fmodel, fbizmodelid) VALUES (400, 'DS1', 'Data one', 1, 300), (401, 'DS2', 'Data two', 1, 301);
INSERT INTO t_eb_datasetdim (fentryid, fid, fseq, fdatasetdim) VALUES (410, 400, 2, 11), (411, 400, 1, 10), (412, 401, 1, 11);
-- user 1 may read E1 and, passed on, what is below it; user 2 holds a record too
INSERT INTO t_eb_dimmembperm (fid, fmodelid, fdimension, fuserid, fbizmodelid, fpermgroup) VALUES (500, 1, '!EN!', 1, 300, 'D'), (501, 1, '!EN!', 2, 300, 'D');
INSERT INTO t_eb_dimmembpermentry (fentryid, fid, fmemberid, fviewid, fpermval, fismember) VALUES (510, 500, 101, 0, 17, '1'), (511, 500, 102, 0, 2, '1');
