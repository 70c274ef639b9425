/*
 * Exercises the member open APIs on the seeded model M01 as user 1. It reads the outcome back from
 * the model cache of model 1 and from the entity and view-member tables. The request and member
 * helpers build the parameter maps the Impl classes take, while the Bgmd and Eb entity APIs take
 * their own nested maps. Batch calls report per-member errors keyed by number and go on with the
 * rest, in request order, so a later member can hang under one added or moved earlier in the same
 * call. An unknown dimension or currency, or missing members, instead throws for the whole
 * request.
 */
package kd.epm.eb.service.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.openapi.basedata.member.members.BgmdEntityMemberAddApi;
import kd.epm.eb.service.openapi.basedata.member.members.EbEntityMemberUpdateApi;
import kd.epm.eb.service.openapi.impl.MemberAddNewImpl;
import kd.epm.eb.service.openapi.impl.MemberDeleteImpl;
import kd.epm.eb.service.openapi.impl.MemberMoveImpl;
import kd.epm.eb.service.openapi.impl.MemberUpdateImpl;

/**
 * The member open APIs on model M01 (Entity > E1 > E11, E12; Entity > E2; view V1 holds Entity > E1
 * > E11). User 1 manages the model.
 */
class MemberApiTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        ModelCacheContext.removeAllModel();
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * This is the cache of model id 1, the one the M01 requests act on. It is cleared before each
     * test, so it reloads from the seed.
     */
    private static IModelCacheHelper cache() {
        return ModelCacheContext.getOrCreate(1L);
    }

    private static Map<String, Object> request(String view, Object members) {
        Map<String, Object> params = new HashMap<>();
        params.put("modelNumber", "M01");
        params.put("dimNumber", "Entity");
        params.put("viewNumber", view);
        params.put("members", members);
        return params;
    }

    private static Map<String, Object> member(String number, String parent) {
        Map<String, Object> member = new HashMap<>();
        member.put("number", number);
        // The name is the number plus the word name, so an updated member can be recognised: for
        // example, E1 becomes E1 name.
        member.put("name", number + " name");
        member.put("parent", parent);
        return member;
    }

    @Test
    void entityAddAndUpdateApis() {
        new BgmdEntityMemberAddApi().doCustomService(Map.of("modelNumber", "M01", "members",
                List.of(Map.of("number", "E13", "name", "苏州", "parentNumber", "E1",
                        "propertyValues", List.of(Map.of("property", Map.of("number", "Region"), "number", "East"))))));
        // View 0 reads the dimension outside any view. The 20 used below is the id of V1, as the
        // view-member insert shows.
        Member added = cache().getMember("Entity", 0L, "E13");
        assertEquals("Entity!E1!E13", added.getLongNumber());
        assertEquals("0", DB.query("select fisexchangerate from t_eb_structofentity where fid = ?", new Object[]{added.getId()}).next().getString(0));
        assertEquals("苏州", added.getName());
        // Looked up by dimension 10, view 0 and property value 901, E13 now sits beside E11 from
        // the seed.
        assertEquals(List.of("E11", "E13"), MemberPropCacheService.getOrCreate(1L).getMembersByPropValues(10L, 0L, 901L)
                .stream().map(Member::getNumber).sorted().collect(java.util.stream.Collectors.toList()));
        new EbEntityMemberUpdateApi().doCustomService(Map.of("modelNumber", "M01", "member", Map.of("number", "E13", "name", "无锡")));
        assertEquals("无锡", cache().getMember("Entity", 0L, "E13").getName());
        assertEquals("体系“NO”不存在。", new BgmdEntityMemberAddApi().doCustomService(Map.of("modelNumber", "NO")).getMessage());
    }

    @Test
    void addNewInAViewAndItsErrors() {
        DB.update("insert into t_eb_structofcurrency (fid, fnumber, fmodelid) values (261, 'USD', 1)", null);
        Map<String, Object> params = request("V1", new ArrayList<>(List.of(
                member("E13", "E1"), member("E131", "E13"), member("E11", null), member("E14", "E12"))));
        params.put("currencyNumber", "USD");
        Map<String, Object> result = MemberAddNewImpl.get(new LogStats("t")).addNew(params);
        // The success set is read as a list, so it is expected to keep the request order.
        assertEquals(List.of("E13", "E131"), new ArrayList<>((java.util.Set<?>) result.get("success")));
        assertEquals(Map.of("E11", "维度成员“E11”已存在。", "E14", "上级维度成员“E12”不存在。"), result.get("errors"));
        assertEquals("Entity!E1!E13!E131", cache().getMember("Entity", 20L, "E131").getLongNumber());
        Row e13 = DB.query("select fisleaf, faggoprt, fcurrency from t_eb_structofentity where fnumber = 'E13'", null).next();
        // E13 is not a leaf because E131 was added below it, and its currency is the id 261
        // inserted for USD.
        assertEquals(List.of("0", "+", 261L), List.of(e13.getString("fisleaf"), e13.getString("faggoprt"), e13.getLong("fcurrency")));
        params.put("currencyNumber", "EUR");
        // An unknown currency throws for the whole request instead of being listed per member.
        KDBizException e = assertThrows(KDBizException.class, () -> MemberAddNewImpl.get(new LogStats("t")).addNew(params));
        assertEquals("币种“EUR”不存在。", e.getMessage());
        e = assertThrows(KDBizException.class, () -> MemberAddNewImpl.get(new LogStats("t"))
                .addNew(Map.of("modelNumber", "M01", "dimNumber", "Version", "viewNumber", "", "members", List.of(), "currencyNumber", "")));
        assertEquals("维度“Version”不存在。", e.getMessage());
        e = assertThrows(KDBizException.class, () -> MemberAddNewImpl.get(new LogStats("t")).addNew(Map.of("modelNumber", "M01", "dimNumber", "Entity")));
        assertEquals("参数“members”不能为空。", e.getMessage());
    }

    @Test
    void aRefusedMemberIsLeftAsItWas() {
        DB.update("insert into t_eb_dataset (fid, fnumber, fmodel) values (401, 'DS2', 1)", null);
        DB.update("insert into t_eb_structofaccount (fid, fnumber, flongnumber, fparentid, flevel, fmodelid, fdimensionid, fdataset)"
                + " values (203, 'B1', 'Account!B1', 200, 2, 1, 11, 401)", null);
        // B11 goes under B1, which belongs to dataset DS2, while A1 is reported missing when
        // adding to DS2.
        Map<String, Object> params = request("", List.of(member("B11", "B1"), member("A11", "A1")));
        params.put("dimNumber", "Account");
        params.put("datasetNumber", "DS2");
        assertEquals(Map.of("A11", "上级维度成员“A1”不存在。"), MemberAddNewImpl.get(new LogStats("t")).addNew(params).get("errors"));
        Map<String, Object> e13 = member("E13", "E1");
        // Property values go in as prop.<property>.number keys, and West is not a value of Region.
        e13.put("prop.Region.number", "West");
        Map<String, Object> e12 = member("E12", "E2");
        e12.put("prop.Region.number", "West");
        assertEquals(Map.of("E13", "属性“Region”的值“West”不存在。"),
                MemberAddNewImpl.get(new LogStats("t")).addNew(request("", List.of(e13))).get("errors"));
        // E12 carries the same unknown value, so its whole update is refused: it keeps its seeded
        // parent and name.
        MemberUpdateImpl.get(new LogStats("t")).update(request("", List.of(e12)));
        assertNull(cache().getMember("Entity", 0L, "E13"));
        assertEquals("Entity!E1!E12", cache().getMember("Entity", 0L, "E12").getLongNumber());
        assertEquals("杭州", cache().getMember("Entity", 0L, "E12").getName());
    }

    @Test
    void updateMovesTheMemberWithThoseBelowIt() {
        // Members run in order. After E1 moves under E2, E11 is below E2, so E2 can't move under
        // E11.
        Map<String, Object> result = MemberUpdateImpl.get(new LogStats("t")).update(request("", List.of(member("E1", "E2"), member("E2", "E11"))));
        assertEquals(Map.of("E2", "维度成员“E2”不能移到它自己或它的下级成员下。"), result.get("errors"));
        assertEquals("Entity!E2!E1!E11", cache().getMember("Entity", 0L, "E11").getLongNumber());
        // Level 4 counts Entity, E2, E1 and E12, with the root at level 1.
        assertEquals(4, cache().getMember("Entity", 0L, "E12").getLevel());
        assertEquals("E1 name", cache().getMember("Entity", 0L, "E1").getName());
        // E2 keeps its seeded name because its update was refused along with the move.
        assertEquals("华南", cache().getMember("Entity", 0L, "E2").getName());
        assertEquals("0", DB.query("select fisleaf from t_eb_structofentity where fnumber = 'E2'", null).next().getString("fisleaf"));
    }

    @Test
    void deleteAndMoveRunTheMemberActions() {
        // in view V1, E12 is the only member below E11
        DB.update("insert into t_eb_viewmember (fid, fmemberid, fnumber, flongnumber, flevel, fparentid, fdseq, fmodelid, fdimensionid, fviewid)"
                + " values (123, 104, 'E12', 'Entity!E1!E11!E12', 4, 122, 1, 1, 10, 20)", null);
        // The view member is marked non-leaf to match the child just inserted. The check after the
        // delete sees it flip back to 1.
        DB.update("update t_eb_viewmember set fisleaf = '0' where fid = 122", null);
        // The leading space of E1 is trimmed, as its error is keyed by E1.
        Map<String, Object> result = MemberDeleteImpl.get(new LogStats("t")).delete(request("", new ArrayList<>(List.of("E12", " E1", "E9"))));
        assertEquals(List.of("E12"), new ArrayList<>((java.util.Set<?>) result.get("success")));
        // E1 still has E11 below it after E12 is gone.
        assertEquals("维度成员“E1”有下级成员，不能删除。", ((Map<?, ?>) result.get("errors")).get("E1"));
        assertEquals("维度成员不存在。", ((Map<?, ?>) result.get("errors")).get("E9"));
        assertNull(cache().getMember("Entity", 0L, "E12"));
        assertEquals("1", DB.query("select fisleaf from t_eb_viewmember where fid = 122", null).next().getString("fisleaf"));
        result = MemberMoveImpl.get(new LogStats("t")).move(request("V1", List.of(Map.of("number", "E11", "parent", "Entity"),
                Map.of("number", "E1", "parent", "E11"), Map.of("number", "E11", "parent", "E1"))));
        assertEquals("Entity!E11!E1", cache().getMember("Entity", 20L, "E1").getLongNumber());
        // Moves in V1 leave the dimension's own tree as seeded.
        assertEquals("Entity!E1!E11", cache().getMember("Entity", 0L, "E11").getLongNumber());
        assertTrue(((String) ((Map<?, ?>) result.get("errors")).get("E11")).endsWith("维度成员“E11”不能移到它自己或它的下级成员下。"));
        // User 2 lacks the delete permission that user 1 has as model manager.
        RequestContext.get().setCurrUserId(2L);
        result = MemberDeleteImpl.get(new LogStats("t")).delete(request("", new ArrayList<>(List.of("E11"))));
        assertEquals(Map.of("E11", "没有维度成员“E11”的“delete”权限。"), result.get("errors"));
    }
}
