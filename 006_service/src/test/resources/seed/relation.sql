-- With model.sql: product P2; relation R1 (whole model) pairs E11 with P1 and E12 with P2; relation
-- R2 (business model BM1) pairs E2 with P1; relation R3 is disabled.
INSERT INTO t_eb_structofdefined (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (252, 'P2', 'Product!P2', 250, 2, 2, 1, 12);
INSERT INTO t_eb_dimensionrelation (fid, fnumber, fname, fmodelid, faffectrange, fenable) VALUES
 (800, 'R1', 'Relation one', 1, '1', '1'), (801, 'R2', 'Relation two', 1, '2', '1'), (802, 'R3', 'Relation three', 1, '1', '0');
INSERT INTO t_eb_dimrelbizmodel (fpkid, fid, fbasedataid) VALUES (810, 801, 300);
INSERT INTO t_eb_dimrelentry (fentryid, fid, fseq, fdimensionid) VALUES (820, 800, 1, 10), (821, 800, 2, 12), (822, 801, 1, 10), (823, 801, 2, 12);
INSERT INTO t_eb_dimmemberrel (fid, fmodelid, frelationid, fgroup, fdimensionid, fmemberid) VALUES
 (840, 1, 800, 1, 10, 103), (841, 1, 800, 1, 12, 251), (842, 1, 800, 2, 10, 104), (843, 1, 800, 2, 12, 252),
 (844, 1, 801, 1, 10, 102), (845, 1, 801, 1, 12, 251);
