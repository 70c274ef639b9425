-- Analysis-report sections (006_service): the model and business model of a section, its number,
-- the dimensions whose member is given at run time, and its variables (dataset and members as
-- "dimension:member" items, "$name" being a dimension variable).
ALTER TABLE t_eb_rptsection ADD COLUMN fnumber VARCHAR(100);
ALTER TABLE t_eb_rptsection ADD COLUMN fmodel BIGINT DEFAULT 0;
ALTER TABLE t_eb_rptsection ADD COLUMN fbizmodel BIGINT DEFAULT 0;
ALTER TABLE t_eb_rptsection ADD COLUMN frefparamdimnums VARCHAR(500) DEFAULT '';
CREATE TABLE t_eb_rptsectionvar (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fvarname VARCHAR(100), fdataset BIGINT,
  fmembers VARCHAR(2000));
