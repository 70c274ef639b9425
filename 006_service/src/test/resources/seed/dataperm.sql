-- Data permissions on model M01 (seed/model.sql): Entity and Product carry them.
INSERT INTO t_eb_permcontroldim (fmodelid, fdimensionid) VALUES (1, 10), (1, 12);
