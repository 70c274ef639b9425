package kd.epm.eb.business.expr.face;

import kd.bos.olap.OlapConnection;

/**
 * A calculation a script command runs on a cube.
 */
public interface IExpress {

    /**
     * Called once per command run, in the order of the list the command was given.
     */
    void execute(OlapConnection connection);
}
