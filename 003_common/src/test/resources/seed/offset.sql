-- 1001 more entity members in view 20, all readable by user 1, and the root readable too
INSERT INTO t_eb_structofentity (fid, fnumber, fparentid, flevel, fseq, fmodelid, fdimensionid) SELECT 1000 + X, 'X' || X, 100, 2, 10 + X, 1, 10 FROM SYSTEM_RANGE(1, 1001);
INSERT INTO t_eb_viewmember (fid, fmemberid, fnumber, flevel, fparentid, fdseq, fmodelid, fdimensionid, fviewid) SELECT 3000 + X, 1000 + X, 'X' || X, 2, 120, 10 + X, 1, 10, 20 FROM SYSTEM_RANGE(1, 1001);
INSERT INTO t_eb_dimmembpermentry (fentryid, fid, fmemberid, fpermval, fismember) SELECT 2000 + X, 500, 1000 + X, 1, '1' FROM SYSTEM_RANGE(1, 1001);
INSERT INTO t_eb_dimmembpermentry (fentryid, fid, fmemberid, fpermval, fismember) VALUES (512, 500, 100, 1, '1');
