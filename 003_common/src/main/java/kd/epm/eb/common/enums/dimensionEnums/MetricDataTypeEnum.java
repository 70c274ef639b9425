package kd.epm.eb.common.enums.dimensionEnums;

/**
 * The kind of value a metric member holds (its datatype).
 */
public enum MetricDataTypeEnum {
    CURRENCY("1"), NONMONETARY("2"), TEXT("3"), DATE("4");

    private final String index;

    MetricDataTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    /**
     * Whether values of the datatype are numbers: currency amounts and other quantities.
     */
    public static boolean isNumber(String index) {
        // Text, date, an unknown index or null all give false.
        return CURRENCY.index.equals(index) || NONMONETARY.index.equals(index);
    }
}
