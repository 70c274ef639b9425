-- Rule execution (006_service): the business rules of a business model, the rule-execution plans that
-- run them, and the log of each run.
-- A rule: the formula "member = expression" on a dataset's cube, written on leaf (LEAF) or parent
-- (NOTLEAF) members, released (fstatus '1') or not; the members it writes, {"dim":["member"]}, and
-- those it reads, {"[Dim].[member]":{"dim":["member"]}}, are empty on a rule of the old kind until
-- its data is migrated.
CREATE TABLE t_eb_bizrule (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodel BIGINT, fbizmodel BIGINT,
  fdataset BIGINT, fmaindimension BIGINT, fformula CLOB, fleaffeature VARCHAR(10) DEFAULT 'LEAF', fstatus CHAR(1) DEFAULT '0',
  fleftmembers CLOB, frightmembers CLOB);
-- A plan: its type ('1' by business rules, '2' by range) and whether unreleased rules may run; its
-- rows name the rules in order.
CREATE TABLE t_eb_ruleexeccase (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodel BIGINT, fbizmodel BIGINT,
  ftype VARCHAR(10) DEFAULT '1', fallowdisable CHAR(1) DEFAULT '0');
CREATE TABLE t_eb_ruleexeccaseentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, frule BIGINT);
-- A run of a plan: status '1' running, '2' done, '3' failed; the message tells each rule run, in order.
CREATE TABLE t_eb_ruleexeclog (fid BIGINT PRIMARY KEY, fmodel BIGINT, fname VARCHAR(255), fstatus CHAR(1), fcreator BIGINT,
  fstarttime TIMESTAMP, fendtime TIMESTAMP, fmessage CLOB);
