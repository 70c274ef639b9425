package kd.epm.eb.common.constant;

import kd.bos.db.DBRoute;

/**
 * BgFormConstant.DBROUTE reuses this route, so changing it moves both.
 */
public class BgBaseConstant {
    /** The database route of the budgeting tables. */
    public static final DBRoute epm = DBRoute.of("epm");
}
