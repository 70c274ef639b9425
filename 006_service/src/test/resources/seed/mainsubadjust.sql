-- Main model MM (1) and its sub model SM (2), BGMD models with the same nine dimensions (Product the custom one),
-- each with business model BM and one dataset (DSM 4001, DSS 4002); SM alone has E11 below E1 and P11 below P1.
-- MM receives SM's bills in version Budget. Sub bill SUB-001 (audited) moves E11/P11 by 100 and E2/P1 by -30,
-- with one attachment; the cube DSM of MM holds 500 on E1/P1 and 200 on E2/P1.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (1, 'MM', 'MM', 'Main', '8'), (2, 'SM', 'SM', 'Sub', '8');
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq, fissysdimension) VALUES
 (10, 'Entity', 'EN', 'epm_entitymembertree', 1, 1, '1'), (11, 'Account', 'AC', 'epm_accountmembertree', 1, 2, '1'), (12, 'BudgetPeriod', 'BP', 'epm_budgetperiodmembertree', 1, 3, '1'),
 (13, 'Version', 'V', 'epm_versionmembertree', 1, 4, '1'), (14, 'DataType', 'DT', 'epm_datatypemembertree', 1, 5, '1'), (15, 'ChangeType', 'CT', 'epm_changetypemembertree', 1, 6, '1'),
 (16, 'Currency', 'C', 'epm_currencymembertree', 1, 7, '1'), (17, 'Metric', 'MT', 'epm_metricmembertree', 1, 8, '1'), (18, 'Product', 'PR', 'epm_userdefinedmembertree', 1, 9, '0'),
 (20, 'Entity', 'EN', 'epm_entitymembertree', 2, 1, '1'), (21, 'Account', 'AC', 'epm_accountmembertree', 2, 2, '1'), (22, 'BudgetPeriod', 'BP', 'epm_budgetperiodmembertree', 2, 3, '1'),
 (23, 'Version', 'V', 'epm_versionmembertree', 2, 4, '1'), (24, 'DataType', 'DT', 'epm_datatypemembertree', 2, 5, '1'), (25, 'ChangeType', 'CT', 'epm_changetypemembertree', 2, 6, '1'),
 (26, 'Currency', 'C', 'epm_currencymembertree', 2, 7, '1'), (27, 'Metric', 'MT', 'epm_metricmembertree', 2, 8, '1'), (28, 'Product', 'PR', 'epm_userdefinedmembertree', 2, 9, '0');
