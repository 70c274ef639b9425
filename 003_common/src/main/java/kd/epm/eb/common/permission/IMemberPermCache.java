package kd.epm.eb.common.permission;

import java.io.Serializable;

/**
 * The member permissions a report keeps for its user.
 */
public interface IMemberPermCache extends Serializable {
}
