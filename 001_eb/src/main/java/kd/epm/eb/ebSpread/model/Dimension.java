package kd.epm.eb.ebSpread.model;

import java.io.Serializable;

/**
 * A dimension of the spreadsheet model; its unique code finds its column in the fact table.
 */
public class Dimension implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String number;
    private final String uqCode;

    public Dimension(String name, String number, String uqCode) {
        this.name = name;
        this.number = number;
        this.uqCode = uqCode;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Looked up with "=" against the dimension's short number in DimTableDef.searchByCode; an
     * unknown code finds no definition.
     */
    public String getUqCode() {
        return uqCode;
    }
}
