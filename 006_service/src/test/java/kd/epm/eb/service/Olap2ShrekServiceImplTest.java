/*
 * Moves cell data from relational cubes into OLAP cubes and points the models at a data source,
 * then checks the written cubes, cells and model rows. The model cache is emptied before each test
 * so that models are read again from the seed.
 */
package kd.epm.eb.service;

import static kd.epm.eb.service.PermissionUpgradeTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.service.olap.Olap2ShrekServiceImpl;

/**
 * The cells of the relational cubes move to the OLAP server's cubes, and the models to the data source.
 */
class Olap2ShrekServiceImplTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/olap2shrek.sql");
        ModelCacheContext.removeAllModel();
    }

    @Test
    void cellsOfKnownMembersMoveToTheDatasetCube() {
        // Model id 0 moves both seeded models, and data source 5000 becomes their data source.
        new Olap2ShrekServiceImpl().updateData(0L, null, 5000L);
        assertEquals(List.of("M03|DS3|Entity,Account,Product", "M04|M04|Entity"), rows("select * from olap_cube order by fmodel"));
        // Each cell keeps either a number or a text; only cells whose members are known appear.
        assertEquals(List.of("E1|A1|P1|120.5000000000|null", "E1|A2|P1|null|note", "E2|A1|P1|30.0000000000|null"),
                rows("select fkey, fvalue, ftext from olap_cell order by fkey"));
        // Both models end with a version other than 0.
        assertEquals(List.of("BGMD model|5000|false", "EB model|5000|false"), rows("select fname, fdatasource, fversion = 0 from t_eb_model order by fid"));
    }

    @Test
    void theDataSourceMustBeGivenAndExist() {
        // A data source id of 0 counts as not given.
        assertEquals("model datasourceId is null.",
                assertThrows(KDBizException.class, () -> new Olap2ShrekServiceImpl().updateData(3L, null, 0L)).getMessage());
        assertEquals("datasource is not exist.",
                assertThrows(KDBizException.class, () -> new Olap2ShrekServiceImpl().updateData(3L, null, 5001L)).getMessage());
        // A rejected call writes no cubes.
        assertEquals(List.of("0"), rows("select count(*) from olap_cube"));
    }
}
