/*
 * Takes a cube through its life cycle with the Shrek OLAP helper for dataset 400 of model 1. The
 * test checks that the cube is absent, creates it with the budget config, and writes three cells
 * through a save session. It then queries the cells back at leaf level and rolled up to the parent
 * entity E1.
 */
package kd.epm.eb.common.shrek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.shrek.controller.IShrekSave;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.utils.LogStats;

class ShrekOlapServiceHelperTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        ModelCacheContext.removeAllModel();
    }

    /**
     * Each key's toString gives the measure value first and then the members in the query's
     * dimension order, which is the form the expected strings compare against.
     */
    private static List<String> rows(List<MembersKey> keys) {
        return keys.stream().map(MembersKey::toString).collect(Collectors.toList());
    }

    @Test
    void savedCellsAreReadBackAndRolledUp() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        Dataset dataset = new Dataset(400L, "DS1");
        assertFalse(ShrekOlapServiceHelper.existCube(cache.getModelobj(), dataset));
        ShrekOlapServiceHelper.createCube(cache.getModelobj(), dataset, cache, ShrekConfigServiceHelper.getBgMDConfig());
        assertTrue(ShrekOlapServiceHelper.getAllMembers(cache.getModelobj(), dataset, "Entity").containsAll(Set.of("Entity", "E1", "E11")));
        String[] dims = {"Account", "Entity"};
        // The queries below run only after the save session has been closed at the end of this
        // try-with-resources block.
        try (IShrekSave save = ShrekOlapServiceHelper.saveData(cache.getModelobj(), dataset, dims, ShrekIdCodeUtils.getDefaultIdCodes(new LogStats("t")))) {
            save.add(new String[]{"A1", "E11"}, new BigDecimal("10"));
            save.add(new String[]{"A1", "E12"}, new BigDecimal("5"));
            // A text value on A2 is written in the same session; the A1 filter in the queries
            // keeps it out of their results.
            save.add(new String[]{"A2", "E11"}, "note");
        }
        SelectCommandInfo query = new SelectCommandInfo();
        query.addMeasures(ShrekIdCodeUtils.MONEY);
        query.addDims("Entity", "Account");
        query.addFilter("Account", new String[]{"A1"});
        // Money values come back with ten decimal places, and the rows arrive in the order E11
        // then E12, each with the measure first and then Entity and Account as added.
        assertEquals(List.of("[10.0000000000, E11, A1]", "[5.0000000000, E12, A1]"),
                rows(ShrekOlapServiceHelper.queryData(cache.getModelobj(), dataset, query)));
        SelectCommandInfo parent = new SelectCommandInfo();
        parent.addMeasures(ShrekIdCodeUtils.MONEY);
        parent.addDims("Entity");
        parent.addFilter("Entity", new String[]{"E1"});
        parent.addFilter("Account", new String[]{"A1"});
        // Filtering Entity to the parent E1, with only Entity as a dimension, returns one
        // rolled-up row: 10 from E11 plus 5 from E12 gives 15.
        assertEquals(List.of("[15.0000000000, E1]"), rows(ShrekOlapServiceHelper.queryData(cache.getModelobj(), dataset, parent)));
    }
}
