package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;

/**
 * The sequence-number column of a fixed report's rows.
 */
public class FixReportRowSeqDto implements Serializable {

    /**
     * This stays fixed so serialized copies still read after compatible changes.
     */
    private static final long serialVersionUID = 1L;
}
