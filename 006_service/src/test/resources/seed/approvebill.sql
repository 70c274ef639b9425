-- Model 1 with reject opinions (BG007) and rejecting with reports (BG016) on; entities E1, E2.
-- Approval bill 1001 takes in report processes ...501, ...502 (long ids, as the host gives); its
-- central child bills 1002, 1003 are in approval, split at sign node N2. Its process 1 has nodes N1,
-- N2 (sign), N3 and stands at N3, where user 1 has open task 72; central schemes CS01, CS02 of range
-- R01 name E1, E2. User 1 has read the bill.
INSERT INTO t_eb_model (fid, fnumber, fname, freporttype) VALUES (1, 'M01', 'Budget model', '8');
INSERT INTO t_eb_modelparam (fid, fmodelid, fnumber, fvalue) VALUES (1, 1, 'BG007', '1'), (2, 1, 'BG016', 'true');
INSERT INTO t_eb_structofentity (fid, fnumber, flongnumber, fparentid, flevel, fseq, fmodelid) VALUES
 (101, 'E1', 'E1', 0, 1, 1, 1), (102, 'E2', 'E2', 0, 1, 2, 1);
INSERT INTO t_eb_approvebill (fid, fbillno, fmodelid, fentityid, fapproveinfo, fauditnode, fparentbillid, fiscentral,
  fcentralschemeid, fsplittype, fbillstatus) VALUES
 (1001, 'AB01', 1, 102, 'bill text', 'N2', 0, '0', 0, '1', 'B'),
 (1002, 'AB01-1', 1, 101, 'bill text', 'N2', 1001, '1', 901, '0', 'B'),
 (1003, 'AB01-2', 1, 102, 'bill text', 'N2', 1001, '1', 902, '0', 'B');
INSERT INTO t_eb_approvebillentry (fentryid, fid, fseq, freportprocessid) VALUES (1, 1001, 1, 5000000000501), (2, 1001, 2, 5000000000502);
INSERT INTO t_eb_approveinforecord (fid, frelateid, ftype, fsubmittime, fapproveinfo) VALUES
 (1, 1001, '0', '2026-01-05 10:00:00', 'please approve'), (2, 1001, '0', '2026-01-02 09:00:00', 'first submit');
INSERT INTO t_eb_approvebillread (fid, fbillid, fuserid, freadtime) VALUES (1, 1001, 1, '2026-01-05 11:00:00');
INSERT INTO t_eb_centralrange (fid, fnumber, fname, fmodelid) VALUES (801, 'R01', 'Range', 1);
INSERT INTO t_eb_centralrelscheme (fid, fnumber, fname, fcentralrangeid, fentityid) VALUES (901, 'CS01', 'Scheme 1', 801, 101),
 (902, 'CS02', 'Scheme 2', 801, 102);
INSERT INTO t_wf_procinst (fid, fentitynumber, fbusinesskey, fcurrentactivityid) VALUES (1, 'eb_approvebill', '1001', 'N3');
INSERT INTO t_wf_node (fid, fprocinstid, factivityid, fname, fseq, ftype) VALUES
 (1, 1, 'N1', 'Submit', 1, 'audit'), (2, 1, 'N2', 'Central sign', 2, 'sign'), (3, 1, 'N3', 'Final audit', 3, 'audit');
INSERT INTO t_wf_task (fid, fprocinstid, factivityid, fbusinesskey, fassigneeid, fstate, fauditresult) VALUES
 (70, 1, 'N1', '1001', 2, 'done', 'approve'), (71, 1, 'N2', '1001', 2, 'done', 'reject'), (72, 1, 'N3', '1001', 1, 'open', NULL);
