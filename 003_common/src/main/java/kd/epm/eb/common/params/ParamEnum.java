package kd.epm.eb.common.params;

/**
 * Parameters of a model, by their number in the model's parameter table.
 */
public enum ParamEnum {
    /** Reject opinions on approval bills. */
    BG007,
    /** Rejecting an approval bill takes in its reported reports. */
    BG016
}
