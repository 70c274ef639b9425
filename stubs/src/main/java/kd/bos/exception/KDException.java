// Stand-in for the host platform's exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args.length == 0 && cause != null ? new Object[]{cause.getMessage()} : args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String format(ErrorCode code, Object[] args) {
        String msg = code == null ? "" : code.getMessage();
        if (msg != null && msg.contains("%s") && args != null && args.length > 0) {
            return String.format(msg, args);
        }
        return args != null && args.length > 0 ? msg + " " + args[0] : msg;
    }
}
