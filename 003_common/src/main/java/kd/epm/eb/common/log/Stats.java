/*
 * Collects the timings of one task. Each StatItem made from a Stats notes its own start time, and
 * on close appends its name and elapsed milliseconds to the shared message buffer. toString then
 * gives the whole task's elapsed time followed by every message.
 */
package kd.epm.eb.common.log;

/**
 * Timings and notes of one task, written to the log as one line.
 */
public class Stats {

    private final String name;
    private final long start = System.currentTimeMillis();
    private final StringBuilder messages = new StringBuilder();

    public Stats(String name) {
        this.name = name;
    }

    public StatItem createStatItem(String itemName) {
        return new StatItem(itemName);
    }

    public void appendMessage(String message) {
        messages.append(message).append("; ");
    }

    public String toString(String prefix) {
        return prefix + name + "[" + (System.currentTimeMillis() - start) + "ms] " + messages;
    }

    /**
     * One timed step of the task.
     */
    public class StatItem {

        private final String itemName;
        private final long itemStart = System.currentTimeMillis();

        StatItem(String itemName) {
            this.itemName = itemName;
        }

        public void close() {
            appendMessage(itemName + ":" + (System.currentTimeMillis() - itemStart) + "ms");
        }

        /**
         * Appends two entries, the message first and then the elapsed time, giving for example
         * "load:ok; load:12ms; ".
         */
        public void appendAndClose(String message) {
            appendMessage(itemName + ":" + message);
            close();
        }
    }
}
