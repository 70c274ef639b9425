-- Adjustment bills (006_service): the header with its dimension members, the budget periods it
-- covers (multiple base data) and its detail rows; custom dimensions go to customdim1..6 in the
-- order of the business model's custom dimensions.
CREATE TABLE t_eb_adjustbill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(100), fbilltype VARCHAR(10), fmodelid BIGINT,
  fbizmodelid BIGINT, fbillstatus CHAR(1) DEFAULT 'A', fapplier BIGINT, fapplydate TIMESTAMP, fphone VARCHAR(50),
  femail VARCHAR(100), fadjustrule BIGINT, fdatatype BIGINT, fversion BIGINT, fchangetype BIGINT, fcurrency BIGINT,
  fadjustreason VARCHAR(500));
CREATE TABLE t_eb_adjustbillperiod (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE t_eb_adjdetailentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fentity BIGINT, faccount BIGINT,
  fmetric BIGINT, fbudgetperiod BIGINT, fcustomdim1 BIGINT, fcustomdim2 BIGINT, fcustomdim3 BIGINT, fcustomdim4 BIGINT,
  fcustomdim5 BIGINT, fcustomdim6 BIGINT, fadjustdata DECIMAL(28, 10), fbeforedata DECIMAL(28, 10),
  fafterdata DECIMAL(28, 10), fgroupnum VARCHAR(100), fadjexplain VARCHAR(500), fordersign VARCHAR(50));
-- Main and sub models: the sub models (entry) whose bills are taken over by a main model, and the
-- version of the main model that receives them.
CREATE TABLE t_eb_mainsubmodel (fid BIGINT PRIMARY KEY, fmodelid BIGINT, freceiveversion BIGINT);
CREATE TABLE t_eb_mainsubmodelentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fsubmodelid BIGINT);
