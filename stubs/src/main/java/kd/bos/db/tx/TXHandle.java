// Stand-in for the host platform's transaction handle: commits on close unless marked for rollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.stub.Host;

public class TXHandle implements AutoCloseable {
    private final boolean owner;

    TXHandle(boolean owner) {
        this.owner = owner;
    }

    public void markRollback() {
        TX.rollbackOnly();
    }

    @Override
    public void close() {
        TX.leave();
        if (!owner) {
            return;
        }
        try {
            Connection c = Host.connection();
            if (TX.takeRollback()) {
                c.rollback();
            } else {
                c.commit();
            }
            c.setAutoCommit(true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
