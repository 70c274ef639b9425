/*
 * Holds one dimension-member permission record as a fixed eight-slot Object array, and each getter
 * or setter reads or writes one fixed index: 0 id, 1 model, 2 dimension string or id, 3 uid, 4
 * control-range id, 5 permission-group value, 6 modifier, 7 modify time. Detail rows sit in a map
 * keyed by an integer sequence, and each entry holds an array of detail records. cloneObj copies
 * the slots and the detail rows under a newly generated id. getDimSize works out the dimension
 * count from the slot-2 string and caches it.
 */
package kd.epm.eb.common.permission.pojo;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.utils.GlobalIdUtil;

/**
 * 根据维度分配的维度成员权限数据
 */
public class DimMembPermRecord {

    /**
     * The value -1 means the count is not yet computed. getDimSize fills it on its first call and
     * returns the cached value after that, so a later setDimShortNumStr does not change it.
     */
    private int dimSize = -1;//维度个数，初始为-1

    /**
     * All accessors and both constructors use this slot layout. getValues returns this same array,
     * so writing into it changes the record directly, and cloneObj fills the copy that way.
     */
    private Object[] values = new Object[8];

    /**
     * @use allDetailRecords
     */
    @Deprecated
    private Map<Long, DimMembPermDetailRecord> detailRecords = new HashMap<>(16);

    /**
     * 记录所有明细数据，使用定长数组
     */
    private Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = new HashMap<>(16);

    public DimMembPermRecord() {
    }

    @Deprecated
    public DimMembPermRecord(Long id, Long modelId, Long dimensionId, Long uid, Long bizCtrlRangeId, PermGroupEnum permGroup, Long modifierId, Timestamp modifytime) {
        this.values[0] = id;
        this.values[1] = modelId;
        this.values[2] = dimensionId;
        this.values[3] = uid;
        this.values[4] = bizCtrlRangeId;
        this.values[5] = permGroup.getValue();
        this.values[6] = modifierId;
        this.values[7] = modifytime;
    }

    /**
     * Stores the dimension-number string in slot 2, which getDimNumsStr and getDimSize read.
     */
    public DimMembPermRecord(Long id, Long modelId, String dimNumsStr, Long uid, Long bizCtrlRangeId, PermGroupEnum permGroup, Long modifierId, Timestamp modifytime) {
        this.values[0] = id;
        this.values[1] = modelId;
        this.values[2] = dimNumsStr;
        this.values[3] = uid;
        this.values[4] = bizCtrlRangeId;
        this.values[5] = permGroup.getValue();
        this.values[6] = modifierId;
        this.values[7] = modifytime;
    }

    public void setId(Long id) {
        this.values[0] = id;
    }

    public void setModifytime(Timestamp modifytime) {
        this.values[7] = modifytime;
    }

    public void setModifierId(Long modifierId) {
        this.values[6] = modifierId;
    }

    public void setUid(Long uid) {
        this.values[3] = uid;
    }

    public Long getId() {
        return (Long) this.values[0];
    }

    public Long getModelId() {
        return (Long) this.values[1];
    }

    public Long getDimensionId() {
        return (Long) this.values[2];
    }

    public Long getUid() {
        return (Long) this.values[3];
    }

    public Long getBizCtrlRangeId() {
        return (Long) this.values[4];
    }

    public Long getModifierId() {
        return (Long) this.values[6];
    }

    public Timestamp getModifytime() {
        return (Timestamp) this.values[7];
    }

    /**
     * Slot 5 is cast to Character, so the group value stored by the constructors must be a
     * Character for the lookup to work.
     */
    public PermGroupEnum getPermGrop() {
        return PermGroupEnum.getPermGropByVal((Character) this.values[5]);
    }

    public String getDimNumsStr() {
        return (String) this.values[2];
    }

    public void setDimShortNumStr(String dimShortNumStr) {
        this.values[2] = dimShortNumStr;
    }

    public void setBizModelId(Long bizModelId) {
        this.values[4] = bizModelId;
    }


    @Deprecated
    public Map<Long, DimMembPermDetailRecord> getDetailRecords() {
        return detailRecords;
    }

    public Object[] getValues() {
        return values;
    }

    public DimMembPermRecord cloneObj() {
        // Slots are copied by reference, then slot 0 is overwritten with a new global id.
        DimMembPermRecord newObj = new DimMembPermRecord();
        Object[] values = newObj.getValues();
        int count = 0;
        for (Object val : this.values) {
            values[count] = val;
            count++;
        }
        // 记录的id重新生成一个，明细记录的mainId同步使用新id
        Long id = GlobalIdUtil.genGlobalLongId();
        newObj.setId(id);

        // Each sequence key gets a new array of cloned detail records whose mainId is set to the
        // new id. The deprecated detailRecords map is not copied.
        this.getAllDetailRecords().forEach((seq, rowData) -> {
            DimMembPermDetailRecord[] detailRecords = new DimMembPermDetailRecord[rowData.length];
            int index = 0;
            for (DimMembPermDetailRecord membData : rowData) {
                DimMembPermDetailRecord newDRecord = membData.cloneObj();
                newDRecord.setMainId(id);
                detailRecords[index] = newDRecord;
                index++;
            }
            newObj.getAllDetailRecords().put(seq, detailRecords);
        });

        return newObj;
    }

    public int getDimSize() {
        if (dimSize == -1) {
            // Example: "A!!B!!C" splits on "!!" into three parts, so dimSize becomes 3.
            dimSize = getDimNumsStr().split("!!").length;
        }
        return dimSize;
    }

    public Map<Integer, DimMembPermDetailRecord[]> getAllDetailRecords() {
        return allDetailRecords;
    }

    public void setAllDetailRecords(Map<Integer, DimMembPermDetailRecord[]> allDetailRecords) {
        // Keeps the caller's map itself, so later puts made through getAllDetailRecords also show
        // up in the caller's map.
        this.allDetailRecords = allDetailRecords;
    }


}
