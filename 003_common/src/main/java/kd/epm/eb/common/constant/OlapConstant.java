package kd.epm.eb.common.constant;

import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.enums.SysDimensionEnum;

public class OlapConstant {

    /**
     * Filled once at class load. getFieldMap returns this map itself, so every caller shares it.
     */
    private static final Map<String, String> FIELD_MAP = new HashMap<>();

    static {
        for (SysDimensionEnum dim : SysDimensionEnum.values()) {
            // Project gets no entry, so looking it up returns null.
            if (dim != SysDimensionEnum.Project) {
                FIELD_MAP.put(dim.getNumber(), "f" + dim.getNumber().toLowerCase());
            }
        }
    }

    /**
     * The column of each preset dimension in the fact tables of the relational cubes, by dimension
     * number: "fentity" for Entity.
     */
    public static Map getFieldMap() {
        return FIELD_MAP;
    }
}
