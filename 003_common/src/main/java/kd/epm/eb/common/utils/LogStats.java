package kd.epm.eb.common.utils;

/**
 * Collects timed log lines of one task; each line carries the milliseconds since the start.
 */
public class LogStats {

    private final String prefix;
    /**
     * The start is fixed when the object is made, and each line's time counts from it.
     */
    private final long start = System.currentTimeMillis();
    private final StringBuilder infos = new StringBuilder();

    public LogStats(String prefix) {
        this.prefix = prefix;
    }

    public void addInfo(String info) {
        // Lines are joined by spaces, not newlines.
        infos.append('[').append(System.currentTimeMillis() - start).append("ms] ").append(info).append(' ');
    }

    /**
     * Adds a line without its time.
     */
    public void add(String info) {
        infos.append(info).append(' ');
    }

    @Override
    public String toString() {
        return prefix + infos;
    }
}
