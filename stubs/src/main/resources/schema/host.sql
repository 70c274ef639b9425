-- Storage of the host stand-ins: the OLAP server and the message queue.
-- Stand-in for the OLAP server's own storage (kd.bos.olap.OlapEngine): cubes with their dimensions,
-- the members of each dimension, cells keyed by member numbers, and lock rules. fkey holds the
-- member numbers of a cell in the cube's dimension order, joined with '|'.
CREATE TABLE olap_cube (fmodel VARCHAR(100), fcube VARCHAR(100), fdims VARCHAR(2000), PRIMARY KEY (fmodel, fcube));
CREATE TABLE olap_member (fmodel VARCHAR(100), fcube VARCHAR(100), fdim VARCHAR(100), fnumber VARCHAR(100), fparent VARCHAR(100));
CREATE TABLE olap_cell (fmodel VARCHAR(100), fcube VARCHAR(100), fkey VARCHAR(2000), fmeasure VARCHAR(50),
  fvalue DECIMAL(28, 10), ftext VARCHAR(4000), ftraceid BIGINT, PRIMARY KEY (fmodel, fcube, fkey, fmeasure));
CREATE TABLE olap_lockrule (fmodel VARCHAR(100), fcube VARCHAR(100), frule VARCHAR(200), fpos INT, fmember VARCHAR(100));

-- Stand-in for the message queue (kd.bos.mq.MessageQueue).
CREATE TABLE mq_message (fseq IDENTITY PRIMARY KEY, fqueue VARCHAR(100), ftype VARCHAR(255), fbody CLOB);

-- Stand-in for the platform's code rules (kd.bos.coderule.CodeRuleService); users are in host-user.sql.
CREATE TABLE bos_coderule (fentity VARCHAR(100) PRIMARY KEY, fprefix VARCHAR(50), flength INT DEFAULT 0, fnext BIGINT DEFAULT 1);
