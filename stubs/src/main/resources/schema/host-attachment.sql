-- Stand-in for the host platform's attachments (bos_attachment): the files attached to a bill
-- (finterid: the bill's id).
CREATE TABLE t_bd_attachment (fid BIGINT PRIMARY KEY, finterid VARCHAR(50), fbilltype VARCHAR(100), fattachmentname VARCHAR(255),
  furl VARCHAR(1000), fcreatemen BIGINT, fmodifymen BIGINT, fcreatetime TIMESTAMP, fmodifytime TIMESTAMP);
