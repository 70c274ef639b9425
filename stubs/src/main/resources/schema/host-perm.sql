-- Form metadata (the app of a form) and function permissions of the host platform: roles of users,
-- permission items a role grants on forms, the data rows a role is limited to.
CREATE TABLE t_meta_form (fnumber VARCHAR(100) PRIMARY KEY, fappid VARCHAR(50));
CREATE TABLE t_perm_userrole (fuserid BIGINT, froleid BIGINT);
CREATE TABLE t_perm_rolefunc (froleid BIGINT, fappid VARCHAR(50), fentity VARCHAR(100), fpermitemid VARCHAR(50));
CREATE TABLE t_perm_roledata (froleid BIGINT, fentity VARCHAR(100), fdataid BIGINT);
