/*
 * Tests report-filling utilities against seeded data: whether a cell's dimension members match a
 * fact row, how member keys are built when the currency member is a virtual one, and that cell
 * data survives Java serialisation and writes its value as JSON.
 */
package kd.epm.eb.ebSpread.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Host;
import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.ebSpread.domain.Cell;
import kd.epm.eb.ebSpread.model.CellData;
import kd.epm.eb.ebSpread.model.DimMember;
import kd.epm.eb.ebSpread.model.Dimension;
import kd.epm.eb.ebSpread.model.dao.Row;

class FillDataUtilsTest {

    /**
     * Runs before each test; the currencies asserted below depend on what the seed script puts in
     * place.
     */
    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/report.sql");
    }

    @Test
    void cellMembersMatchFactRowsAndVirtualCurrencies() {
        Dimension entity = new Dimension("组织", "Entity", "EN");
        Dimension currency = new Dimension("币种", "Currency", "CU");
        Cell cell = new Cell();
        cell.setMemberToUserObject(Arrays.asList(new DimMember("华东", "E1", "", entity), new DimMember("", "PC", "", currency)));
        // The cell holds entity E1 and currency member PC, so a row matches only with both; a row
        // with EC, or with no currency column, does not.
        assertTrue(FillDataUtils.matched(cell, new Row(Map.of("fentity", "E1", "fcurrency", "PC"))));
        assertFalse(FillDataUtils.matched(cell, new Row(Map.of("fentity", "E1", "fcurrency", "EC"))));
        assertFalse(FillDataUtils.matched(cell, new Row(Map.of("fentity", "E1"))));

        // E1's own currency is CNY (EC), its parent's USD (PC)
        List<DimMember> virtual = FillDataUtils.getVirtualCurr(101L);
        // With the virtual currencies of entity 101, PC becomes the parent's currency, giving E1
        // followed by USD; without them the member numbers are joined as they stand, giving E1PC.
        assertEquals("E1USD", FillDataUtils.combineMemberKey(cell, virtual));
        assertEquals("E1PC", FillDataUtils.combineMemberKey(cell));
        cell.setMemberToUserObject(Arrays.asList(new DimMember("", "EC", "", currency)));
        // With only EC set, the key is the entity's own currency alone.
        assertEquals("CNY", FillDataUtils.combineMemberKey(cell, virtual));
        // the root entity has no parent: its own currency stands for both
        assertEquals("USDUSD", FillDataUtils.getVirtualCurr(100L).get(0).getNumber() + FillDataUtils.getVirtualCurr(100L).get(1).getNumber());
    }

    @Test
    void cellDataSerialisesItsValue() throws Exception {
        CellData data = new CellData();
        data.setData(new Variant(12.5));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(data);
        }
        CellData back = (CellData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The value comes back after a write and read through object streams, and toJSon gives
        // just the value field, without surrounding braces.
        assertEquals(12.5, back.getData().getValue());
        assertEquals("\"value\":12.5", back.toJSon());
    }
}
