-- Custom properties of the members of a dimension (003_common): the properties, their values, and
-- the members that have each value.
CREATE TABLE t_eb_customproperty (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodelid BIGINT, fdimensionid BIGINT);
CREATE TABLE t_eb_custompropertyvalue (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fmodelid BIGINT, fpropertyid BIGINT);
CREATE TABLE t_eb_custompropertyrelation (fid BIGINT PRIMARY KEY, fmodelid BIGINT, fpropvalueid BIGINT, fmemberid BIGINT);
