// Stand-in for the host platform's log: lines go to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        write("INFO", msg, args);
    }

    public void warn(String msg, Object... args) {
        write("WARN", msg, args);
    }

    public void error(String msg, Object... args) {
        write("ERROR", msg, args);
    }

    public void error(Throwable e) {
        write("ERROR", String.valueOf(e), new Object[0]);
    }

    public void error(String msg, Throwable e) {
        write("ERROR", msg + " " + e, new Object[0]);
    }

    private void write(String level, String msg, Object[] args) {
        if (!LogFactory.verbose && !"ERROR".equals(level)) {
            return;
        }
        StringBuilder text = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at >= 0) {
                text.replace(at, at + 2, String.valueOf(arg));
            } else {
                text.append(' ').append(arg);
            }
        }
        System.err.println(level + " " + name + " - " + text);
    }
}
