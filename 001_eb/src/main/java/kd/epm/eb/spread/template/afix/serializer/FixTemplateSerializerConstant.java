/*
 * Declares string-valued constants for parts of a fixed template, added to those inherited from
 * EBserialConstant; the class has no state and no methods. Each value is a compile-time constant,
 * so Java copies the literal into every class that references it, and a changed value takes effect
 * there only after those classes are recompiled.
 */
package kd.epm.eb.spread.template.afix.serializer;

import kd.epm.eb.spread.template.spreadmanager.serializer.EBserialConstant;

public class FixTemplateSerializerConstant extends EBserialConstant {
    /**
     * Values here are short lowercase tokens that do not always echo the constant name, e.g.
     * VIEWPOINTMEMBENTRY is "viewentry", so code should refer to the constant rather than retype
     * the literal.
     */
    public static final String HIDEDIMENTRY = "hidentry";
    public static final String VIEWPOINTMEMBENTRY = "viewentry";
    public static final String AREAVIEWPOINTMEMBENTRY = "areaviewentry";
    public static final String DIMENSIONVIEWS = "dimemsionViews";
    public static final String PAGEMEMBENTRY = "pageentry";
    public static final String MEMBER = "mem";

    /**
     * DT and FM are used as they stand; like the rest of this group their values are plain
     * lowercase words.
     */
    public static final String TEMPLATEBASEINFO = "baseinfo";
    public static final String METRICCELLSTYLE = "metriccellstyle";
    public static final String METRICNUM = "metricnum";
    public static final String DT = "dt";
    public static final String FM = "fm";
    public static final String USERPTUNIT = "userptunit";
    public static final String UNIT = "unit";
    public static final String MUSTINPUT = "mustinput";


    /**
     * Value casing is mixed: "rowcolDims" and "areaRanges" are camelCase while ROWDIMS below is
     * "rowdims". Java string comparison is case-sensitive, so the exact casing of each value must
     * be kept.
     */
    public static final String ROWCOLDIMS = "rowcolDims";
    public static final String AREARANGES = "areaRanges";

    /**
     * Four member values share the "dimmem" prefix; DIMENSION_NUM ("dimnum") differs from
     * DIMNUMBER ("dimnumber") further down, so the two are not interchangeable.
     */
    public static final String DIMENSIONMEMBER_NUM = "dimmemnum";
    public static final String DIMENSIONMEMBER_LONGNUM = "dimmemlongnum";
    public static final String DIMENSIONMEMBER_TYPE = "dimmemtype";
    public static final String DIMENSION_NUM = "dimnum";
    public static final String SCOPE = "scope";

    /**
     * MODEL_ID and DATASET_ID hold "model" and "dataset" with no id suffix, unlike TEMPLATEID
     * ("templateid") and TASKID ("taskid").
     */
    public static final String TEMPLATEID = "templateid";
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String MODEL_ID = "model";
    public static final String DATASET_ID = "dataset";
    public static final String TEMPLATE_CATALOG = "catalog";
    public static final String DATAUNIT = "dataunit";
    public static final String TEMPLATETYPE = "templatetype";
    public static final String VARBASEFOREB = "varbaseforeb";
    public static final String SPREADTYPE = "spreadType";
    public static final String TASKID = "taskid";
    public static final String TASKDIMMAP = "taskDimMap";
    public static final String SYSDIMMAP = "sysDimMap";
    public static final String ISDIMRELATION = "isDimRelation";
    public static final String ISREADONLY = "isReadOnly";
    public static final String DIMRELATION = "dimRelation";


    /**
     * AREARANGE ("areaRange") is the singular counterpart of AREARANGES ("areaRanges"); the two
     * values differ only by the trailing s.
     */
    public static final String AREARANGE = "areaRange";
    public static final String ROWDIMS = "rowdims";
    public static final String COLDIMS = "coldims";

    public static final String ROWHEADERS = "rowheaders";
    public static final String COLHEADERS = "colheaders";
    public static final String AREASHEET = "areaSheet";
    public static final String FLOATONWHERE = "floatOnWhere";
    public static final String FLOATINFOS = "floatInfos";
    public static final String STARPOSITION = "startPosition";

