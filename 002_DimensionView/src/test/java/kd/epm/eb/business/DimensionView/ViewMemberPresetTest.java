/*
 * Checks that ViewMemberPreset.presetData copies a dimension's members into a view, reading the
 * result back from the model cache of a host seeded with preset data.
 */
package kd.epm.eb.business.DimensionView;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Host;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;

class ViewMemberPresetTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/preset.sql");
        ModelCacheContext.removeAllModel();
    }

    @Test
    void presetCopiesTheTreeIntoTheView() {
        // Presets model "1" with the map 10 to 20. The checks then read view 20: E11 sits under E1
        // and then Entity, keeps its simple name and source, and Entity has three members there.
        ViewMemberPreset.presetData("1", Map.of(10L, 20L));
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        Member e11 = cache.getMember("Entity", 20L, "E11");
        assertEquals("E1", e11.getParentNumber());
        assertEquals(List.of("E1", "Entity"), cache.getParents(20L, e11, false).stream().map(Member::getNumber).toList());
        assertEquals("沪", e11.getSimpleName());
        assertEquals("3", e11.getSource());
        assertEquals(3, cache.getMembers(20L, "Entity").size());
    }
}
