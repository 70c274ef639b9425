-- EB model M05 (5) with Entity and Account, the dataset DS5 its queries name, and its own cube M05
-- with three cells.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (5, 'M05', 'M05', 'EB model', '6');
INSERT INTO t_eb_dimension (fid, fnumber, fmembermodel, fmodelid, fdseq, fissysdimension) VALUES
 (50, 'Entity', 'epm_entitymembertree', 5, 1, '1'), (51, 'Account', 'epm_accountmembertree', 5, 2, '1');
INSERT INTO t_eb_dataset (fid, fnumber, fname, fmodel) VALUES (500, 'DS5', 'Dataset five', 5);
INSERT INTO olap_cube (fmodel, fcube, fdims) VALUES ('M05', 'M05', 'Entity,Account');
INSERT INTO olap_member (fmodel, fcube, fdim, fnumber, fparent) VALUES ('M05', 'M05', 'Entity', 'Entity', NULL),
 ('M05', 'M05', 'Entity', 'E1', 'Entity'), ('M05', 'M05', 'Entity', 'E2', 'Entity'), ('M05', 'M05', 'Account', 'Account', NULL),
 ('M05', 'M05', 'Account', 'A1', 'Account'), ('M05', 'M05', 'Account', 'A2', 'Account');
INSERT INTO olap_cell (fmodel, fcube, fkey, fmeasure, fvalue) VALUES ('M05', 'M05', 'E1|A1', 'FMONEY', 10),
 ('M05', 'M05', 'E2|A1', 'FMONEY', 20), ('M05', 'M05', 'E2|A2', 'FMONEY', 5);
