/*
 * Checks the lock answers of the checker built for model 1 and business model 300 against seeded
 * model and OLAP data. It covers single cells, cells together with their case, whole scopes, and
 * the empty checker of business model 301.
 */
package kd.epm.eb.common.bgmddatalock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Host;
import kd.epm.eb.common.bgmddatalock.v2.DataLockChecker;
import kd.epm.eb.common.cache.ModelCacheContext;

class DataLockCheckerTest {

    /**
     * Clearing every cached model makes each test build its caches from the fresh seed.
     */
    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        Host.seed("seed/olap.sql");
        ModelCacheContext.removeAllModel();
    }

    /**
     * Every dimension except Entity is fixed, so each assertion turns on the entity alone.
     */
    private static Map<String, String> cell(String entity) {
        return Map.of("BudgetPeriod", "P1", "Version", "V1", "DataType", "Budget", "AuditTrail", "EntityInput", "Entity", entity);
    }

    @Test
    void lockedCellsOfTheCaseRules() {
        DataLockChecker checker = DataLockChecker.initByBizModel(1L, 300L);
        assertTrue(checker.isDataLock(cell("E11")));
        assertFalse(checker.isDataLock(cell("E2")));
        // The pair holds the lock result and a case id: 600 for E12, and 0 when the cell is not
        // locked.
        assertEquals(Pair.of(true, 600L), checker.isDataLockWithCase(cell("E12")));
        assertEquals(Pair.of(false, 0L), checker.isDataLockWithCase(cell("E2")));
        assertTrue(checker.isDataLockScope(Map.of("BudgetPeriod", Set.of("P1", "P2"), "Version", Set.of("V1"),
                "DataType", Set.of("Budget"), "AuditTrail", Set.of("EntityInput"), "Entity", Set.of("E2", "E12"))));
        // An empty entity set yields false, while the scope above, which includes E12, yields
        // true.
        assertFalse(checker.isDataLockScope(Map.of("BudgetPeriod", Set.of("P1"), "Version", Set.of("V1"),
                "DataType", Set.of("Budget"), "AuditTrail", Set.of("EntityInput"), "Entity", Set.of())));
        assertTrue(DataLockChecker.initByBizModel(1L, 301L).isEmpty());
    }
}