INSERT INTO t_eb_structofentity (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (1100, 'Entity', 0, 1, 1, 1, 10), (1101, 'E1', 1100, 2, 2, 1, 10), (1102, 'E2', 1100, 2, 3, 1, 10), (2100, 'Entity', 0, 1, 1, 2, 20), (2101, 'E1', 2100, 2, 2, 2, 20), (2102, 'E2', 2100, 2, 3, 2, 20), (2103, 'E11', 2101, 3, 4, 2, 20);
INSERT INTO t_eb_structofaccount (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fdataset) VALUES (1200, 'Account', 0, 1, 1, 1, 11, 4001), (1201, 'A1', 1200, 2, 2, 1, 11, 4001), (2200, 'Account', 0, 1, 1, 2, 21, 4002), (2201, 'A1', 2200, 2, 2, 2, 21, 4002);
INSERT INTO t_eb_structofbudgetperiod (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (1300, 'BudgetPeriod', 0, 1, 1, 1, 12), (1301, 'FY2024', 1300, 2, 2, 1, 12), (2300, 'BudgetPeriod', 0, 1, 1, 2, 22), (2301, 'FY2024', 2300, 2, 2, 2, 22);
INSERT INTO t_eb_structofversion (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (1400, 'Version', 0, 1, 1, 1, 13), (1401, 'Budget', 1400, 2, 2, 1, 13), (2400, 'Version', 0, 1, 1, 2, 23), (2401, 'Budget', 2400, 2, 2, 2, 23);
INSERT INTO t_eb_structofdatatype (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (1500, 'DataType', 0, 1, 1, 1, 14), (1501, 'Plan', 1500, 2, 2, 1, 14), (2500, 'DataType', 0, 1, 1, 2, 24), (2501, 'Plan', 2500, 2, 2, 2, 24);
INSERT INTO t_eb_structofchangetype (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (1600, 'ChangeType', 0, 1, 1, 1, 15), (1601, 'Adjust', 1600, 2, 2, 1, 15), (2600, 'ChangeType', 0, 1, 1, 2, 25), (2601, 'Adjust', 2600, 2, 2, 2, 25);
INSERT INTO t_eb_structofcurrency (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (1700, 'Currency', 0, 1, 1, 1, 16), (1701, 'CNY', 1700, 2, 2, 1, 16), (2700, 'Currency', 0, 1, 1, 2, 26), (2701, 'CNY', 2700, 2, 2, 2, 26);
INSERT INTO t_eb_structofmetric (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (1800, 'Metric', 0, 1, 1, 1, 17), (1801, 'Amount', 1800, 2, 2, 1, 17), (2800, 'Metric', 0, 1, 1, 2, 27), (2801, 'Amount', 2800, 2, 2, 2, 27);
INSERT INTO t_eb_structofdefined (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES (1900, 'Product', 0, 1, 1, 1, 18), (1901, 'P1', 1900, 2, 2, 1, 18), (2900, 'Product', 0, 1, 1, 2, 28), (2901, 'P1', 2900, 2, 2, 2, 28), (2902, 'P11', 2901, 3, 3, 2, 28);
INSERT INTO t_eb_businessmodel (fid, fnumber, fname, fmodelid) VALUES (3001, 'BM', 'BM', 1), (3002, 'BM', 'BM', 2);
INSERT INTO t_eb_dataset (fid, fnumber, fname, fmodel, fbizmodelid) VALUES (4001, 'DSM', 'DSM', 1, 3001), (4002, 'DSS', 'DSS', 2, 3002);
INSERT INTO t_eb_datasetdim (fentryid, fid, fseq, fdatasetdim) VALUES (4010, 4001, 1, 10), (4011, 4001, 2, 11), (4012, 4001, 3, 12), (4013, 4001, 4, 13), (4014, 4001, 5, 14), (4015, 4001, 6, 15), (4016, 4001, 7, 16), (4017, 4001, 8, 17), (4018, 4001, 9, 18), (4020, 4002, 1, 20), (4021, 4002, 2, 21), (4022, 4002, 3, 22), (4023, 4002, 4, 23), (4024, 4002, 5, 24), (4025, 4002, 6, 25), (4026, 4002, 7, 26), (4027, 4002, 8, 27), (4028, 4002, 9, 28);
INSERT INTO t_eb_mainsubmodel (fid, fmodelid, freceiveversion) VALUES (5001, 1, 1401);
INSERT INTO t_eb_mainsubmodelentry (fentryid, fid, fseq, fsubmodelid) VALUES (5002, 5001, 1, 2);
INSERT INTO bos_coderule (fentity, fprefix, flength, fnext) VALUES ('bgm_adjustbill', 'TZ-', 3, 1);
INSERT INTO t_sec_user (fid, fnumber, fname, fphone) VALUES (1, 'admin', 'Admin', '555-0100');
INSERT INTO t_eb_adjustbill (fid, fbillno, fbilltype, fmodelid, fbizmodelid, fbillstatus, fapplier, fdatatype, fversion,
 fchangetype, fcurrency, fadjustreason) VALUES (6001, 'SUB-001', '1', 2, 3002, 'C', 1, 2501, 2401, 2601, 2701, 'Q1 move');
INSERT INTO t_eb_adjustbillperiod (fpkid, fid, fbasedataid) VALUES (6002, 6001, 2301);
INSERT INTO t_eb_adjdetailentry (fentryid, fid, fseq, fentity, faccount, fmetric, fbudgetperiod, fcustomdim1, fadjustdata,
 fgroupnum, fadjexplain) VALUES (6011, 6001, 1, 2103, 2201, 2801, 2301, 2902, 100, 'g1', 'more'),
 (6012, 6001, 2, 2102, 2201, 2801, 2301, 2901, -30, 'g2', NULL);
INSERT INTO t_bd_attachment (fid, finterid, fattachmentname, furl) VALUES (6021, '6001', 'plan.xlsx', 'files/plan.xlsx');
INSERT INTO olap_cube (fmodel, fcube, fdims) VALUES ('MM', 'DSM', 'Entity,Account,BudgetPeriod,Version,DataType,ChangeType,Currency,Metric,Product');
INSERT INTO olap_cell (fmodel, fcube, fkey, fmeasure, fvalue) VALUES ('MM', 'DSM', 'E1|A1|FY2024|Budget|Plan|Adjust|CNY|Amount|P1', 'FMONEY', 500),
 ('MM', 'DSM', 'E2|A1|FY2024|Budget|Plan|Adjust|CNY|Amount|P1', 'FMONEY', 200);
