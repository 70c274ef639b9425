// Stand-in for the host platform's transactions on the one H2 connection. A nested scope (also
// requiresNew, as the database has one connection) joins the outer one.
package kd.bos.db.tx;

import java.sql.SQLException;

import kd.bos.stub.Host;

public class TX {
    private static int depth;
    private static boolean rollbackOnly;

    public static synchronized TXHandle required() {
        return enter();
    }

    public static synchronized TXHandle requiresNew(String key) {
        return enter();
    }

    private static TXHandle enter() {
        boolean owner = depth++ == 0;
        if (owner) {
            rollbackOnly = false;
            try {
                Host.connection().setAutoCommit(false);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return new TXHandle(owner);
    }

    static synchronized void leave() {
        depth--;
    }

    static synchronized void rollbackOnly() {
        rollbackOnly = true;
    }

    static synchronized boolean takeRollback() {
        boolean r = rollbackOnly;
        rollbackOnly = false;
        return r;
    }
}
