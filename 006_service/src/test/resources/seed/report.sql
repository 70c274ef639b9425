-- With model.sql: Year (FY2024) and Period (M01, M02) in dataset DS1 and its cube, account A2, four
-- cells; report section 980 (parameter dimension Entity, period variable "per"); two analysis
-- schemes and quotes of them, of rule 900 and of a difference scheme numbered like an execution one.
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq, fissysdimension) VALUES
 (21, 'Year', 'YE', 'epm_yearmembertree', 1, 4, '1'), (22, 'Period', 'PE', 'epm_periodmembertree', 1, 5, '1');
INSERT INTO t_eb_structofyear (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (2100, 'Year', 'Year', 0, 1, 1, 1, 21), (2101, 'FY2024', 'Year!FY2024', 2100, 2, 1, 1, 21);
INSERT INTO t_eb_structofperiod (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (2200, 'Period', 'Period', 0, 1, 1, 1, 22), (2201, 'M01', 'Period!M01', 2200, 2, 1, 1, 22), (2202, 'M02', 'Period!M02', 2200, 2, 2, 1, 22);
INSERT INTO t_eb_structofaccount (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fdataset) VALUES
 (202, 'A2', 'Account!A2', 200, 2, 2, 1, 11, 400);
INSERT INTO t_eb_datasetdim (fentryid, fid, fseq, fdatasetdim) VALUES (413, 400, 4, 21), (414, 400, 5, 22);
INSERT INTO olap_cube (fmodel, fcube, fdims) VALUES ('M01', 'DS1', 'Entity,Account,Product,Year,Period');
INSERT INTO olap_member (fmodel, fcube, fdim, fnumber, fparent) VALUES
 ('M01', 'DS1', 'Entity', 'E1', 'Entity'), ('M01', 'DS1', 'Entity', 'E11', 'E1'), ('M01', 'DS1', 'Entity', 'E12', 'E1'),
 ('M01', 'DS1', 'Period', 'M01', 'Period'), ('M01', 'DS1', 'Period', 'M02', 'Period');
INSERT INTO olap_cell (fmodel, fcube, fkey, fmeasure, fvalue) VALUES
 ('M01', 'DS1', 'E11|A1|P1|FY2024|M01', 'FMONEY', 100), ('M01', 'DS1', 'E12|A1|P1|FY2024|M01', 'FMONEY', 50),
 ('M01', 'DS1', 'E11|A2|P1|FY2024|M01', 'FMONEY', 30), ('M01', 'DS1', 'E11|A1|P1|FY2024|M02', 'FMONEY', 8);
INSERT INTO t_eb_rptsection (fid, fnumber, fmodel, fbizmodel, frefparamdimnums) VALUES (980, 'S1', 1, 300, 'Entity');
INSERT INTO t_eb_rptsectionvar (fentryid, fid, fseq, fvarname, fdataset, fmembers) VALUES
 (981, 980, 1, 'income', 400, 'Account:A1,Year:FY2024,Period:$per'), (982, 980, 2, 'cost', 400, 'Account:A2,Year:FY2024,Period:$per');
INSERT INTO t_eb_execschemeentity (fid, fnumber) VALUES (700, 'EX1');
INSERT INTO t_eb_diffanalyzescheme (fid, fnumber) VALUES (800, 'DF1');
INSERT INTO t_eb_memberquote (fid, fmodelid, fdimensionid, fmemberid, fmembertype, fresourcetype, fresourceid) VALUES
 (5001, 1, 10, 102, 'MEMBER', 3, 700), (5002, 1, 10, 102, 'MEMBER', 4, 800), (5003, 1, 10, 102, 'MEMBER', 4, 700),
 (5004, 1, 10, 102, 'MEMBER', 1, 800);
