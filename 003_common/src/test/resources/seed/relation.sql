-- Relation 800 of model 1 applies to business model 300 and relates Entity (view 20) with Account
-- (by property 900); relation 801 applies to the whole model and is disabled.
INSERT INTO t_eb_customproperty (fid, fnumber, fname, fmodelid, fdimensionid) VALUES (900, 'Region', '区域', 1, 10);
INSERT INTO t_eb_dimensionrelation (fid, fnumber, fname, fmodelid, faffectrange, fenable, fupdate, fversion) VALUES
 (800, 'R1', 'Relation one', 1, '2', '1', '0', 5), (801, 'R2', 'Relation two', 1, '1', '0', '1', 6);
INSERT INTO t_eb_dimrelbizmodel (fpkid, fid, fbasedataid) VALUES (810, 800, 300);
INSERT INTO t_eb_dimrelentry (fentryid, fid, fseq, fdimensionid, fdimviewid, fdimpropertyid) VALUES
 (820, 800, 2, 11, 0, 900), (821, 800, 1, 10, 20, 0);
INSERT INTO t_eb_dimrelentryview (fpkid, fid, fbasedataid) VALUES (830, 821, 20), (831, 821, 21);
INSERT INTO t_eb_dimmemberrel (fid, fmodelid, frelationid, fgroup, fdimensionid, fmemberid) VALUES
 (840, 1, 800, 1, 10, 103), (841, 1, 800, 1, 11, 201), (842, 1, 801, 1, 10, 104);
