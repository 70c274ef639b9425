-- Tables of the model structure (003_common): models, dimensions, member trees, views,
-- datasets, business models, templates, member permissions.
CREATE TABLE t_eb_model (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), fname VARCHAR(255),
  fdescription VARCHAR(255), freporttype VARCHAR(10), fdatasource BIGINT, fstatus CHAR(1), fenable CHAR(1) DEFAULT '1',
  fcreatorid BIGINT, fcreatetime TIMESTAMP, fmodifierid BIGINT, fmodifytime TIMESTAMP);
CREATE TABLE t_eb_model_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fdescription VARCHAR(255));

CREATE TABLE t_eb_dimension (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshortnumber VARCHAR(20), fmembermodel VARCHAR(100),
  fmodelid BIGINT, fdseq INT, fissysdimension CHAR(1) DEFAULT '0', ffieldmapped VARCHAR(50));
CREATE TABLE t_eb_dimension_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));

-- member trees: one layout for every dimension
CREATE TABLE t_eb_structofdefined (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofdefined_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fsimplename VARCHAR(255));
CREATE TABLE t_eb_structofentity (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofaccount (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofbudgetperiod (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofyear (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofperiod (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofversion (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofdatatype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofcurrency (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofchangetype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofaudittrail (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofmetric (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofinternalcompany (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofscenario (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
CREATE TABLE t_eb_structofprocess (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fshownumber VARCHAR(100), flongnumber VARCHAR(1000),
  fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), flevel INT, fseq INT, fcreatorid BIGINT, fmembersource VARCHAR(2),
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmodelid BIGINT, fdimensionid BIGINT, fstoragetype VARCHAR(2) DEFAULT '1',
  fisleaf CHAR(1) DEFAULT '0', fdrcrdirect VARCHAR(2), fdatatype VARCHAR(10), fdataset BIGINT, fisagg CHAR(1) DEFAULT '0',
  fuse VARCHAR(10), fstoragenodetail CHAR(1) DEFAULT '0', fdatestart TIMESTAMP, fisperioddistribution CHAR(1) DEFAULT '0',
  fisexchangerate CHAR(1) DEFAULT '0', foffsetsource VARCHAR(10), fisoffsetentry CHAR(1) DEFAULT '0', fcreatetime TIMESTAMP);
-- an entity's own currency (a Currency member)
ALTER TABLE t_eb_structofentity ADD COLUMN fcurrency BIGINT;
CREATE TABLE t_eb_structofentity_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofaccount_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofbudgetperiod_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofyear_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofperiod_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofversion_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofdatatype_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofcurrency_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofchangetype_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofaudittrail_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofmetric_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofinternalcompany_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofscenario_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
CREATE TABLE t_eb_structofprocess_l AS SELECT * FROM t_eb_structofdefined_l WITH NO DATA;
-- the metrics of an account (entry rows of the account member)
CREATE TABLE t_eb_accountmetric (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fmetricid BIGINT);

CREATE TABLE t_eb_dimensionview_group (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodelid BIGINT,
  fdimensionid BIGINT, ftype CHAR(1), fparentid BIGINT DEFAULT 0, fdefaultview BIGINT DEFAULT 0);
CREATE TABLE t_eb_dimensionview (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fmodelid BIGINT, fdimensionid BIGINT,
  fsource VARCHAR(10), fusage VARCHAR(10), fversion BIGINT DEFAULT 0, fviewgroupid BIGINT DEFAULT 0);
CREATE TABLE t_eb_dimensionview_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
CREATE TABLE t_eb_viewmember (fid BIGINT PRIMARY KEY, fmemberid BIGINT, frefview BIGINT DEFAULT 0, fnumber VARCHAR(100),
  fshownumber VARCHAR(100), flongnumber VARCHAR(1000), flevel INT, fparentid BIGINT DEFAULT 0, faggoprt VARCHAR(2), fdseq INT,
  fdisable CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1', fmembersource VARCHAR(2), fmodelid BIGINT, fdimensionid BIGINT,
  fviewid BIGINT, fisoffsetentry CHAR(1) DEFAULT '0', fisleaf CHAR(1) DEFAULT '0', fstatus CHAR(1), fmodifier BIGINT,
  fmodifydate TIMESTAMP, fsimplename VARCHAR(255));
CREATE TABLE t_eb_viewmember_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255), fsimplename VARCHAR(255));

CREATE TABLE t_eb_businessmodel (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodelid BIGINT);
CREATE TABLE t_eb_viewentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fdimensionid BIGINT, fviewgroupid BIGINT DEFAULT 0);
CREATE TABLE t_eb_scenarioentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fappscenarioid BIGINT);
CREATE TABLE t_eb_dataset (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodel BIGINT, fbizmodelid BIGINT,
  fcreatedate TIMESTAMP);
CREATE TABLE t_eb_datasetdim (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fdatasetdim BIGINT);

CREATE TABLE t_eb_template (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fdata CLOB, ftemplatetype VARCHAR(10),
  fdatasetid BIGINT, fvarbaseforeb VARCHAR(255), ftemplatecatalog BIGINT, fmodelid BIGINT);

CREATE TABLE t_eb_dimmembperm (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fdimension VARCHAR(255), fuserid BIGINT,
  fbizmodelid BIGINT DEFAULT 0, fpermgroup CHAR(1), fmodifierid BIGINT, fmodifytime TIMESTAMP);
CREATE TABLE t_eb_dimmembpermentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fmemberid BIGINT, fviewid BIGINT DEFAULT 0,
  fpermval INT, fseq INT, fismember CHAR(1) DEFAULT '1', findex INT DEFAULT 0);

CREATE TABLE t_eb_datalockcase (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodelid BIGINT, fbizmodelid BIGINT);
CREATE TABLE t_epbs_traceoplog (fid BIGINT PRIMARY KEY, fopname VARCHAR(100), fopdesc VARCHAR(1000), fopdate TIMESTAMP,
  ftraceid VARCHAR(50), funiqueid BIGINT, fuserid BIGINT, foptarget VARCHAR(100), fusername VARCHAR(100));

-- dimension relations: the dimensions related, the business models they apply to, and the member
-- combinations (rows of one fgroup)
CREATE TABLE t_eb_dimensionrelation (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodelid BIGINT,
  faffectrange CHAR(1) DEFAULT '1', fenable CHAR(1) DEFAULT '1', fupdate CHAR(1) DEFAULT '0', fversion BIGINT DEFAULT 0);
CREATE TABLE t_eb_dimrelbizmodel (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE t_eb_dimrelentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fdimensionid BIGINT, fdimviewid BIGINT DEFAULT 0,
  fdimpropertyid BIGINT DEFAULT 0);
CREATE TABLE t_eb_dimrelentryview (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE t_eb_dimmemberrel (fid BIGINT PRIMARY KEY, fmodelid BIGINT, frelationid BIGINT, fgroup BIGINT, fdimensionid BIGINT,
  fmemberid BIGINT);

-- model managers (users or user groups) and the log of member permission changes
CREATE TABLE t_eb_modelmanager (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fuserid BIGINT DEFAULT 0, fusergroupid BIGINT DEFAULT 0);
CREATE TABLE t_eb_dimmembpermlog (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fbizmodelid BIGINT, fdimension VARCHAR(255), fuserid BIGINT,
  foptype VARCHAR(2), fmodifierid BIGINT, fmodifytime TIMESTAMP);

-- budget control records: the member of each dimension (the column a dimension is mapped to, else
-- f<dimension number>), the amount and the bill that made it
CREATE TABLE t_eb_bgcontrolrecord (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fbizmodelid BIGINT DEFAULT 0, fentity BIGINT, faccount BIGINT,
  fbudgetperiod BIGINT, fyear BIGINT, fperiod BIGINT, fversion BIGINT, fcurrency BIGINT, fdatatype BIGINT, fchangetype BIGINT,
  faudittrail BIGINT, fmetric BIGINT, finternalcompany BIGINT, fscenario BIGINT, fprocess BIGINT, fproject BIGINT,
  fcustomdim1 BIGINT, fcustomdim2 BIGINT, fcustomdim3 BIGINT, fcustomdim4 BIGINT, fcustomdim5 BIGINT, fcustomdim6 BIGINT,
  famount DECIMAL(28, 10), fbillno VARCHAR(100), fbillentity VARCHAR(100), fcreatorid BIGINT, fcreatetime TIMESTAMP);

-- permission items a model grants to every user of it (its default permissions)
CREATE TABLE t_eb_modeldefaultperm (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fappid VARCHAR(50), fentity VARCHAR(100), fpermitemid VARCHAR(50));
