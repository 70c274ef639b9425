package kd.epm.eb.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared thread pools.
 */
public class EpmThreadPools {

    /** Background work of any kind. */
    public static final ExecutorService CommPools = Executors.newFixedThreadPool(4, daemon("epm-comm"));

    /** The rule-execution plans run in the background. */
    public static final ExecutorService ruleCaseExecConsumerThreadPool = Executors.newFixedThreadPool(2, daemon("epm-rulecase-exec"));

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return task -> {
            // Every thread of a pool gets the same name. Daemon threads do not keep the JVM alive
            // at shutdown.
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
