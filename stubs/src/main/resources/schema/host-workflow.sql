-- Stand-in for the host platform's workflow engine: process instances of business objects (the business key is
-- the object's id) with their current node, the nodes of each process in order (ftype 'sign' marks a
-- sign node) and the tasks of the nodes (assignee, state 'open' or 'done', the audit result).
CREATE TABLE t_wf_procinst (fid BIGINT PRIMARY KEY, fentitynumber VARCHAR(100), fbusinesskey VARCHAR(50),
  fcurrentactivityid VARCHAR(100), fstate VARCHAR(20) DEFAULT 'running');
CREATE TABLE t_wf_node (fid BIGINT PRIMARY KEY, fprocinstid BIGINT, factivityid VARCHAR(100), fname VARCHAR(255), fseq INT,
  ftype VARCHAR(20));
CREATE TABLE t_wf_task (fid BIGINT PRIMARY KEY, fprocinstid BIGINT, factivityid VARCHAR(100), fbusinesskey VARCHAR(50),
  fassigneeid BIGINT, fstate VARCHAR(20) DEFAULT 'open', fauditresult VARCHAR(20));
