-- Upgrade seed: an EB model (1, report type 6), a BGM model (2, type 7), a BGMD model (3, type 8);
-- the apps; model administrators with their user permissions; permission rows of the old form keys;
-- version copy schemes, offset rules, language rows and operation logs of before the upgrade.
INSERT INTO t_meta_bizapp (fid, fnumber) VALUES ('APP_EB', 'eb'), ('APP_BGM', 'bgm'), ('APP_BGRP', 'bgrp'), ('APP_BGMD', 'bgmd');
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype, fstatus) VALUES
 (1, 'M01', 'M01', 'EB model', '6', 'C'), (2, 'M02', 'M02', 'BGM model', '7', 'C'), (3, 'M03', 'M03', 'BGMD model', '8', 'C');
INSERT INTO t_eb_model_l (fpkid, fid, flocaleid, fname) VALUES ('L1', 1, 'zh_CN', '预算模型'), ('L3', 3, 'zh_CN', '基础模型');
INSERT INTO t_eb_dimension (fid, fnumber, fmodelid, fdseq, fissysdimension) VALUES (10, 'Entity', 1, 1, '1'), (20, 'Entity', 2, 1, '1');
INSERT INTO t_eb_businessmodel (fid, fnumber, fname, fmodelid) VALUES (300, 'BM1', 'Business model one', 1), (301, 'BM2', 'Business model two', 2);
INSERT INTO t_eb_dimensionview_group (fid, fnumber, fmodelid, fdimensionid, ftype, fdefaultview) VALUES (30, 'G1', 1, 10, '1', 40),
 (31, 'G2', 2, 20, '1', 41);
INSERT INTO t_eb_viewentry (fentryid, fid, fseq, fdimensionid, fviewgroupid, fviewid) VALUES (310, 300, 1, 10, 30, 40), (311, 301, 1, 20, 31, 41);
-- version copy: scheme 500 and record 600 lack their entity view; 501 is of another type, 502 has one
INSERT INTO t_eb_versioncopyscheme (fid, fschemename, fmodel, fbusinessmodel, fschemetype, forgview) VALUES
 (500, 'S1', 1, 300, '1', 0), (501, 'S2', 2, 301, '2', 0), (502, 'S3', 1, 300, '1', 7);
INSERT INTO t_eb_versioncopyrecord (fid, fmodelid, fbusinessmodel, fschemetype, forgview) VALUES (600, 2, 301, '1', NULL);
-- offset rule 1100 of model 1 takes the default view of its business model; 1101 (model 3) has no Entity
INSERT INTO t_eb_offsetrule (fid, fnumber, fmodelid, fbusmodelid, fentityview) VALUES (1100, 'OR1', 1, 300, 0), (1101, 'OR2', 3, 302, 0);
-- administrators: user 1001 of model 1, user 1002 of model 2; user 1003 holds no model
INSERT INTO t_eb_modelperm (fid, fmodelid) VALUES (700, 1), (701, 2);
INSERT INTO t_eb_modelpermentry (fentryid, fid, fusers) VALUES (710, 700, 1001), (711, 701, 1002);
INSERT INTO t_perm_userperm (fid, fuserid, forgid, fdimtype) VALUES ('UP1', 1001, 1, 'epm_model'), ('UP2', 1002, 2, 'epm_model'),
 ('UP3', 1003, 1, 'epm_model');
INSERT INTO t_perm_permitem (fid, fnumber) VALUES ('PI_QXX0004', 'QXX0004'), ('PI_QXX0001', 'QXX0001'),
 ('PI_VIEWGROUP', 'BGMD_VIEWGROUP_DATA'), ('PI_SYNC', 'BGMD_MEMBER_SYNC'), ('PI_VIEW', 'QXX0002');
INSERT INTO t_perm_userpermdetail (fentryid, fid, fseq, fcontrolmode, fpermitemid, fentitytypeid, fbizappid, fsource, fbizroleid,
 fuserid, fdimtype, fdimid, fisincludesub) VALUES
 ('D1', 'UP1', 0, '10', 'PI_VIEW', 'eb_rptpreparation_nbg', 'APP_EB', '1', 0, 1001, 'epm_model', 1, '0'),
 ('D2', 'UP2', 0, '10', 'PI_VIEW', 'eb_executetask', 'APP_BGM', '1', 0, 1002, 'epm_model', 2, '0'),
 ('D3', 'UP1', 0, '10', 'PI_VIEW', 'eb_other', 'APP_EB', '1', 0, 1001, 'epm_model', 1, '0'),
 ('D4', 'UP2', 0, '10', 'PI_SYNC', 'epm_dimensionmanager', 'APP_BGMD', '1', 0, 1002, 'epm_model', 2, '0');
