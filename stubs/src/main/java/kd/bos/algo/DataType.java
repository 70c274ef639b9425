// Stand-in for the host platform's column data types of a row set.
package kd.bos.algo;

import java.sql.Types;

public class DataType {
    public static final DataType LongType = new DataType("Long");
    public static final DataType IntegerType = new DataType("Integer");
    public static final DataType StringType = new DataType("String");
    public static final DataType BigDecimalType = new DataType("BigDecimal");
    public static final DataType BooleanType = new DataType("Boolean");
    public static final DataType TimestampType = new DataType("Timestamp");
    public static final DataType UnknownType = new DataType("Unknown");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    public static DataType of(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
                return LongType;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return IntegerType;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return BigDecimalType;
            case Types.BOOLEAN:
                return BooleanType;
            case Types.TIMESTAMP:
            case Types.DATE:
                return TimestampType;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.CLOB:
            case Types.NVARCHAR:
                return StringType;
            default:
                return UnknownType;
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
