// Stand-in for the host platform's exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args.length == 0 && cause != null ? new Object[]{cause.getMessage()} : args), cause);
    }

    private static String format(ErrorCode code, Object[] args) {
        String msg = code == null ? "" : code.getMessage();
        if (msg != null && msg.contains("%s") && args != null && args.length > 0) {
            return String.format(msg, args);
        }
        return args != null && args.length > 0 ? msg + " " + args[0] : msg;
    }
}
