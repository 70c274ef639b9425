-- Applications deployed on the host platform, the app of each form, and its permission tables: user
-- permissions on an organisation (a model), their detail rows (a permission item on a form of an app,
-- granted through a role or not, on a data row fdimid of entity fdimtype), role permission rows and
-- the permission items.
CREATE TABLE t_meta_bizapp (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_perm_userperm (fid VARCHAR(36) PRIMARY KEY, fuserid BIGINT, forgid BIGINT, fisincludesuborg CHAR(1) DEFAULT '0',
  fdimtype VARCHAR(50));
CREATE TABLE t_perm_userpermdetail (fentryid VARCHAR(36) PRIMARY KEY, fid VARCHAR(36), fseq INT, fcontrolmode VARCHAR(10),
  fpermitemid VARCHAR(36), fentitytypeid VARCHAR(100), fbizappid VARCHAR(36), fsource VARCHAR(10), fbizroleid BIGINT,
  fuserid BIGINT, fdimtype VARCHAR(50), fdimid BIGINT, fisincludesub CHAR(1) DEFAULT '0');
CREATE TABLE t_perm_rolepermdetial (fentryid VARCHAR(36) PRIMARY KEY, fid VARCHAR(36), fseq INT, fcontrolmode VARCHAR(10),
  fpermitemid VARCHAR(36), finheritmode VARCHAR(10), fentitytypeid VARCHAR(100), fbizappid VARCHAR(36), froleid VARCHAR(36));
CREATE TABLE t_perm_permitem (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_meta_form (fnumber VARCHAR(100) PRIMARY KEY, fappid VARCHAR(50));
