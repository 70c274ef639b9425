/*
 * Holds the string keys shared by the open-API layer: request parameter names such as modelNumber
 * and dimNumber, payload keys for saving and querying data, and field names used in member maps.
 * The member endpoints in this package put MODEL_Number, DIMENSION_NUMBER and MEMBERS into the
 * parameter map they pass to the add and update implementations. MemberApiUtils builds each member
 * map with the FIELD_ and PROP keys. The class is final and has only static constants.
 */
package kd.epm.eb.service.openapi;

public final class ApiConstant {
    public static final String SUCCESS = "success";
    public static final String ERRORS = "errors";

    /**
     * The mixed-case names USER_Number and MODEL_Number are spelled this way where the endpoints
     * reference them, so renaming a constant means updating those references.
     */
    public static final String USER_Number = "userNumber";
    public static final String MODEL_Number = "modelNumber";
    public static final String DIMENSION_NUMBER = "dimNumber";
    public static final String BUS_MODEL_NUMBER = "busModelNumber";
    public static final String DATASET_NUMBER = "datasetNumber";
    public static final String VIEW_NUMBER = "viewNumber";
    public static final String CURRENCY_NUMBER = "currencyNumber";
    public static final String PERIOD_NUMBER = "periodNumber";

    public static final String RELATION_NUMBERS = "relationNumbers";
    public static final String DIMENSION = "dimension";
    public static final String DIMENSIONS = "dimensions";
    public static final String MEMBERS = "members";
    public static final String SHREK_SAVE_DATA = "shrekSaveData"; // 保存接口
    public static final String SHREK_SAVE_INCREMENT = "increment"; // 保存接口

    public static final String SHREK_QUERY_DATA = "shrekQueryData"; //查询接口
    public static final String SHREK_DATA = "data";

    /**
     * PROP opens a property key. MemberApiUtils joins it with a property number and the suffix
     * ".number", so property number region becomes the key prop.region.number. PROP_NAME is the
     * ".name" suffix of the same key form.
     */
    public static final String PROP = "prop.";
    public static final String PROP_NAME = ".name";

    /**
     * MemberApiUtils uses these values as the keys of each member map it builds, so changing a
     * value changes the keys that reach the add and update implementations.
     */
    public static final String FIELD_ID = "id";                 // id
    public static final String FIELD_NAME = "name";             // 名称
    public static final String FIELD_NUMBER = "number";         // 编码
    public static final String FIELD_SIMPLE_NAME = "simplename";    // 简码
    /**
     * MemberApiUtils always fills aggoprt with the name of the ADD aggregation and never takes it
     * from the caller's member.
     */
    public static final String FIELD_AGG_TYPE = "aggoprt";      // 聚合类型
    public static final String FIELD_PARENT = "parent";
    public static final String FIELD_LONGNUMBER = "longnumber";
    public static final String FIELD_LEVEL = "level";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_CURRENCY = "currency";    //币种
    public static final String FIELD_IS_LEAF = "isleaf";
    public static final String FIELD_DATASET = "dataset";
    public static final String FIELD_DISABLE = "disable";

    // 性能
    public static final int MAX_SIZE = 5 * 10000;

}
