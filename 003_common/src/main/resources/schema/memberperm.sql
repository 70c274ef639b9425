-- Data permissions (003_common): the dimensions of a model whose members carry data permissions,
-- and the dimension combinations of a business model granted together (numbers joined by "#", in order).
CREATE TABLE t_eb_permcontroldim (fmodelid BIGINT, fdimensionid BIGINT);
CREATE TABLE t_eb_permdimgroup (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fbizmodelid BIGINT DEFAULT 0, fdimnums VARCHAR(500));
