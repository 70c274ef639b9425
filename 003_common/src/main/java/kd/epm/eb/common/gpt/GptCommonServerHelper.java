package kd.epm.eb.common.gpt;

import java.util.Map;

/**
 * Reads the payloads the GPT service sends back.
 */
public class GptCommonServerHelper {

    /**
     * The id of the task a result payload answers ("taskId"); null when it carries none.
     */
    public static String getTaskId(Object payload) {
        // A payload that is null or not a Map gives null; a numeric taskId such as 42 becomes
        // "42".
        Object taskId = payload instanceof Map ? ((Map<?, ?>) payload).get("taskId") : null;
        return taskId == null ? null : String.valueOf(taskId);
    }
}
