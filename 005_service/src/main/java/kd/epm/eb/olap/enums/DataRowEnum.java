package kd.epm.eb.olap.enums;

/**
 * The kind of a row of analysed data; DATA is the values read from the cube.
 */
public enum DataRowEnum {
    /**
     * The only constant; any other row kind fails valueOf.
     */
    DATA
}
