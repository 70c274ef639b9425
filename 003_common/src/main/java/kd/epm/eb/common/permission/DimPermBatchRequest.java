package kd.epm.eb.common.permission;

import java.util.List;
import java.util.Map;

/**
 * A batch import of member permissions: for each dimension key (one dimension number, or several
 * joined by "#"), "user" or "group", then the user or group number, the rows of cells.
 */
public class DimPermBatchRequest {
    private Long modelId;
    private String bizModelNumber;
    private Long bizModelId;
    private String permGroupEnum;
    /**
     * The levels are dimension key (e.g. "A#B"), then "user" or "group", then the user or group
     * number, then rows; each array holds the cells of one row.
     */
    private Map<String, Map<String, Map<String, List<DimPermPojo[]>>>> permMap;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getBizModelNumber() {
        return bizModelNumber;
    }

    public void setBizModelNumber(String bizModelNumber) {
        this.bizModelNumber = bizModelNumber;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public String getPermGroupEnum() {
        return permGroupEnum;
    }

    public void setPermGroupEnum(String permGroupEnum) {
        this.permGroupEnum = permGroupEnum;
    }

    public Map<String, Map<String, Map<String, List<DimPermPojo[]>>>> getPermMap() {
        return permMap;
    }

    public void setPermMap(Map<String, Map<String, Map<String, List<DimPermPojo[]>>>> permMap) {
        // The map is stored as given, not copied.
        this.permMap = permMap;
    }
}
