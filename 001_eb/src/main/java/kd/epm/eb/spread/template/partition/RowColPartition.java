package kd.epm.eb.spread.template.partition;

import java.io.Serializable;

/**
 * The row and column structure of a floating range.
 */
public class RowColPartition implements Serializable {

    /**
     * Has no fields; the serializer writes a present partition as an empty object.
     */
    private static final long serialVersionUID = 1L;
}
