-- The host platform's schedules: task definitions (a class to run), jobs (a task with its
-- parameters) and the schedules that plan them.
CREATE TABLE t_sch_taskdefine (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fclassname VARCHAR(255),
  fappid VARCHAR(36));
CREATE TABLE t_sch_job (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fappid VARCHAR(36),
  ftaskdefineid VARCHAR(36), fclassname VARCHAR(255), fparams CLOB, ftxthost VARCHAR(100));
CREATE TABLE t_sch_schedule (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fappid VARCHAR(36),
  fjobid VARCHAR(36), fstarttime TIMESTAMP, fendtime TIMESTAMP);
