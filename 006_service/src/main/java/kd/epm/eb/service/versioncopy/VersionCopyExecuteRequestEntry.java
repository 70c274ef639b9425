/*
 * Holds the parameters of one version copy execution request as a serializable bean. The fields
 * are a model number, a business model number, lists of period, data type and entity numbers,
 * source and target versions, and a nested condition map. Every field starts as null and is read
 * and written only through plain accessors. These accessors keep exactly the references the caller
 * passes, without checking or copying them, and toString prints every field for logging.
 */
package kd.epm.eb.service.versioncopy;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * VersionCopyExecuteRequestEntry
 *
 */
public class VersionCopyExecuteRequestEntry implements Serializable {
    /**
     * The serial version is fixed, so a class change that breaks the serialized form will not be
     * caught by a version mismatch.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ModelNumber：模型编码
     */
    private String modelNumber;

    /**
     * BusinessModelNumber：业务模型编码
     */
    private String businessModelNumber;

    /**
     * PeriodsNumber：期间集合
     */
    private List<String> priodNumbers;

    /**
     * DataTypesNumber：数据类型集合
     */
    private List<String> datatypeNumbers;

    /**
     * DataVersionNumber：来源版本
     */
    private String srcVersion;

    /**
     * 目标版本
     */
    private String targetVersion;

    /**
     * 选择的实体
     */
    private List<String> entityNumbers;

    /**
     * Conditions：条件
     */
    private Map<String, List<Map<String, String>>> conditionMap;

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getBusinessModelNumber() {
        return businessModelNumber;
    }

    public void setBusinessModelNumber(String businessModelNumber) {
        this.businessModelNumber = businessModelNumber;
    }

    /**
     * Returns the stored list itself, so a change the caller makes to it also changes this
     * request; it is null until the setter runs.
     */
    public List<String> getPriodNumbers() {
        return priodNumbers;
    }

    /**
     * Stores the caller's list reference as is; null and empty lists are both accepted.
     */
    public void setPriodNumbers(List<String> priodNumbers) {
        this.priodNumbers = priodNumbers;
    }

    public List<String> getDatatypeNumbers() {
        return datatypeNumbers;
    }

    public void setDatatypeNumbers(List<String> datatypeNumbers) {
        this.datatypeNumbers = datatypeNumbers;
    }

    public String getSrcVersion() {
        return srcVersion;
    }

    public void setSrcVersion(String srcVersion) {
        this.srcVersion = srcVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public List<String> getEntityNumbers() {
        return entityNumbers;
    }

    public void setEntityNumbers(List<String> entityNumbers) {
        this.entityNumbers = entityNumbers;
    }

    /**
     * Each key maps to a list of string-to-string maps, and the getter hands back the same nested
     * structure the setter stored.
     */
    public Map<String, List<Map<String, String>>> getConditionMap() {
        return conditionMap;
    }

    public void setConditionMap(Map<String, List<Map<String, String>>> conditionMap) {
        this.conditionMap = conditionMap;
    }

    @Override
    public String toString() {
        // Builds a one-line form for logs: string fields are wrapped in single quotes, lists and
        // the condition map use their own toString, and an unset field prints as null.
        return "VersionCopyExecuteRequestEntry{" +
                "modelNumber='" + modelNumber + '\'' +
                ", businessModelNumber='" + businessModelNumber + '\'' +
                ", priodNumbers=" + priodNumbers +
                ", datatypeNumbers=" + datatypeNumbers +
                ", srcVersion='" + srcVersion + '\'' +
                ", targetVersion='" + targetVersion + '\'' +
                ", entityNumbers=" + entityNumbers +
                ", conditionMap=" + conditionMap +
                '}';
    }
}
