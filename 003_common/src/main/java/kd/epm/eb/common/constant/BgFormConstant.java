package kd.epm.eb.common.constant;

import kd.bos.db.DBRoute;

/**
 * The same route object as BgBaseConstant.epm.
 */
public class BgFormConstant {
    /** The database route of the budgeting forms' tables. */
    public static final DBRoute DBROUTE = BgBaseConstant.epm;
}
