-- Besides model M01 (seed/model.sql, its view members made): model M02 (2) made before views kept
-- their members, with an Entity tree and views V0 and V2 (the default of group G2); M01 has an
-- examine category, M02 none.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (2, 'M02', 'M02', 'Old model', '8');
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq, fissysdimension) VALUES
 (50, 'Entity', 'EN', 'epm_entitymembertree', 2, 1, '1');
INSERT INTO t_eb_structofentity (fid, fnumber, fshownumber, flongnumber, fparentid, faggoprt, flevel, fseq, fmodelid, fdimensionid) VALUES
 (500, 'Entity', 'Entity', 'Entity', 0, '+', 1, 1, 2, 50), (501, 'F1', 'F1', 'Entity!F1', 500, '+', 2, 1, 2, 50);
INSERT INTO t_eb_dimensionview_group (fid, fnumber, fmodelid, fdimensionid, ftype, fdefaultview) VALUES (60, 'G2', 2, 50, '1', 61);
INSERT INTO t_eb_dimensionview (fid, fnumber, fmodelid, fdimensionid, fsource, fusage, fviewgroupid) VALUES
 (62, 'V0', 2, 50, '1', '1', 60), (61, 'V2', 2, 50, '1', '1', 60);
INSERT INTO t_eb_examinecategory (fid, fnumber, fname, fmodelid) VALUES (810, 'EC1', '审核类别', 1);
