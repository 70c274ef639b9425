package kd.epm.eb.common.pojo;

/**
 * The member chosen for a cell in batch rule editing.
 */
public class MemberPojo {
}