    /**
     * DIMPROPERTY's value "DimPropertys" is the only one in this class that starts with an
     * uppercase letter.
     */
    public static final String DIMPROPERTY = "DimPropertys";
    public static final String USERSTYLE = "userStyle";
    public static final String HASCELLHYPERLINKINFO = "hasCellHyperLinkInfo";


    public static final String FIX_TEMPLATE_TITLE = "titles";

    /**
     * The title values share a short "t" prefix, which keeps them distinct from general values,
     * e.g. TITLE_PREFIX is "tPrefix" while PREFIX below is "prefix".
     */
    public static final String TITLE_RANGE = "tRange";
    public static final String TITLE_START_POSITION = "tSPosition";
    public static final String TITLE_END_POSITION = "tEPosition";
    public static final String TITLE_PREFIX = "tPrefix";
    public static final String TITLE_DIMENSION = "tDim";
    public static final String TITLE_SPLIT_TYPE = "tSpType";
    public static final String TITLE_SPLIT_COUNT = "tSpCount";
    public static final String TITLE_SUFFIX = "tSuffix";

    /**
     * These four values use snake_case with camelCase inside, unlike the plain camelCase used
     * elsewhere.
     */
    public static final String ROW_OFFSET = "row_offset";
    public static final String COL_OFFSET = "col_offset";
    public static final String ROWEND_OFFSET = "rowEnd_offset";
    public static final String COLEND_OFFSET = "colEnd_offset";

    public static final String LOCKCOLS = "lockcols";
    public static final String FLOATDIM = "floatDim";

    public static final String ADDNEWPARENTNUMBER = "addpnumber";
    public static final String RANGE_TYPE = "rangeType";
    public static final String FILTER_TOPITEMS = "filterTopItems";

    public static final String RC_PARTITION = "partition";

    /**
     * ISQuickAddNew has the abbreviated value "isQAdd", so its value and name do not match.
     */
    public static final String ISFLOAT = "isFloat";
    public static final String ISQuickAddNew = "isQAdd";
    public static final String ROWCOLDIMENTITYS = "rowColDimensionEntries";
    public static final String STATUS = "satatus";
    public static final String FORMULAMAP = "formulaMap";

    public static final String OUT_AREA_HYPERLINK = "outAreaHyperLink";

    /**
     * The hyperlink group is one entry value plus four short values "r", "c", "v" and "id".
     */
    public static final String CELL_HYPER_LINK = "cellHyperLink";
    public static final String CELL_HYPER_LINK_R = "r";
    public static final String CELL_HYPER_LINK_C = "c";
    public static final String CELL_HYPER_LINK_V = "v";
    public static final String CELL_HYPER_LINK_ID = "id";

    public static final String FILTERDIMS = "filterDims";
    //行总排序信息
    public static final String TOTALROWSORTINFOS = "totalRowSortInfos";
    //维度层次
    public static final String LEVELCOMBO = "levelCombo";
    //排序顺序
    public static final String SORTORDER = "sortOrder";
    //排序依据
    public static final String ORDERBY = "orderBy";
    //设置顺序
    public static final String INDEX = "index";
    public static final String DIMNUMBER = "dimnumber";
    public static final String CUSTOM = "custom";

    //行总汇总名称
    public static final String TOTALROWFORMATINFOS = "totalRowFormatInfos";
    //行总汇总格式
    public static final String FORMAT = "format";
    /**
     * SUFFIX and PREFIX are the bare words; the sequence-number affixes below use the separate
     * values "seqPrefix" and "seqSuffix".
     */
    public static final String SUFFIX = "suffix";
    public static final String PREFIX = "prefix";


    /** 序列号相关 */
    /**
     * 序列号列
     */
    public static final String SEQCOL = "seqcol";
    /**
     * 序列号起始值
     */
    public static final String SEQSTART = "seqstart";
    /**
     * 序列号前缀
     */
    public static final String SEQ_PREFIX = "seqPrefix";
    /** 序列号后缀 */
    public static final String SEQ_SUFFIX = "seqSuffix";
    /** 行总是否需要序号列 */
    public static final String TOTALROWNEEDSEQ = "totalRowNeedSeq";
    /**FixReportRowSeqDto类接口，包含序列号相关参数*/
    public static final String FIXREPORTROWSEQDTO = "fixReportRowSeqDto";
}
