package kd.epm.eb.common.analysereport.constants;

/**
 * What happened to report sections: saved (added or changed) or deleted.
 */
public enum SectionEventType {
    /**
     * Adding a section is reported as SAVE. There is no separate add event.
     */
    SAVE, DELETE
}
