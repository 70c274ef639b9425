// Stand-in for the host platform's resources: the given text is the text, with its arguments filled.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return fill(text, args);
    }

    public static String loadKDStringExt(String text, String resourceId, String systemType, Object... args) {
        return fill(text, args);
    }

    public static String loadResFormat(String text, String resourceId, String systemType, Object... args) {
        return fill(text, args);
    }

    /** Replaces %1..%n with the arguments, the highest index first. */
    private static String fill(String text, Object[] args) {
        if (text == null || args == null) {
            return text;
        }
        for (int i = args.length; i >= 1; i--) {
            text = text.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return text;
    }
}
