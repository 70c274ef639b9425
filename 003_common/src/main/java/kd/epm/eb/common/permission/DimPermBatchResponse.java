package kd.epm.eb.common.permission;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The outcome of a batch permission import: whether anything was saved, the errors of the request
 * and, per dimension key, "user" or "group" and name, the errors of the rows.
 */
public class DimPermBatchResponse {
    private boolean successSave;
    /**
     * This keeps insertion order, so messages come back in the order added, and a repeated message
     * is kept once.
     */
    private final Set<String> baseErrorMsg = new LinkedHashSet<>();
    /**
     * This map is final and never null; callers fill it through getErrorMap.
     */
    private final Map<String, Map<String, Map<String, Set<String>>>> errorMap = new HashMap<>();

    public boolean isSuccessSave() {
        return successSave;
    }

    public void setSuccessSave(boolean successSave) {
        this.successSave = successSave;
    }

    public Set<String> getBaseErrorMsg() {
        return baseErrorMsg;
    }

    public Map<String, Map<String, Map<String, Set<String>>>> getErrorMap() {
        return errorMap;
    }
}
