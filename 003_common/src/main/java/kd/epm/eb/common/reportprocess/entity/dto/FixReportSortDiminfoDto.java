package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;

/**
 * How the total rows of a floating area are sorted.
 */
public class FixReportSortDiminfoDto implements Serializable {

    /**
     * This stays fixed so serialized copies still read after compatible changes.
     */
    private static final long serialVersionUID = 1L;
}
