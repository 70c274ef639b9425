package kd.epm.eb.common.elasticsearch;

/**
 * What changed OLAP data, as recorded by the audit.
 */
public enum OlapDataAuditEventEnum {
    /**
     * Changes made by business rules.
     */
    BizRule
}
