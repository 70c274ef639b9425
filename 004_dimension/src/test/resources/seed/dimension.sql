-- Model 1 (business-model kind) with Entity (tree and view 20), Account (dataset 400 and shared),
-- InternalCompany and the user-defined Product (custom property Color); two users. Member tables
-- copied from the user-defined one keep no column defaults, so flags are given.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (1, 'M1', 'M1', 'Model', '8');
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq, fissysdimension) VALUES
 (10, 'Entity', 'EN', 'epm_entitymembertree', 1, 1, '1'), (11, 'Account', 'AC', 'epm_accountmembertree', 1, 2, '1'),
 (12, 'Product', 'PR', 'epm_userdefinedmembertree', 1, 3, '0'), (13, 'InternalCompany', 'IC', 'epm_icmembertree', 1, 4, '1');
INSERT INTO t_eb_dimension_l (fid, flocaleid, fname) VALUES (10, 'zh_CN', '组织'), (11, 'zh_CN', '科目'), (12, 'zh_CN', '产品'),
 (13, 'zh_CN', '往来组织');
INSERT INTO t_sec_user (fid, fnumber, fname) VALUES (1, 'admin', '管理员'), (2, 'u2', '张三');
INSERT INTO t_eb_structofentity (fid, fnumber, fshownumber, fparentid, faggoprt, flevel, fseq, fmodelid, fdimensionid, fdisable,
 fowner, fexecutor, fcreatorid, fcreatetime, fdescription, fisoffsetentry) VALUES
 (100, 'Entity', 'Entity', 0, '+', 1, 1, 1, 10, '0', 1, 1, 1, TIMESTAMP '2024-01-02 03:04:05', NULL, '0'),
 (101, 'E1', 'S-E1', 100, '+', 2, 2, 1, 10, '0', 2, 1, 1, TIMESTAMP '2024-01-02 03:04:05', '华东区', '0'),
 (102, 'E2', 'S-E2', 100, '-', 2, 1, 1, 10, '1', 2, 2, 2, TIMESTAMP '2024-01-02 03:04:05', NULL, '0'),
 (103, 'E11', 'S-E11', 101, '+', 3, 1, 1, 10, '0', 1, 2, 1, TIMESTAMP '2024-01-02 03:04:05', NULL, '0');
INSERT INTO t_eb_structofentity_l (fid, flocaleid, fname, fsimplename) VALUES (100, 'zh_CN', '全部组织', NULL),
 (101, 'zh_CN', '华东', '东'), (102, 'zh_CN', '华南', '南'), (103, 'zh_CN', '上海', '沪');
INSERT INTO t_eb_dimensionview (fid, fnumber, fmodelid, fdimensionid) VALUES (20, 'V1', 1, 10);
INSERT INTO t_eb_viewmember (fid, fmemberid, fnumber, fshownumber, flevel, fparentid, fdseq, fmodelid, fdimensionid, fviewid,
 fmembersource, fmodifier) VALUES
 (120, 100, 'Entity', 'Entity', 1, 0, 1, 1, 10, 20, '3', 1), (122, 103, 'E11', 'S-E11', 2, 120, 1, 1, 10, 20, '1', 2);
INSERT INTO t_eb_structofaccount (fid, fnumber, fshownumber, fparentid, faggoprt, flevel, fseq, fmodelid, fdimensionid, fdataset,
 faccounttype, fdrcrdirect) VALUES
 (200, 'Account', 'Account', 0, '+', 1, 1, 1, 11, 0, NULL, NULL), (201, 'A1', 'S-A1', 200, '+', 2, 1, 1, 11, 400, '4', '-1'),
 (202, 'A2', 'S-A2', 200, '+', 2, 2, 1, 11, 0, '5', '1'), (203, 'A3', 'S-A3', 200, '+', 2, 3, 1, 11, 401, '5', '1');
INSERT INTO t_eb_structofaccount_l (fid, flocaleid, fname) VALUES (200, 'zh_CN', '科目'), (201, 'zh_CN', '收入'),
 (202, 'zh_CN', '费用'), (203, 'zh_CN', '其他');
INSERT INTO t_eb_structofmetric (fid, fnumber, fmodelid) VALUES (600, 'Amount', 1), (601, 'Qty', 1);
INSERT INTO t_eb_accountmetric (fentryid, fid, fseq, fmetricid) VALUES (610, 201, 1, 600), (611, 201, 2, 601);
INSERT INTO t_eb_structofinternalcompany (fid, fnumber, fshownumber, fparentid, fseq, fmodelid, fdimensionid) VALUES
 (700, 'InternalCompany', 'InternalCompany', 0, 1, 1, 13), (701, 'IC1', 'S-IC1', 700, 1, 1, 13);
INSERT INTO t_eb_structofinternalcompany_l (fid, flocaleid, fname) VALUES (700, 'zh_CN', '往来组织'), (701, 'zh_CN', '往来一');
INSERT INTO t_eb_structofdefined (fid, fnumber, fshownumber, fparentid, faggoprt, flevel, fseq, fmodelid, fdimensionid) VALUES
 (250, 'Product', 'Product', 0, '+', 1, 1, 1, 12), (251, 'P1', 'S-P1', 250, '+', 2, 1, 1, 12), (252, 'P2', 'S-P2', 250, '~', 2, 2, 1, 12);
INSERT INTO t_eb_structofdefined_l (fid, flocaleid, fname, fsimplename) VALUES (250, 'zh_CN', '产品', NULL), (251, 'zh_CN', '产品一', '一'),
 (252, 'zh_CN', '产品二', NULL);
INSERT INTO t_eb_customproperty (fid, fnumber, fname, fmodelid, fdimensionid) VALUES (800, 'Color', '颜色', 1, 12);
INSERT INTO t_eb_custompropertyvalue (fid, fnumber, fmodelid, fpropertyid) VALUES (810, 'Red', 1, 800);
INSERT INTO t_eb_custompropertyrelation (fid, fmodelid, fpropvalueid, fmemberid) VALUES (820, 1, 810, 251);
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq, fissysdimension) VALUES
 (14, 'Year', 'YR', 'epm_yearmembertree', 1, 5, '1');
INSERT INTO t_eb_structofyear (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (950, 'Year', 0, 1, 1, 1, 14), (951, 'FY2024', 950, 2, 1, 1, 14);
