// Stand-in for the host platform's column data types of a row set.
package kd.bos.algo;

public class DataType {
    public static final DataType LongType = new DataType();
    public static final DataType StringType = new DataType();
    public static final DataType BigDecimalType = new DataType();

    private DataType() {
    }
}
