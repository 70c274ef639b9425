/*
 * Calls DimensionRelationController directly on the seeded model M01 and its relation schemes. The
 * model cache is cleared before each test so models are read from the fresh seed. queryRelation
 * lists the enabled schemes as name and number maps. queryMember returns the member numbers of one
 * dimension that the chosen schemes allow, given fixed members of other dimensions. Unknown
 * models, business models or schemes come back as result messages rather than exceptions.
 */
package kd.epm.eb.service.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.service.openapi.controller.DimensionRelationController;

class DimensionRelationTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        Host.seed("seed/relation.sql");
        // Clearing the model cache keeps models cached by an earlier test from answering.
        ModelCacheContext.removeAllModel();
    }

    @Test
    void enabledRelationSchemesOfAModel() {
        CustomApiResult<Object> result = new DimensionRelationController().queryRelation(Map.of("modelNumber", "M01"));
        // The results are compared as sets, so the order of schemes isn't checked.
        assertEquals(Set.of(Map.of("name", "Relation one", "number", "R1"), Map.of("name", "Relation two", "number", "R2")),
                Set.copyOf((List<?>) result.getData()));
        result = new DimensionRelationController().queryRelation(Map.of("modelNumber", "M09"));
        // An unknown model sets the status to false and puts its message in the result.
        assertFalse(result.isStatus());
        assertEquals("体系“M09”不存在。", result.getMessage());
    }

    @Test
    void membersTheChosenSchemesAllow() {
        DimensionRelationController controller = new DimensionRelationController();
        assertEquals(Set.of("P2"), controller.queryMember(Map.of("modelNumber", "M01", "busModelNumber", "BM1", "dimNumber", "Product",
                "relationNumbers", List.of("R1"), "members", Map.of("Entity", "E12"))).getData());
        // every relation on the dimension must allow the member
        assertEquals(Set.of("P1"), controller.queryMember(Map.of("modelNumber", "M01", "busModelNumber", "BM1", "dimNumber", "Product",
                "relationNumbers", List.of("R1", "R2"))).getData());
        // A fixed member that leaves no allowed combination gives an empty set, not an error.
        assertEquals(Set.of(), controller.queryMember(Map.of("modelNumber", "M01", "busModelNumber", "BM1", "dimNumber", "Entity",
                "relationNumbers", List.of("R1"), "members", Map.of("Product", "P9"))).getData());
        // a dimension no relation holds: every member of the dimension in the business model
        assertEquals(Set.of("Account", "A1"), controller.queryMember(Map.of("modelNumber", "M01", "busModelNumber", "BM1",
                "dimNumber", "Account", "relationNumbers", List.of("R1"))).getData());
        assertEquals("维度关系方案编码为空、不存在或者未启用。", controller.queryMember(Map.of("modelNumber", "M01", "busModelNumber", "BM1",
                "dimNumber", "Product", "relationNumbers", List.of("R3"))).getMessage());
        assertEquals("业务模型“BM9”不存在。", controller.queryMember(Map.of("modelNumber", "M01", "busModelNumber", "BM9",
                "dimNumber", "Product")).getMessage());
    }
}
