/*
 * Holds the state of one pasted cell in the data-entry paste dialog: where it was pasted, the
 * pasted text, a check result coded by the CHECKRESULT constants, the chosen handling coded by the
 * DEAL constants, and the details of a member to create under a parent, with its dimension
 * properties and default system field values. Plain getters and setters expose every field. The
 * Jackson annotations route JSON conversion through the custom serializer and deserializer in this
 * package, so the JSON shape is decided there and not by these fields.
 */
package kd.epm.eb.spread.fix;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.dimension.property.PropertyObj;

/**
 * Because serialization goes through FloatPasteInfoSerializer, which writes each field itself, a
 * new field here has no JSON effect until both the serializer and FloatPasteInfoDeserialize handle
 * it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSerialize(using = FloatPasteInfoSerializer.class)
@JsonDeserialize(using = FloatPasteInfoDeserialize.class)
public class FloatPasteInfo implements Serializable {
    /**
     * Leaves checkResult at 0 (CHECKRESULT_NO_SAMENAME), deal at DEAL_SELECTEXIST, viewId at 0,
     * selectedId null and both collections empty; the deserializer starts from this state.
     */
    public FloatPasteInfo() {

    }

    /**
     * viewId keeps its default 0 and selectedId stays null, so the serializer writes viewId but
     * omits selectedId.
     */
    public FloatPasteInfo(String position, String pasteValue, int checkResult, int deal, String dimNumber, String number, String parentNumber) {
        this.position = position;
        this.pasteValue = pasteValue;
        this.checkResult = checkResult;
        this.deal = deal;
        this.dimNumber = dimNumber;
        this.number = number;
        this.parentNumber = parentNumber;
    }

    public FloatPasteInfo(String position, String pasteValue, int checkResult, int deal, String dimNumber, String number,
                          String parentNumber, Long viewId) {
        this.position = position;
        this.pasteValue = pasteValue;
        this.checkResult = checkResult;
        this.deal = deal;
        this.dimNumber = dimNumber;
        this.number = number;
        this.parentNumber = parentNumber;
        this.viewId = viewId;
    }

    private String position; //单元格位置
    private String pasteValue; //粘贴值
    private int checkResult;  //新值验证结果
    private int deal = DEAL_SELECTEXIST;  //默认选中已有成员
    private String dimNumber;  //维度
    /**
     * Neither the serializer nor the deserializer handles showNumber, so it is null after a JSON
     * round trip.
     */
    private String showNumber; //newValue去问号后的值
    private String number;  //新增成员编码
    private String name; //新增成员名称
    private String parentNumber; //父节点
    /**
     * Defaults to 0, not null, so it is written to JSON unless explicitly set to null.
     */
    private Long viewId = 0L;
    /**
     * Null makes the serializer omit selectedId, and the deserializer then fills it with 0 instead
     * of null.
     */
    private Long selectedId = null;
    private String areaIndex; //所属分区

    //动态属性
    private List<PropertyObj> dimPropertys = new ArrayList<>(10);

    //系统字段的默认值
    private Map<String, Map<String, String>> defaultProp = new HashMap<>(16);

    //是否为快速新增成员零
    private boolean quickAddNew = false;

    /**
     * checkResult and deal use separate code sets, CHECKRESULT codes 0 and 1 and DEAL codes 1 to
     * 3, so a value of 1 means same-name in one and add-new in the other.
     */
    public static final int CHECKRESULT_NO_SAMENAME = 0;            //无重名
    public static final int CHECKRESULT_MULTI_SAMENAME = 1;    //同名成员
    public static final int DEAL_ADDNEW = 1;    //新增
    public static final int DEAL_SELECTEXIST = 2;    //默认选中已有成员
    public static final int DEAL_ABORT = 3; //放弃新成员

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPasteValue() {
        return pasteValue;
    }

    public void setPasteValue(String pasteValue) {
        this.pasteValue = pasteValue;
    }

    public int getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(int checkResult) {
        this.checkResult = checkResult;
    }

    public int getDeal() {
        return deal;
    }

    public void setDeal(int deal) {
        this.deal = deal;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getShowNumber() {
        return showNumber;
    }

    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public Long getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(Long selectedId) {
        this.selectedId = selectedId;
    }

    public String getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(String areaIndex) {
        this.areaIndex = areaIndex;
    }

    public List<PropertyObj> getDimPropertys() {
        return dimPropertys;
    }

    /**
     * A null or empty list set here is skipped by the serializer, which writes dimPropertys only
     * when the list has entries.
     */
    public void setDimPropertys(List<PropertyObj> dimPropertys) {
        this.dimPropertys = dimPropertys;
    }

    public Map<String, Map<String, String>> getDefaultProp() {
        return defaultProp;
    }

    public void setDefaultProp(Map<String, Map<String, String>> defaultProp) {
        this.defaultProp = defaultProp;
    }

    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }
}
