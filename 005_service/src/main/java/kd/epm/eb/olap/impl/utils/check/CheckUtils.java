package kd.epm.eb.olap.impl.utils.check;

/**
 * Checks on the relational cubes.
 */
public class CheckUtils {

    /**
     * A fact table registered in the cube manager (t_eb_cubemanager): its table and the count of
     * its partitions. The key it is registered under ("<datasetId>_...") only serves to find it.
     */
    public static class FactTableInfo {
        private final String table;
        private final int partition;

        private FactTableInfo(String table, int partition) {
            this.table = table;
            this.partition = partition;
        }

        /**
         * A null partition count is kept as 0. The key is taken but not stored, so two infos on
         * the same table and count cannot be told apart.
         */
        public static FactTableInfo of(String table, Integer partition, String key) {
            return new FactTableInfo(table, partition == null ? 0 : partition);
        }

        /** The table whose partitions hold the cells. */
        public String getTableKey() {
            return table;
        }

        public int getPartition() {
            return partition;
        }
    }
}
