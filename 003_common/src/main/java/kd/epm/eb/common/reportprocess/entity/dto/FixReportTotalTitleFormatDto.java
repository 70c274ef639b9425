package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;

/**
 * The title format of a total row.
 */
public class FixReportTotalTitleFormatDto implements Serializable {

    /**
     * This stays fixed so serialized copies still read after compatible changes.
     */
    private static final long serialVersionUID = 1L;
}
