package kd.epm.eb.spread.template.headerarea;

import java.io.Serializable;

/**
 * A row or column header of an area.
 */
public interface IHeaderInfo extends Serializable {
}