INSERT INTO t_perm_rolepermdetial (fentryid, fid, fseq, fcontrolmode, fpermitemid, finheritmode, fentitytypeid, fbizappid, froleid) VALUES
 ('R1', 'ROLE1', 0, '10', 'PI_VIEW', '1', 'eb_diffanalysis_nbg', 'APP_BGM', 'ROLE1');
-- texts of before the language tables: scenario 801 has its zh_CN row already
INSERT INTO t_eb_applicationscenario (fid, fnumber, fname, fmodelid) VALUES (800, 'AS1', '场景一', 1), (801, 'AS2', '场景二', 2);
INSERT INTO t_eb_applicationscenario_l (fpkid, fid, flocaleid, fname) VALUES ('AL1', 801, 'zh_CN', '场景二');
INSERT INTO t_eb_examinecategory (fid, fnumber, fname, fmodelid) VALUES (810, 'EC1', '审核类别', 1);
-- the names of view members and views were kept on the rows themselves before
INSERT INTO t_eb_viewmember (fid, fmemberid, fnumber, fmodelid, fdimensionid, fviewid, fname, fsimplename) VALUES
 (900, 100, 'E1', 1, 10, 40, '华东', '东'), (901, 101, 'E2', 2, 20, 41, '华南', '南');
INSERT INTO t_eb_dimensionview (fid, fnumber, fmodelid, fdimensionid, fname, fdescription) VALUES (40, 'V1', 1, 10, '管理视图', '按管理');
INSERT INTO t_eb_tasklist (fid, fnumber, fcatalog, fmodelid) VALUES (920, 'T1', '月度', 1);
INSERT INTO t_eb_tasklist_l (fpkid, fid, flocaleid, fcatalog) VALUES ('TL1', 920, 'zh_CN', ' ');
INSERT INTO t_eb_weavedescentity (fid, fdesc) VALUES (930, '对比说明');
-- analysis reports: the preset approval type has only its zh_CN text; sections keep no description
INSERT INTO t_eb_approvaltypeentity (fid, fnumber, fmodelid, fbizmodelid) VALUES (940, 'DEFAULT', 0, 0);
INSERT INTO t_eb_approvaltypeentity_l (fpkid, fid, flocaleid, fname) VALUES ('ATL1', 940, 'zh_CN', '默认审批类型');
INSERT INTO t_eb_dimparameter (fid, fname, fdescription) VALUES (950, '参数', '维度参数');
INSERT INTO t_eb_judgecondition (fid, fname, fdescription) VALUES (960, '条件', '判断条件');
INSERT INTO t_eb_rptsection (fid, fdescription) VALUES (970, '章节说明');
INSERT INTO t_eb_rptsection_l (fpkid, fid, flocaleid, fname) VALUES ('RSL1', 970, 'zh_CN', '章节');
INSERT INTO t_eb_analyserpttemplate (fid, fdescription) VALUES (980, '模板说明');
INSERT INTO t_eb_analyserpttemplate_l (fpkid, fid, flocaleid, fname) VALUES ('ATL2', 980, 'zh_CN', '模板');
-- operation logs and their users
INSERT INTO t_sec_user (fid, fnumber, fname) VALUES (1001, 'u1', '张三');
INSERT INTO t_eb_operationlog (fid, foperation, fdescription, fcreatetime, ftraceid, fcreatorid, fentitynumber) VALUES
 (1200, 'save', '保存数据', '2024-01-20 10:00:00', '1a2b', 1001, 'eb_report'),
 (1201, 'calc', '计算', '2024-02-20 10:00:00', 'ff', 1009, 'eb_rule'),
 (1202, 'save', '保存数据', '2024-05-01 10:00:00', '10', 1001, 'eb_report');
INSERT INTO t_epbs_traceoplog (fid, fopname) VALUES (1200, 'old');
