package kd.epm.eb.olap.impl.utils;

/**
 * The tables of the relational cubes: a cube's fact table is split in partitions, each its own
 * table; text cells of a dataset are kept in its "other" table.
 */
public class OlapTableUtils {

    /**
     * The table of one partition: "t_eb_fact_1" with "002" gives "t_eb_fact_1_002".
     */
    public static String getFactTableName(String tableKey, String partition) {
        return tableKey + "_" + partition;
    }

    /**
     * One "other" table per dataset: dataset 400 gives "t_eb_factother_400", and a null id gives
     * "t_eb_factother_null".
     */
    public static String getOtherTableName(Long datasetId) {
        return "t_eb_factother_" + datasetId;
    }
}
