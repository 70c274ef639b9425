package kd.epm.eb.common.bgmddatalock;

import java.io.Serializable;

/**
 * The data locks a report keeps for its data.
 */
public interface IBgmdDataLockCache extends Serializable {
}
