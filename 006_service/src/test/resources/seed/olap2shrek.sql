-- Relational cube seed: BGMD model 3 (M03) with Entity, Account and the user-defined Product (kept
-- in column fuserdefined1), dataset 402 (DS3) of business model 302, data source 5000. The fact
-- table t_eb_fact_402 has two partitions, the second empty; text cells are in t_eb_factother_402.
-- EB model 4 (M04) keeps one cube of its own.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (3, 'M03', 'M03', 'BGMD model', '8'),
 (4, 'M04', 'M04', 'EB model', '6');
INSERT INTO t_epbs_datasource (fid, fnumber) VALUES (5000, 'DS_SHREK');
INSERT INTO t_eb_dimension (fid, fnumber, fmembermodel, fmodelid, fdseq, fissysdimension, ffieldmapped) VALUES
 (30, 'Entity', 'epm_entitymembertree', 3, 1, '1', NULL), (31, 'Account', 'epm_accountmembertree', 3, 2, '1', NULL),
 (32, 'Product', 'epm_userdefinedmembertree', 3, 3, '0', 'userdefined1');
INSERT INTO t_eb_dimension (fid, fnumber, fmembermodel, fmodelid, fdseq, fissysdimension) VALUES (40, 'Entity', 'epm_entitymembertree', 4, 1, '1');
INSERT INTO t_eb_structofentity (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fisleaf) VALUES
 (140, 'Entity', 'Entity', 0, 1, 1, 4, 40, '1'), (100, 'Entity', 'Entity', 0, 1, 1, 3, 30, '0'), (101, 'E1', 'Entity!E1', 100, 2, 1, 3, 30, '1'), (102, 'E2', 'Entity!E2', 100, 2, 2, 3, 30, '1');
INSERT INTO t_eb_structofaccount (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fisleaf) VALUES
 (200, 'Account', 'Account', 0, 1, 1, 3, 31, '0'), (201, 'A1', 'Account!A1', 200, 2, 1, 3, 31, '1'),
 (202, 'A2', 'Account!A2', 200, 2, 2, 3, 31, '1');
INSERT INTO t_eb_structofdefined (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fisleaf) VALUES
 (250, 'Product', 'Product', 0, 1, 1, 3, 32, '0'), (251, 'P1', 'Product!P1', 250, 2, 1, 3, 32, '1');
INSERT INTO t_eb_businessmodel (fid, fnumber, fname, fmodelid) VALUES (302, 'BM3', 'Business model three', 3);
INSERT INTO t_eb_dataset (fid, fnumber, fname, fmodel, fbizmodelid) VALUES (402, 'DS3', 'Dataset three', 3, 302);
INSERT INTO t_eb_datasetdim (fentryid, fid, fseq, fdatasetdim) VALUES (420, 402, 1, 30), (421, 402, 2, 31), (422, 402, 3, 32);
INSERT INTO t_eb_cubemanager (fcubeid, fkey, ftable, fpartition) VALUES (3, '402_1', 't_eb_fact_402', 2);
CREATE TABLE t_eb_fact_402_000 (fid BIGINT, fvalue DECIMAL(23, 10), fentity BIGINT, faccount BIGINT, fuserdefined1 BIGINT);
CREATE TABLE t_eb_fact_402_001 AS SELECT * FROM t_eb_fact_402_000 WITH NO DATA;
CREATE TABLE t_eb_factother_402 (fid BIGINT, fdata VARCHAR(2000), fentity BIGINT, faccount BIGINT, fuserdefined1 BIGINT);
-- the cell on member 999, which the model does not hold, is left behind
INSERT INTO t_eb_fact_402_000 (fid, fvalue, fentity, faccount, fuserdefined1) VALUES (1, 120.5, 101, 201, 251), (2, 30, 102, 201, 251),
 (3, 7, 999, 201, 251);
INSERT INTO t_eb_factother_402 (fid, fdata, fentity, faccount, fuserdefined1) VALUES (1, 'note', 101, 202, 251);
