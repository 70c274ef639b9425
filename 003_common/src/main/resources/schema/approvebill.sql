-- Approval bills (eb_approvebill): a bill of a model for an entity, its submit text, the workflow node
-- it was split at (fauditnode), its parent when it is a child bill (a central bill is a child split off
-- for a central scheme), whether it is split (fsplittype '1' while it has child bills that are not
-- discarded) and its state (fbillstatus: A saved, B in approval, C finished, D discarded). The entry
-- lists the report processes the bill takes in.
CREATE TABLE t_eb_approvebill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(100), fmodelid BIGINT, fentityid BIGINT DEFAULT 0,
  fapproveinfo VARCHAR(2000), fauditnode VARCHAR(100), fparentbillid BIGINT DEFAULT 0, fiscentral CHAR(1) DEFAULT '0',
  fcentralschemeid BIGINT DEFAULT 0, fsplittype CHAR(1) DEFAULT '0', fbillstatus CHAR(1) DEFAULT 'A');
CREATE TABLE t_eb_approvebillentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, freportprocessid BIGINT);

-- Parameters of a model (parameter number, value "1"/"true" when switched on).
CREATE TABLE t_eb_modelparam (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fnumber VARCHAR(20), fvalue VARCHAR(255));
