-- Model 1: Entity (fact column fentity), Currency, Product, Metric; entities carry their currency;
-- products created on different days; fixed template 500 (a 3x3 value area at B2:D4, a floating range
-- and a must-input property of Product); report variables of process 800 and of task list 700;
-- task process 600.
INSERT INTO t_eb_model (fid, fnumber, fshownumber, fname, freporttype) VALUES (1, 'M1', 'M1', 'Model', '8');
INSERT INTO t_eb_dimension (fid, fnumber, fshortnumber, fmembermodel, fmodelid, fdseq, ffieldmapped) VALUES
 (10, 'Entity', 'EN', 'epm_entitymembertree', 1, 1, 'entity'), (11, 'Currency', 'CU', 'epm_currencymembertree', 1, 2, 'currency'),
 (12, 'Product', 'PR', 'epm_userdefinedmembertree', 1, 3, 'product'), (13, 'Metric', 'MT', 'epm_metricmembertree', 1, 4, 'metric');
INSERT INTO t_eb_structofcurrency (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) VALUES
 (300, 'Currency', 0, 1, 1, 1, 11), (301, 'CNY', 300, 2, 1, 1, 11), (302, 'USD', 300, 2, 2, 1, 11);
INSERT INTO t_eb_structofcurrency_l (fid, flocaleid, fname) VALUES (301, 'zh_CN', '人民币'), (302, 'zh_CN', '美元');
INSERT INTO t_eb_structofentity (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fcurrency) VALUES
 (100, 'Entity', 'Entity', 0, 1, 1, 1, 10, 302), (101, 'E1', 'Entity!E1', 100, 2, 1, 1, 10, 301);
INSERT INTO t_eb_structofdefined (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fcreatetime) VALUES
 (250, 'Product', 0, 1, 1, 1, 12, '2024-01-01 00:00:00'), (251, 'P1', 250, 2, 1, 1, 12, '2024-02-01 00:00:00'),
 (252, 'P2', 250, 2, 2, 1, 12, '2024-03-01 00:00:00');
INSERT INTO t_eb_structofmetric (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid, fdatatype) VALUES
 (270, 'Metric', 0, 1, 1, 1, 13, NULL), (271, 'Amount', 270, 2, 1, 1, 13, '1'), (272, 'Qty', 270, 2, 2, 1, 13, '2');
INSERT INTO t_eb_template (fid, fnumber, fname, fmodelid, fdata) VALUES (500, 'T1', 'Fixed report', 1,
 '{"baseinfo":{"templateid":500,"number":"T1","name":"Fixed report","model":1,"dataset":400},"viewentry":[{"dimnum":"Currency","dimmemnum":"CNY","scope":10}],"pageentry":[{"dimnum":"Entity","dimmemnum":"E1","scope":10}],"dimemsionViews":{"Entity":20,"Product":21,"Product.1":22},"areaRanges":[{"areaRange":"A1:D4","startPosition":"A1","rowdims":["Product"],"coldims":["Metric"],"userStyle":false,"floatOnWhere":-1,"floatInfos":[{"row_offset":1,"col_offset":0,"rowEnd_offset":2,"colEnd_offset":3,"rangeType":0,"filterTopItems":false,"lockcols":[2]}],"DimPropertys":{"Product":[{"id":60,"name":"颜色","number":"Color","desq":1,"mustinput":true,"propertyValueEntries":[{"id":61,"name":"红","number":"Red","scope":10,"desq":1}]}]}}]}');
INSERT INTO t_eb_taskprocess (fid, fmodelid, ftasklistid) VALUES (600, 1, 700);
INSERT INTO t_eb_reportvarvalue (fid, fmodelid, fprocesstype, fprocessid, ftasklistid, fentityid, fvarnumber, fdimnumber, fmembnumber) VALUES
 (1, 1, 'REPORT', 800, 0, 0, 'CurYear', 'Year', 'FY2024'), (2, 1, 'REPORT', 800, 0, 0, 'CurMonth', 'Period', 'M01'),
 (3, 1, 'TASK', 600, 0, 0, 'CurYear', 'Year', 'FY2026'), (4, 1, NULL, 0, 700, 0, 'CurYear', 'Year', 'FY2025');
