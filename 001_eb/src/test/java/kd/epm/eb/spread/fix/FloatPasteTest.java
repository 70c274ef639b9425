/*
 * Checks two parts of the float-paste code. First, that a FloatPasteInfo survives a Jackson
 * write-and-read, together with its dimension properties and default properties. Second, that the
 * default IFloatPasteControl picks members out of a candidate set. The two round-trip tests need
 * no host. The third test starts the stub host and seeds report data before it reads members of
 * model 1.
 */
package kd.epm.eb.spread.fix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Triple;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.stub.Host;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dimension.property.PropertyMemObj;
import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.spread.command.floatpaste.FloatPasteControl;
import kd.epm.eb.spread.command.floatpaste.IFloatPasteControl;

class FloatPasteTest {

    @Test
    void pasteInfoRoundTripsThroughJackson() throws Exception {
        FloatPasteInfo info = new FloatPasteInfo("B3", "P9?", FloatPasteInfo.CHECKRESULT_MULTI_SAMENAME,
                FloatPasteInfo.DEAL_ADDNEW, "Product", "P9", null, 20L);
        info.setAreaIndex("1");
        info.setQuickAddNew(true);
        PropertyObj colour = new PropertyObj(7L, "颜色", "colour");
        colour.getPropertyValueEntries().add(new PropertyMemObj(71L, "红", "red", 20));
        info.getDimPropertys().add(colour);
        ObjectMapper mapper = new ObjectMapper();
        // Writes the object to a JSON string and reads it into a new object, so each assertion
        // below checks only what Jackson can rebuild.
        FloatPasteInfo back = mapper.readValue(mapper.writeValueAsString(info), FloatPasteInfo.class);
        assertEquals("B3", back.getPosition());
        assertEquals(FloatPasteInfo.DEAL_ADDNEW, back.getDeal());
        assertEquals("P9", back.getNumber());
        // After the round trip, name and parent number are empty strings and the selected id is 0,
        // so code reading them back must not test them for null.
        assertEquals("", back.getName());
        assertEquals("", back.getParentNumber());
        assertEquals(20L, back.getViewId());
        assertEquals(0L, back.getSelectedId());
        assertTrue(back.isQuickAddNew());
        PropertyMemObj red = back.getDimPropertys().get(0).getPropertyValueEntries().get(0);
        assertEquals("red", red.getNumber());
        // The entry was built with scope 20 but reads back as 10, so the scope passed to
        // PropertyMemObj is not the value that survives serialization.
        assertEquals(10, red.getScope());
    }

    @Test
    void nullIdsAndDefaultPropsSurviveTheRoundTrip() throws Exception {
        // Same shape as the test above, but the view id and both property ids are null, and one
        // default-property map is added.
        FloatPasteInfo info = new FloatPasteInfo("B3", "P9?", FloatPasteInfo.CHECKRESULT_NO_SAMENAME,
                FloatPasteInfo.DEAL_ADDNEW, "Product", "P9", null, null);
        PropertyObj colour = new PropertyObj(null, "颜色", "colour");
        colour.getPropertyValueEntries().add(new PropertyMemObj(null, "红", "red", 10));
        info.getDimPropertys().add(colour);
        info.getDefaultProp().put("Status", Map.of("status", "1"));
        ObjectMapper mapper = new ObjectMapper();
        FloatPasteInfo back = mapper.readValue(mapper.writeValueAsString(info), FloatPasteInfo.class);
        // A null view id and null property ids stay null after the round trip, unlike the selected
        // id above.
        assertNull(back.getViewId());
        assertNull(back.getDimPropertys().get(0).getId());
        assertNull(back.getDimPropertys().get(0).getPropertyValueEntries().get(0).getId());
        // The maps are compared by equality, so the nested status map must come back with the same
        // key and value.
        assertEquals(info.getDefaultProp(), back.getDefaultProp());
    }

    @Test
    void defaultControlMatchesTheLatestCreatedMember() {
        // Starts the stub host, loads the report seed and drops cached models, so that
        // getOrCreate(1L) reads model 1 from the seeded rows.
        Host.start();
        Host.seed("seed/report.sql");
        ModelCacheContext.removeAllModel();
        IFloatPasteControl control = IFloatPasteControl.getControl();
        // Called with no arguments, getControl gives the plain FloatPasteControl.
        assertInstanceOf(FloatPasteControl.class, control);
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        Member p1 = cache.getMember("Product", 0L, "P1");
        Member p2 = cache.getMember("Product", 0L, "P2");
        // With one candidate, the middle slot holds it and the flag is false. With P1 and P2, only
        // the right slot is filled, with P2. An empty set gives true and two nulls.
        assertEquals(Triple.of(false, p1, null), control.getMatchMember(Set.of(p1)));
        assertEquals(Triple.of(false, null, p2), control.getMatchMember(Set.of(p1, p2)));
        assertEquals(Triple.of(true, null, null), control.getMatchMember(Set.of()));
    }
}
