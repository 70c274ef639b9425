// Stand-in for the host platform's log factory. Info and warn lines show only with -Dhost.log=all.
package kd.bos.logging;

public class LogFactory {
    static final boolean verbose = "all".equals(System.getProperty("host.log"));

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log(name);
    }
}
