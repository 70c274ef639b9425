-- Tables of the upgrade and data services (006_service).
-- model administrators
CREATE TABLE t_eb_modelperm (fid BIGINT PRIMARY KEY, fmodelid BIGINT);
CREATE TABLE t_eb_modelpermentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fusers BIGINT);
-- version copy schemes and records; the view a business model takes a dimension's members from
CREATE TABLE t_eb_versioncopyscheme (fid BIGINT PRIMARY KEY, fschemename VARCHAR(255), fmodel BIGINT, fbusinessmodel BIGINT,
  fschemetype VARCHAR(10), forgview BIGINT DEFAULT 0);
CREATE TABLE t_eb_versioncopyrecord (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fbusinessmodel BIGINT, fschemetype VARCHAR(10),
  forgview BIGINT DEFAULT 0);
ALTER TABLE t_eb_viewentry ADD COLUMN fviewid BIGINT DEFAULT 0;
-- texts kept in the language tables
CREATE TABLE t_eb_applicationscenario (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodelid BIGINT);
CREATE TABLE t_eb_applicationscenario_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
CREATE TABLE t_eb_examinecategory (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodelid BIGINT);
CREATE TABLE t_eb_examinecategory_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
ALTER TABLE t_eb_dimensionview_l ADD COLUMN fdescription VARCHAR(2000);
CREATE TABLE t_eb_tasklist (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fcatalog VARCHAR(255), fmodelid BIGINT);
CREATE TABLE t_eb_tasklist_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fcatalog VARCHAR(255));
CREATE TABLE t_eb_weavedescentity (fid BIGINT PRIMARY KEY, fdesc VARCHAR(2000));
CREATE TABLE t_eb_weavedescentity_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fdesc VARCHAR(2000));
CREATE TABLE t_eb_approvaltypeentity (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fmodelid BIGINT DEFAULT 0, fbizmodelid BIGINT DEFAULT 0);
CREATE TABLE t_eb_approvaltypeentity_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fdesc VARCHAR(2000));
CREATE TABLE t_eb_dimparameter (fid BIGINT PRIMARY KEY, fname VARCHAR(255), fdescription VARCHAR(2000));
CREATE TABLE t_eb_dimparameter_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fdescription VARCHAR(2000));
CREATE TABLE t_eb_judgecondition (fid BIGINT PRIMARY KEY, fname VARCHAR(255), fdescription VARCHAR(2000));
CREATE TABLE t_eb_judgecondition_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fdescription VARCHAR(2000));
CREATE TABLE t_eb_rptsection (fid BIGINT PRIMARY KEY, fdescription VARCHAR(2000));
CREATE TABLE t_eb_rptsection_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fdescription VARCHAR(2000));
CREATE TABLE t_eb_analyserpttemplate (fid BIGINT PRIMARY KEY, fdescription VARCHAR(2000));
CREATE TABLE t_eb_analyserpttemplate_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fdescription VARCHAR(2000));
-- offset rules and the entity view they take
CREATE TABLE t_eb_offsetrule (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fmodelid BIGINT, fbusmodelid BIGINT, fentityview BIGINT DEFAULT 0);
-- data sources, and the fact tables of the relational cubes registered by cube (model) and key
CREATE TABLE t_epbs_datasource (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_eb_cubemanager (fcubeid BIGINT, fkey VARCHAR(100), ftable VARCHAR(100), fpartition INT);
-- analysis schemes that quote members
CREATE TABLE t_eb_execschemeentity (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_eb_diffanalyzescheme (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
-- the models of the shared budgeting services, and the operation log
CREATE TABLE t_epbs_model (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), fname VARCHAR(255),
  fdescription VARCHAR(255), fcreatorid BIGINT, fcreatetime TIMESTAMP, fmodifierid BIGINT, fmodifytime TIMESTAMP, fstatus CHAR(1),
  fenable CHAR(1), fdatasource BIGINT, fappnum VARCHAR(20), fappnums VARCHAR(255));
CREATE TABLE t_epbs_model_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fdescription VARCHAR(255));
CREATE TABLE t_eb_operationlog (fid BIGINT PRIMARY KEY, foperation VARCHAR(100), fdescription VARCHAR(1000), fcreatetime TIMESTAMP,
  ftraceid VARCHAR(50), fcreatorid BIGINT, fentitynumber VARCHAR(100));
