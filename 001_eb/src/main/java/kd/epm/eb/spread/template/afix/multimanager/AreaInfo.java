package kd.epm.eb.spread.template.afix.multimanager;

import java.io.Serializable;

/**
 * The area of a multi-area report that a cell lies in.
 */
public class AreaInfo implements Serializable {

    /**
     * Holds no fields, so all instances are alike.
     */
    private static final long serialVersionUID = 1L;
}
