package kd.epm.eb.ebSpread.model.schema;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Where a dimension is kept in the fact table: the column "f" + the dimension's mapped field.
 */
public class DimTableDef {

    private final String tblColName;

    private DimTableDef(String tblColName) {
        this.tblColName = tblColName;
    }

    /**
     * The definition of the dimension with that unique code (its short number); null if none.
     */
    public static DimTableDef searchByCode(String uqCode) {
        // The lookup is by short number alone, and only the mapped field is read.
        DynamicObject dim = QueryServiceHelper.queryOne("eb_dimension", "fieldmapped",
                new QFilter("shortnumber", "=", uqCode).toArray());
        // For example, a mapped field "dim3" gives the column "fdim3". No match gives null, not an
        // exception.
        return dim == null ? null : new DimTableDef("f" + dim.getString("fieldmapped"));
    }

    public String getTblColName() {
        return tblColName;
    }
}
