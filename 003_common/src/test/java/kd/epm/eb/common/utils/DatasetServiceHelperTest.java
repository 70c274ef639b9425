/*
 * Checks the dataset service helper against the seeded models. It covers the dimensions of a
 * dataset with their names and default views, and datasets filtered by model kind, view, dimension
 * number and dataset id. It also covers a dataset built from its entity object and the accounts
 * listed for that dataset.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.model.Dimension;

class DatasetServiceHelperTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        ModelCacheContext.removeAllModel();
    }

    /**
     * Keeps the order the helper returns, because the expected lists are compared element by
     * element.
     */
    private static List<String> numbers(List<Dataset> datasets) {
        return datasets.stream().map(Dataset::getNumber).collect(Collectors.toList());
    }

    @Test
    void dimensionsOfADatasetWithNamesAndDefaultViews() {
        // Collectors.toMap throws on a repeated key, so each dimension number is expected to
        // appear only once in the dataset.
        Map<String, Dimension> dims = DatasetServiceHelper.getInstance().listDimensionByDatasetId(400L).stream()
                .collect(Collectors.toMap(Dimension::getNumber, d -> d));
        assertEquals(Set.of("Entity", "Account"), dims.keySet());
        assertEquals("组织", dims.get("Entity").getName());
        assertEquals(20L, dims.get("Entity").getViewId());
        // Account has no default view, so getViewId is expected to return null rather than 0.
        assertNull(dims.get("Account").getViewId());
        assertEquals(Set.of("Account"), DatasetServiceHelper.getRefDimNumber(401L));
        // Of the datasets of business model 300, only 400 is expected to pass the filter on
        // dimension 10.
        assertEquals(List.of(400L), DatasetServiceHelper.getDatasetByDimFilter(300L, Set.of(10L)));
    }

    @Test
    void datasetsOfAModelByKindDimensionAndView() {
        DynamicObject model = BusinessDataServiceHelper.loadSingle(1L, "epm_model");
        DynamicObject ebModel = BusinessDataServiceHelper.loadSingle(2L, "epm_model");
        // View 20 on model 2 gives EB1s; on model 1, view 0 gives both datasets while view 20
        // narrows the result to DS1.
        assertEquals(List.of("EB1s"), numbers(DatasetServiceHelper.getDatasets(ebModel, 20L)));
        assertEquals(List.of("DS1", "DS2"), numbers(DatasetServiceHelper.getDatasets(model, 0L)));
        assertEquals(List.of("DS1"), numbers(DatasetServiceHelper.getDatasets(model, 20L)));
        assertEquals(List.of("DS2"), numbers(DatasetServiceHelper.getDatasets(model, "Account", null, 401L)));
        assertEquals(List.of("DS1"), numbers(DatasetServiceHelper.getDatasets(model, "Entity")));
        // Version is expected in both datasets, while Account matches nothing by number alone, yet
        // the earlier call with dataset 401 returns DS2 for it.
        assertEquals(List.of("DS1", "DS2"), numbers(DatasetServiceHelper.getDatasets(model, "Version")));
        assertEquals(List.of(), numbers(DatasetServiceHelper.getDatasets(model, "Account")));
    }

    @Test
    void datasetOfAnEntityObject() {
        Dataset dataset = Dataset.of(BusinessDataServiceHelper.loadSingle(400L, "eb_dataset"));
        assertEquals("Data one", dataset.getName());
        assertEquals(List.of("Entity", "Account"), dataset.getDimensions());
        // The ids are sorted in descending order before the comparison, so the order in which the
        // helper lists accounts does not matter.
        assertEquals(List.of(201L, 200L), DatasetServiceHelper.getInstance().listAccountByDatasetId(List.of(400L)).stream()
                .map(m -> m.getId()).sorted((a, b) -> Long.compare(b, a)).collect(Collectors.toList()));
    }
}
