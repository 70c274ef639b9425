/*
 * Exercises the dimension-relation DAO singleton against a host stub that is started and seeded
 * with model and relation rows before each test. One test reads the relations of model 1 by
 * business model, by model, by an id list and by id, and checks the entry rows and the dimension
 * and property names they join. The other test bumps the version of relation 800 and deletes it.
 * It then counts what is left in the member-relation and entry-view tables.
 */
package kd.epm.eb.common.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.stub.Host;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimRelDao;

class DimRelDaoTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        Host.seed("seed/relation.sql");
    }

    /**
     * Maps the rows to their id field in array order, so the list assertions below also check the
     * order in which the DAO returns rows.
     */
    private static List<Long> ids(DynamicObject[] objs) {
        return Arrays.stream(objs).map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void relationsOfAModelAndBusinessModel() {
        DimRelDao dao = DimRelDao.getInstance();
        assertEquals(List.of(800L), dao.getRelationIdByBizModel(1L, 300L));
        assertEquals(List.of(800L, 801L), dao.getRelationIdByModel(1L));
        assertEquals(List.of(800L), ids(dao.getRelation(1L, 300L, null)));
        // A business model of 0 together with the ids 800 and 801 is still expected to yield only
        // 800, the same result as the null id list on the next line.
        assertEquals(List.of(800L), ids(dao.getRelation(1L, 0L, List.of(800L, 801L))));
        assertEquals(List.of(800L), ids(dao.getRelation(1L, 0L, null)));
        assertEquals(List.of(800L), ids(dao.getNeedUpdateRelation(1L, null)));
        DynamicObject relation = dao.getRelationById(1L, 800L);
        assertEquals(2, relation.getDynamicObjectCollection("entryentity").size());
        // distinct keeps the first of each repeated dimension number, so the expected list checks
        // that Entity rows come before Account rows.
        assertEquals(List.of("Entity", "Account"), dao.getRelationDimension("800").stream()
                .map(o -> o.getString("entryentity.dimension.number")).distinct().collect(Collectors.toList()));
        assertEquals("区域", dao.getRelationDimension("800").stream().map(o -> o.getString("entryentity.dimproperty.name"))
                .filter(n -> n != null).findFirst().get());
    }

    @Test
    void versionAndDeletion() {
        DimRelDao dao = DimRelDao.getInstance();
        assertEquals(5L, dao.getVersion(1L, 800L));
        dao.updateVersion(1L, 800L);
        // Only a change is checked, not a particular new value, so any version other than 5
        // passes.
        assertNotEquals(5L, dao.getVersion(1L, 800L));
        dao.deleteRelation(800L);
        assertNull(dao.getRelationById(1L, 800L));
        // After relation 800 is deleted, exactly one member-relation row is expected to remain and
        // no entry-view rows at all.
        assertEquals(1, DB.query("select count(*) from t_eb_dimmemberrel", null).next().getInteger("count(*)"));
        assertEquals(0, DB.query("select count(*) from t_eb_dimrelentryview", null).next().getInteger("count(*)"));
    }
}
