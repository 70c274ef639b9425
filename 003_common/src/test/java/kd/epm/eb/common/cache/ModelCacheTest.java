/*
 * Tests the model cache built from seeded model 1. It covers member trees, ranges and siblings,
 * view-specific trees and names, reloading after a failed view query, an unknown model,
 * language-dependent dimension names, and member permissions. Every test starts from an emptied
 * cache, so its results come only from the seed.
 */
package kd.epm.eb.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;

class ModelCacheTest {

    /**
     * Without the reset, a cache built by an earlier test would be reused.
     */
    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        ModelCacheContext.removeAllModel();
    }

    private static List<String> numbers(List<Member> members) {
        return members.stream().map(Member::getNumber).collect(Collectors.toList());
    }

    @Test
    void membersOfTheDimensionTree() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        Member e1 = cache.getMember("Entity", 0L, "E1");
        assertEquals("华东", e1.getName());
        assertEquals(List.of("E11", "E12"), numbers(e1.getChildren()));
        // Parents come nearest first, up to the dimension's root: E1, then Entity.
        assertEquals(List.of("E1", "Entity"), numbers(cache.getParents(0L, cache.getMember("Entity", 0L, "E11"), false)));
        assertEquals(List.of("E2", "E1"), numbers(cache.getMember("Entity", 0L, "Entity", RangeEnum.DIRECTSUB_EXCLUDE.getIndex())));
        // This range of the root returns E2S, E11 and E12, but neither E1 nor E2.
        assertEquals(List.of("E2S", "E11", "E12"), numbers(cache.getMember("Entity", 0L, "Entity", RangeEnum.ALL_DETAIL.getIndex())));
        // E11 does not appear in its own sibling list here.
        assertEquals(List.of("E12"), numbers(cache.getBrother(0L, cache.getMember("Entity", 0L, "E11"), false)));
    }

    @Test
    void viewTreeFollowsTheViewRows() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        // In view 20, E11 sits directly under Entity and has a different name from the one it has
        // in the base tree (view 0).
        Member e11 = cache.getMember("Entity", 20L, "E11");
        assertEquals(List.of("Entity"), numbers(cache.getParents(20L, e11, false)));
        assertEquals("上海", e11.getName());
        // Business model 300 maps Entity to view 20; 301 has no view for it and gets 0.
        assertEquals(20L, cache.getViewByBusModelAndDimNumber(300L, "Entity"));
        assertEquals(0L, cache.getViewByBusModelAndDimNumber(301L, "Entity"));
        // Looking up through the business model picks its view, so E11 gets the view's parent
        // while E12 keeps E1.
        assertEquals("Entity", cache.getMemberByAnyView(300L, "Entity", "E11").getParentNumber());
        assertEquals("E1", cache.getMemberByAnyView(300L, "Entity", "E12").getParentNumber());
        assertEquals(List.of("Entity", "Account"), cache.getDimensionList(400L).stream().map(d -> d.getNumber()).collect(Collectors.toList()));
    }

    @Test
    void viewLoadedAgainAfterAFailedQuery() {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        // Hiding the view table makes the first load of view 20 throw.
        DB.update("alter table t_eb_viewmember rename to t_eb_viewmember_off", null);
        assertThrows(RuntimeException.class, () -> cache.getMember("Entity", 20L, "E11"));
        DB.update("alter table t_eb_viewmember_off rename to t_eb_viewmember", null);
        // The same cache object loads the view once the table is back, so the failed load was not
        // kept.
        assertEquals("上海", cache.getMember("Entity", 20L, "E11").getName());
    }

    @Test
    void unknownModelAndOtherLanguage() {
        KDBizException e = assertThrows(KDBizException.class, () -> ModelCacheContext.getOrCreate(99L));
        assertEquals("模型不存在，模型id为：99", e.getMessage());
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(1L);
        // The name follows the request's language at each call on the one cached model.
        RequestContext.get().setLang(Lang.en_US);
        assertEquals("Entity EN", cache.getDimension("Entity").getName());
        RequestContext.get().setLang(Lang.zh_CN);
        assertEquals("组织", cache.getDimension("Entity").getName());
    }

    @Test
    void memberPermissionsOfTheUser() {
        // Setting the last flag to true adds 103 and 104 to the readable members.
        assertEquals(List.of(101L, 103L, 104L), List.copyOf(DimMembPermHelper.getPermMembIds("Entity", 1L, 300L, 0L, DimMembPermType.READ, true)));
        assertEquals(List.of(101L), List.copyOf(DimMembPermHelper.getPermMembIds("Entity", 1L, 300L, 0L, DimMembPermType.READ, false)));
        assertEquals(List.of(102L), List.copyOf(DimMembPermHelper.getPermMembIds("Entity", 1L, 300L, 0L, DimMembPermType.WRITE, true)));
        // no records of the dimension: no restriction
        assertNull(DimMembPermHelper.getPermMembIds("Account", 1L, 300L, 0L, DimMembPermType.READ, true));
        // An unknown dimension number also yields null rather than an error.
        assertNull(DimMembPermHelper.getPermMembIds("Nope", 1L, 300L, 0L, DimMembPermType.READ, true));
    }
}
