package kd.epm.eb.common.olapdao;

/**
 * The save context bound to the current thread.
 */
public class OlapContext {

    /**
     * Each thread sees only its own context, which is null until one is set on that thread.
     */
    private static final ThreadLocal<SaveDataContext> SAVE_DATA_CONTEXT = new ThreadLocal<>();

    public static SaveDataContext getSaveDataContext() {
        return SAVE_DATA_CONTEXT.get();
    }

    public static void setSaveDataContext(SaveDataContext context) {
        SAVE_DATA_CONTEXT.set(context);
    }
}
