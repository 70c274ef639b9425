-- Texts of before the language tables, read by the language upgrade steps: the names kept on the
-- rows of view members and views, and the language tables of business models, datasets, templates.
ALTER TABLE t_eb_viewmember ADD COLUMN fname VARCHAR(255);
ALTER TABLE t_eb_dimensionview ADD COLUMN fname VARCHAR(255);
ALTER TABLE t_eb_dimensionview ADD COLUMN fdescription VARCHAR(2000);
CREATE TABLE t_eb_businessmodel_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
CREATE TABLE t_eb_dataset_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
CREATE TABLE t_eb_template_l (fpkid VARCHAR(36), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(255));
