/*
 * Checks that cloning a dimension-member permission record gives the copy a new id while keeping
 * its permission group and dimension count. The detail records are expected to be copied deeply,
 * so changing a copied detail leaves the source detail unchanged.
 */
package kd.epm.eb.common.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.sql.Timestamp;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;

class DimMembPermRecordTest {

    @Test
    void cloneGetsANewIdAndOwnDetails() {
        DimMembPermRecord record = new DimMembPermRecord(1L, 2L, "!EN!!!AC!", 3L, 4L, PermGroupEnum.DATA, 5L, new Timestamp(0));
        DimMembPermDetailRecord detail = new DimMembPermDetailRecord(1L, 10L, 100L, 0L, (byte) 1, 1, true, 0);
        record.getAllDetailRecords().put(1, new DimMembPermDetailRecord[]{detail});
        DimMembPermRecord copy = record.cloneObj();
        assertNotEquals(1L, copy.getId());
        assertEquals(PermGroupEnum.DATA, copy.getPermGrop());
        assertEquals(2, copy.getDimSize());
        DimMembPermDetailRecord copied = copy.getAllDetailRecords().get(1)[0];
        assertNotSame(detail, copied);
        // Setting 3 on the copy while the original still reads 1 proves that the detail was copied
        // and not shared between the two records.
        copied.setPermVal((byte) 3);
        assertEquals(1, detail.getPermVal());
        // A record built with no arguments is expected to start with an empty detail map rather
        // than null.
        assertEquals(Map.of(), new DimMembPermRecord().getAllDetailRecords());
    }
}
