-- Columns of the member trees that the member exports (004_dimension) read beyond the common layout
-- (run after common.sql): the owner, executor, audit fields and description of entities, and the
-- account type.
ALTER TABLE t_eb_structofentity ADD COLUMN (fowner BIGINT, fexecutor BIGINT, fmodifierid BIGINT,
  fmodifytime TIMESTAMP, fdescription VARCHAR(255));
ALTER TABLE t_eb_structofaccount ADD COLUMN faccounttype VARCHAR(10);
