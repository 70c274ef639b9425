-- Users and user groups of the host platform (bos_user, bos_usergroup) and group membership.
CREATE TABLE t_sec_user (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fphone VARCHAR(50), femail VARCHAR(100),
  fenable CHAR(1) DEFAULT '1');
CREATE TABLE t_sec_usergroup (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255));
CREATE TABLE t_sec_usergroupstaff (fid BIGINT PRIMARY KEY, fusergroupid BIGINT, fuserid BIGINT);
