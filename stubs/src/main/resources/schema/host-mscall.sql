-- Stand-in for the host platform: calls of the micro-services of other applications, recorded.
CREATE TABLE host_mscall (fseq IDENTITY PRIMARY KEY, fapp VARCHAR(50), fservice VARCHAR(100), fmethod VARCHAR(100), fparams CLOB);
