-- Business rules (003_common): the member functions of a rule, and rule batches.
CREATE TABLE t_eb_rulefunctions (fid BIGINT PRIMARY KEY, fruleid BIGINT, ffunctiontype VARCHAR(50), ffunctionkey VARCHAR(100),
  ffunctioninfostr CLOB, ffunctionshowstr VARCHAR(2000));
CREATE TABLE t_eb_rulebatch (fid BIGINT PRIMARY KEY, fmodel BIGINT, fbizctrlrange BIGINT, fdataset BIGINT, fnumber VARCHAR(150),
  fname VARCHAR(50), fruletemplate CLOB, fcreater BIGINT, fcreatedate BIGINT, fmodifier BIGINT, fmodifydate BIGINT, fruleview CLOB);
