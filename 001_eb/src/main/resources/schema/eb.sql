-- Tables of the report model (001_eb): task processes, and the values report variables take in a
-- report process (fprocesstype, fprocessid) or in a task list for an entity (ftasklistid, fentityid).
CREATE TABLE t_eb_taskprocess (fid BIGINT PRIMARY KEY, fmodelid BIGINT, ftasklistid BIGINT, fentityid BIGINT DEFAULT 0);
CREATE TABLE t_eb_reportvarvalue (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fprocesstype VARCHAR(20), fprocessid BIGINT DEFAULT 0,
  ftasklistid BIGINT DEFAULT 0, fentityid BIGINT DEFAULT 0, fvarnumber VARCHAR(100), fdimnumber VARCHAR(100), fmembnumber VARCHAR(100));
