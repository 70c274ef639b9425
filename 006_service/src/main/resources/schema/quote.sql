-- Member quotes (006_service): one row per member, custom property or property value that a
-- resource (business rule, view member, analysis scheme ...) quotes, with the view it was quoted in.
CREATE TABLE t_eb_memberquote (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fbizctrlrangeid BIGINT DEFAULT 0, fdimensionid BIGINT,
  fmemberid BIGINT, fmembertype VARCHAR(20), fresourcetype INT, fresourceid BIGINT, fviewid BIGINT DEFAULT 0);
