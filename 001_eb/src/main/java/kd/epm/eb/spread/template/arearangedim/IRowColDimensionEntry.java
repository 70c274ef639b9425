package kd.epm.eb.spread.template.arearangedim;

import java.io.Serializable;

/**
 * A dimension placed on the rows or columns of a template, with its members.
 */
public interface IRowColDimensionEntry extends Serializable {
}
