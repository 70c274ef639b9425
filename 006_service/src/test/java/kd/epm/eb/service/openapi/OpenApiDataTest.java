/*
 * Reads cube values and control records of the seeded models through ShrekQueryImpl and the
 * control-record, balance and olap APIs. Tests run as user 1 unless they switch to user 2. The
 * query helper pairs each dimension with its member list in call order and turns each returned row
 * into a space-joined string, so whole results compare as sets. The data helper wraps a JSON text
 * under the data key that the record and balance APIs read. Amounts are compared with compareTo so
 * their scale doesn't matter. Permission tests insert their own rows into t_eb_dimmembperm and
 * t_eb_dimmembpermentry.
 */
package kd.epm.eb.service.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.openapi.data.ShrekQueryImpl;

/**
 * The open APIs that read control records and the cube of model M01 (seed olap.sql: E11 100, E12 50,
 * E2 7; control records on E11 and E2), and the cube of EB model M05 (ebcube.sql).
 */
class OpenApiDataTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        Host.seed("seed/olap.sql");
        Host.seed("seed/ebcube.sql");
        ModelCacheContext.removeAllModel();
        RequestContext.get().setCurrUserId(1L);
    }

    private static Map<String, Object> data(String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", json);
        return params;
    }

    /**
     * The rows of a cube query of the members of each dimension given in turn, as text, the header row first.
     */
    private static List<String> query(String model, String dataset, Object... dimMembers) {
        Map<Object, Object> members = new LinkedHashMap<>();
        // Arguments alternate dimension and members, so an even count is expected. The
        // LinkedHashMap keeps them in the order given.
        for (int i = 0; i < dimMembers.length; i += 2) {
            members.put(dimMembers[i], dimMembers[i + 1]);
        }
        List<Object[]> rows = ShrekQueryImpl.get(new LogStats("t"))
                .query(Map.of("modelNumber", model, "datasetNumber", dataset, "shrekQueryData", members));
        // BigDecimal values lose trailing zeros and print without an exponent, so 150.00 becomes
        // 150. Other values go through String.valueOf.
        return rows.stream().map(r -> Arrays.stream(r).map(v -> v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros()
                .toPlainString() : String.valueOf(v)).collect(Collectors.joining(" "))).collect(Collectors.toList());
    }

    @Test
    void cubeQueryOfADataset() {
        List<String> rows = query("M01", "DS1", "Entity", List.of("E1", "E2"), "Account", List.of("A1"));
        assertEquals("Entity Account", rows.get(0));
        // Each row holds the value first, then its members: E1 sums E11's 100 and E12's 50 to 150.
        assertEquals(Set.of("150 E1 A1", "7 E2 A1"), Set.copyOf(rows.subList(1, rows.size())));
        assertEquals("数据集“DS9”不存在。", assertThrows(KDBizException.class, () -> query("M01", "DS9", "Entity", List.of()))
                .getMessage());
        assertEquals("维度“Region”不存在。", assertThrows(KDBizException.class, () -> query("M01", "DS1", "Region", List.of()))
                .getMessage());
    }

    @Test
    void aDimensionWithoutMembersIsReadOnItsMembers() {
        // dataset: Entity on the members of the business model's view group (Entity > E1 > E11), Account on the dataset's
        List<String> rows = query("M01", "DS1", "Entity", List.of(), "Account", List.of());
        // The Entity root sums E11's 100, E12's 50 and E2's 7 to 157, and E1 gives 150. The
        // Account root and A1 show the same values.
        assertEquals(Set.of("157 Entity Account", "157 Entity A1", "150 E1 Account", "150 E1 A1", "100 E11 Account", "100 E11 A1"),
                Set.copyOf(rows.subList(1, rows.size())));
        // EB model: its own cube, a dimension without members grouped by the members of its cells
        rows = query("M05", "DS5", "Entity", List.of(), "Account", List.of("A1"));
        assertEquals("Entity Account", rows.get(0));
        assertEquals(Set.of("10 E1 A1", "20 E2 A1"), Set.copyOf(rows.subList(1, rows.size())));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(ApiResult result) {
        // The cast is unchecked: these APIs return a list of maps as their data.
        return (List<Map<String, Object>>) result.getData();
    }

    @Test
    void controlRecordsOfAMemberAndThoseBelow() {
        ApiResult result = new BgControlRecordApi().doCustomService(data("{\"model\":\"M01\",\"dataSetNumber\":\"DS1\",\"Entity\":\"E1\"}"));
        // Only the record on E11 lies below E1, so the one on E2 is left out.
        assertEquals(1, rows(result).size());
        assertEquals("EXP-001", rows(result).get(0).get("billno"));
        assertEquals("User two", rows(result).get(0).get("creator"));
        // The member comes back as a number and name map, while the balance API returns Member
        // objects.
        assertEquals(Map.of("number", "E11", "name", "上海"), rows(result).get(0).get("Entity"));
        assertEquals("维度“Entity”的成员“E9”不存在。", new BgControlRecordApi()
                .doCustomService(data("{\"model\":\"M01\",\"Entity\":[\"E9\"]}")).getMessage());
        assertEquals("查询体系为空,请检查。", new BgControlRecordApi().doCustomService(data("{\"model\":\"NO\"}")).getMessage());
        // An empty parameter map gives a message, not an exception.
        assertEquals("查询失败,参数为空。", new BgControlRecordApi().doCustomService(new HashMap<>()).getMessage());
    }

    @Test
    void balanceOfAParentMemberWithMemberObjects() {
        ApiResult result = new BudgetMemberBalanceApi().doCustomService(data("{\"model\":\"M01\",\"dataSetNumber\":\"DS1\",\"Entity\":\"E1\"}"));
        assertEquals(1, rows(result).size());
        // compareTo ignores scale, so 150 matches 150.00.
        assertEquals(0, new BigDecimal("150").compareTo((BigDecimal) rows(result).get(0).get("amount")));
        assertEquals("E1", ((Member) rows(result).get(0).get("Entity")).getNumber());
        // the dataset found from the account asked for; an unknown member is left out when checked
        result = new BudgetMemberBalanceApi().doCustomService(data("{\"model\":\"M01\",\"Account\":\"A1\",\"checkMember\":true,"
                + "\"Entity\":[\"E2\",\"E9\"]}"));
        // E2's 7 is the only amount left in the first row.
        assertEquals(0, new BigDecimal("7").compareTo((BigDecimal) rows(result).get(0).get("amount")));
        assertEquals("缺少业务管控范围。", new BudgetMemberBalanceApi().doCustomService(data("{\"model\":\"M01\",\"dataSetNumber\":\"DS9\"}")).getMessage());
        assertEquals("查询业务模型失败，请检查。", new BudgetMemberBalanceApi().doCustomService(data("{\"model\":\"M01\"}")).getMessage());
    }

    @Test
    void aPowerFlagInTheRequestGrantsNoReadPermission() {
        RequestContext.get().setCurrUserId(2L);
        // One entry, member 101 with value 1, is the only read grant user 2 gets.
        DB.update("insert into t_eb_dimmembperm (fid, fmodelid, fdimension, fuserid, fbizmodelid, fpermgroup) values (1, 1, '!EN!', 2, 300, 'D')", null);
        DB.update("insert into t_eb_dimmembpermentry (fentryid, fid, fmemberid, fpermval, fismember) values (2, 1, 101, 1, '1')", null);
        ApiResult result = new BudgetMemberBalanceApi().doCustomService(data("{\"model\":\"M01\",\"dataSetNumber\":\"DS1\","
                + "\"Entity\":[\"E1\",\"E2\"],\"power\":true}"));
        assertEquals(List.of("E1"), rows(result).stream().map(r -> ((Member) r.get("Entity")).getNumber()).collect(Collectors.toList()));
    }

    @Test
    void olapValuesFollowTheReadPermissionOfTheUser() {
        RequestContext.get().setCurrUserId(2L);
        Map<String, Object> params = new HashMap<>(Map.of("model", "M01", "dataSetNumber", "DS1", "Entity", List.of("E1", "E2")));
        ApiResult result = new BudgetMemberOlapNewApi().doCustomService(params);
        // no permission records: every member, the custom dimension too
        assertEquals(List.of("E1", "E2"), rows(result).stream().map(r -> ((Map<?, ?>) r.get("Entity")).get("number")).sorted()
                .collect(Collectors.toList()));
        // Product members come back as name and number maps, as Entity members do.
        assertEquals(Map.of("name", "产品一", "number", "P1"), rows(result).get(0).get("Product"));
        DB.update("insert into t_eb_dimmembperm (fid, fmodelid, fdimension, fuserid, fbizmodelid, fpermgroup) values (1, 1, '!EN!', 2, 300, 'D')", null);
        DB.update("insert into t_eb_dimmembpermentry (fentryid, fid, fmemberid, fpermval, fismember) values (2, 1, 101, 1, '1')", null);
        params = new HashMap<>(Map.of("model", "M01", "dataSetNumber", "DS1", "Entity", List.of("E1", "E2")));
        result = new BudgetMemberOlapNewApi().doCustomService(params);
        assertEquals(1, rows(result).size());
        // With the permission entry, only one row remains, carrying E1's amount of 150.
        assertEquals(0, new BigDecimal("150").compareTo((BigDecimal) rows(result).get(0).get("amount")));
        result = new BudgetMemberOlapNewApi().doCustomService(new HashMap<>(Map.of("model", "M01", "dataSetNumber", "DS1", "Entity", "E9")));
        // A single unknown member, given as a string rather than a list, returns a message with an
        // empty list as data.
        assertEquals("查询“Entity”的成员失败，请检查。", result.getMessage());
        assertEquals(List.of(), result.getData());
        result = new BudgetMemberOlapNewApi().doCustomService(new HashMap<>(Map.of("model", "NO")));
        assertEquals("查询体系为空,请检查。", result.getMessage());
        // An unknown model, by contrast, leaves the data null.
        assertNull(result.getData());
        // An unknown dataset is checked only through the success flag, which is false.
        assertFalse(new BudgetMemberOlapNewApi().doCustomService(new HashMap<>(Map.of("model", "M01", "dataSetNumber", "DS9"))).getSuccess());
    }
}
