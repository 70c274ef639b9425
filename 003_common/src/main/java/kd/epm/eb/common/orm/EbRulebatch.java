/*
 * Maps rows of table t_eb_rulebatch to a plain object. For each column there is a pair of
 * constants, the field name and the column name, and a typed field whose annotation names its
 * column. Setters return this, so an object can be built in one chained expression.
 */
package kd.epm.eb.common.orm;

import kd.epm.eb.common.utils.base.OrmColumnAnnotation;
import kd.epm.eb.common.utils.base.OrmColumnMaxLengthAnnotation;
import kd.epm.eb.common.utils.base.OrmTableAnnotation;

@OrmTableAnnotation("t_eb_rulebatch")
public class EbRulebatch {
    /**
     * Holds the entity name; the next constant holds the physical table name that matches the
     * class annotation.
     */
    public static final String eb_rulebatch = "eb_rulebatch";
    public static final String t_eb_rulebatch = "t_eb_rulebatch";

    public static final String id = "id";
    public static final String fid = "fid";

    /**
     * The object's identifier is stored in column fid; the id and fid constants name the same
     * value.
     */
    @OrmColumnAnnotation("fid")
    private Long idLong;

    public static final String model = "model";
    public static final String fmodel = "fmodel";

    @OrmColumnAnnotation("fmodel")
    private Long modelLong;

    public static final String bizctrlrange = "bizctrlrange";
    public static final String fbizctrlrange = "fbizctrlrange";

    @OrmColumnAnnotation("fbizctrlrange")
    private Long bizctrlrangeLong;
    public static final String dataset = "dataset";
    public static final String fdataset = "fdataset";

    @OrmColumnAnnotation("fdataset")
    private Long datasetLong;

    public static final String number = "number";
    public static final String fnumber = "fnumber";

    /**
     * Declares a maximum length of 150 for the number.
     */
    @OrmColumnAnnotation("fnumber")
    @OrmColumnMaxLengthAnnotation(150)
    private String numberString;

    public static final String name = "name";
    public static final String fname = "fname";

    /**
     * The name's declared maximum is 50, lower than the number's 150.
     */
    @OrmColumnAnnotation("fname")
    @OrmColumnMaxLengthAnnotation(50)
    private String nameString;

    public static final String ruletemplate = "ruletemplate";
    public static final String fruletemplate = "fruletemplate";

    /**
     * Stored as a String, unlike the other reference columns such as model and dataset, which are
     * held as Long ids.
     */
    @OrmColumnAnnotation("fruletemplate")
    private String ruletemplateString;
    public static final String creater = "creater";
    public static final String fcreater = "fcreater";

    @OrmColumnAnnotation("fcreater")
    private Long createrLong;
    public static final String createdate = "createdate";
    public static final String fcreatedate = "fcreatedate";

    /**
     * Creation and modification dates are held as Long values, not as date types.
     */
    @OrmColumnAnnotation("fcreatedate")
    private Long createdateLong;
    public static final String modifier = "modifier";
    public static final String fmodifier = "fmodifier";

    @OrmColumnAnnotation("fmodifier")
    private Long modifierLong;
    public static final String modifydate = "modifydate";
    public static final String fmodifydate = "fmodifydate";

    @OrmColumnAnnotation("fmodifydate")
    private Long modifydateLong;
    public static final String ruleview = "ruleview";
    public static final String fruleview = "fruleview";

    @OrmColumnAnnotation("fruleview")
    private String ruleviewString;


    public Long getIdLong() {
        return idLong;
    }

    /**
     * Each setter of this form returns the same object, so calls can be chained, for example new
     * EbRulebatch().setIdLong(1L).setModelLong(2L).
     */
    public EbRulebatch setIdLong(Long idLong) {
        this.idLong = idLong;
        return this;
    }

    public Long getModelLong() {
        return modelLong;
    }

    public EbRulebatch setModelLong(Long modelLong) {
        this.modelLong = modelLong;
        return this;
    }

    public Long getBizctrlrangeLong() {
        return bizctrlrangeLong;
    }

    public EbRulebatch setBizctrlrangeLong(Long bizctrlrangeLong) {
        this.bizctrlrangeLong = bizctrlrangeLong;
        return this;
    }

    public Long getDatasetLong() {
        return datasetLong;
    }

    public EbRulebatch setDatasetLong(Long datasetLong) {
        this.datasetLong = datasetLong;
        return this;
    }

    public String getNumberString() {
        return numberString;
    }

    public EbRulebatch setNumberString(String numberString) {
        this.numberString = numberString;
        return this;
    }

    public String getNameString() {
        return nameString;
    }

    public EbRulebatch setNameString(String nameString) {
        this.nameString = nameString;
        return this;
    }

    public String getRuletemplateString() {
        return ruletemplateString;
    }

    public EbRulebatch setRuletemplateString(String ruletemplateString) {
        this.ruletemplateString = ruletemplateString;
        return this;
    }

    public Long getCreaterLong() {
        return createrLong;
    }

    public EbRulebatch setCreaterLong(Long createrLong) {
        this.createrLong = createrLong;
        return this;
    }

    public Long getCreatedateLong() {
        return createdateLong;
    }

    public EbRulebatch setCreatedateLong(Long createdateLong) {
        this.createdateLong = createdateLong;
        return this;
    }

    public Long getModifierLong() {
        return modifierLong;
    }

    public EbRulebatch setModifierLong(Long modifierLong) {
        this.modifierLong = modifierLong;
        return this;
    }

    public Long getModifydateLong() {
        return modifydateLong;
    }

    public EbRulebatch setModifydateLong(Long modifydateLong) {
        this.modifydateLong = modifydateLong;
        return this;
    }

    public String getRuleviewString() {
        return ruleviewString;
    }

    /**
     * Unlike the other setters, this one returns nothing, so it can only be the last call in a
     * chain.
     */
    public void setRuleviewString(String ruleviewString) {
        this.ruleviewString = ruleviewString;
    }
}
