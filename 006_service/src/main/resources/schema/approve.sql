-- Approval bills in the workflow (006_service).
-- Submit records of a bill (ftype '0' a submit), with the text given at submit.
CREATE TABLE t_eb_approveinforecord (fid BIGINT PRIMARY KEY, frelateid BIGINT, ftype VARCHAR(10), fsubmittime TIMESTAMP,
  fapproveinfo VARCHAR(2000));
-- Central ranges of a model and their central schemes: a scheme names the entity that reviews the
-- bills split off for it.
CREATE TABLE t_eb_centralrange (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodelid BIGINT);
CREATE TABLE t_eb_centralrelscheme (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fcentralrangeid BIGINT,
  fentityid BIGINT);
-- Reject opinions on the report processes (frelbillid) of a bill (fbillid), given at a workflow node:
-- must the report be changed, the opinion, who gave it; fdealstatus '1' once the report is dealt with,
-- fisread '1' once read, fenable '0' once the rejection is over.
CREATE TABLE t_eb_rejectopinion (fid BIGINT PRIMARY KEY, frelbillid BIGINT, fmustreject CHAR(1), fopinion VARCHAR(2000),
  fnodeid VARCHAR(100), foperand VARCHAR(500), fdealstatus CHAR(1) DEFAULT '0', fcreatorid BIGINT, fcreatetime TIMESTAMP,
  fisread CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fbillid BIGINT DEFAULT 0);
-- Opinions kept until the node decides (fbillid given) or drafts of an approver (fbillid 0).
CREATE TABLE t_eb_rejectopinion_tmp (fid BIGINT PRIMARY KEY, frelbillid BIGINT, fmustreject CHAR(1), fopinion VARCHAR(2000),
  fnodeid VARCHAR(100), foperand VARCHAR(500), fcreatorid BIGINT, fcreatetime TIMESTAMP, fbillid BIGINT DEFAULT 0);
-- Reject status: of the bill (fprocessid 0) or of a report process rejected with it; fstatus '1' rejected.
CREATE TABLE t_eb_approvebillreject (fid BIGINT PRIMARY KEY, fbillid BIGINT, fstatus CHAR(1), fprocessid BIGINT DEFAULT 0,
  fmodifierid BIGINT, fmodifytime TIMESTAMP);
-- Who has read the rejection of a bill.
CREATE TABLE t_eb_approvebillread (fid BIGINT PRIMARY KEY, fbillid BIGINT, fuserid BIGINT, freadtime TIMESTAMP);
-- The node a rejected bill stopped at, to go back to once it is submitted again (fstatus '1' pending).
CREATE TABLE t_eb_rejectonreport (fid BIGINT PRIMARY KEY, fbillid BIGINT, fnode VARCHAR(100), fstatus CHAR(1));
