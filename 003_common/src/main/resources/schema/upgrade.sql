-- Upgrades (003_common): the run-once upgrades done, by key; the version a model's cubes were
-- last changed at.
CREATE TABLE t_eb_updaterecord (fkey VARCHAR(100) PRIMARY KEY, flog CLOB, ferrorinfo CLOB, fsuccess CHAR(1), fcreatetime TIMESTAMP);
ALTER TABLE t_eb_model ADD COLUMN fversion BIGINT DEFAULT 0;
