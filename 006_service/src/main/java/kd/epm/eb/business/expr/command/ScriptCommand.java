/*
 * Holds one OLAP connection and runs a list of calculations on it in list order, each getting the
 * same connection. Each call of getIntance makes a new command.
 */
package kd.epm.eb.business.expr.command;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.OlapConnection;
import kd.epm.eb.business.expr.face.IExpress;

/**
 * Runs calculations on the cube of a connection.
 */
public class ScriptCommand {

    private static final Log log = LogFactory.getLog(ScriptCommand.class);

    private final OlapConnection connection;

    private ScriptCommand(OlapConnection connection) {
        this.connection = connection;
    }

    public static ScriptCommand getIntance(OlapConnection connection) {
        return new ScriptCommand(connection);
    }

    /**
     * Logs the model and the number of calculations, then runs them one by one; an exception from
     * one stops the rest.
     */
    public void execute(Long modelId, List<IExpress> expresses) {
        log.info("ScriptCommand:model:" + modelId + ":expresses:" + expresses.size());
        for (IExpress express : expresses) {
            express.execute(connection);
        }
    }
}
