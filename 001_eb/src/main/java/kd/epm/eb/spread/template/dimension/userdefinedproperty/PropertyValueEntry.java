package kd.epm.eb.spread.template.dimension.userdefinedproperty;

import java.io.Serializable;

/**
 * A value of a user-defined property that a template member carries.
 */
public class PropertyValueEntry implements Serializable {

    /**
     * No fields, so the serializer writes each entry as an empty object.
     */
    private static final long serialVersionUID = 1L;
}
