-- Model 1 with an Entity tree (Entity > E1 > E11, E12; Entity > E2 > E21) and the custom property
-- Region of Entity: E11 and E21 are North, E12 is South.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (1, 'M1', 'M1', 'Model', '8');
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq) VALUES (10, 'Entity', 'EN', 'epm_entitymembertree', 1, 1);
INSERT INTO t_eb_structofentity (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (100, 'Entity', 0, 1, 1, 1, 10), (101, 'E1', 100, 2, 1, 1, 10), (102, 'E2', 100, 2, 2, 1, 10),
 (103, 'E11', 101, 3, 1, 1, 10), (104, 'E12', 101, 3, 2, 1, 10), (105, 'E21', 102, 3, 1, 1, 10);
INSERT INTO t_eb_customproperty (fid, fnumber, fmodelid, fdimensionid) VALUES (700, 'Region', 1, 10);
INSERT INTO t_eb_custompropertyvalue (fid, fnumber, fmodelid, fpropertyid) VALUES (710, 'North', 1, 700), (711, 'South', 1, 700);
INSERT INTO t_eb_custompropertyrelation (fid, fmodelid, fpropvalueid, fmemberid) VALUES (720, 1, 710, 103), (721, 1, 711, 104), (722, 1, 710, 105);
