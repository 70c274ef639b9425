/*
 * Checks three permission services against seeded model M01. The first is queryMemberPerm, reached
 * through DispatchServiceHelper with a dimension number and a permission type. The second is
 * queryModelPerm of EpbsBizMsServiceImpl, which lists the models a user may use for a form's
 * permission item. The third is the batch import of manager permissions (group M) through
 * ManagerPermBatchServiceImpl. Every test starts from a fresh seed with user 1 as current user.
 * The import tests call parseObj, baseParamsCheck and doBatchSaveDataPerm in that order, then read
 * back t_eb_dimmembperm joined to its entries.
 */
package kd.epm.eb.service.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;
import kd.epm.eb.service.epbs.EpbsBizMsServiceImpl;
import kd.epm.epbs.common.bean.EpbsContext;

/**
 * Permissions: the member permission query, the models of a permission item, the import of manager
 * permissions (model M01, user 1 manages it).
 */
class PermServicesTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        ModelCacheContext.removeAllModel();
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * Always queries model M01 and business model BM1; the permission type is passed as a string
     * such as "1" or "2".
     */
    private static ApiResult query(String dimNumber, String permType) {
        return DispatchServiceHelper.invokeBizService("epm", "eb", "MemberPermService", "queryMemberPerm",
                Map.of("modelNumber", "M01", "businessModelNumber", "BM1", "dimNumber", dimNumber, "permType", permType));
    }

    @Test
    void membersTheUserMayReadOrWrite() {
        // no permission records: no restriction
        assertTrue(query("Entity", "1").getSuccess());
        // Null data, not an empty list, is what an unrestricted user gets. An empty list later
        // means records exist but none yields a member of the asked type.
        assertNull(query("Entity", "1").getData());
        // user 1 may read E1 and what is below it in view V1, and write E2 (not in V1)
        DB.update("insert into t_eb_dimmembperm (fid, fmodelid, fdimension, fuserid, fbizmodelid, fpermgroup) values (1, 1, '!EN!', 1, 300, 'D')", null);
        // Two entries under header 1, for members 101 and 102, each with its own permission value.
        DB.update("insert into t_eb_dimmembpermentry (fentryid, fid, fmemberid, fpermval) values (2, 1, 101, 17), (3, 1, 102, 2)", null);
        // Each member comes back with number, name and parent number; E1's parent is the dimension
        // itself.
        assertEquals(List.of(Map.of("number", "E1", "name", "华东", "parentNumber", "Entity"),
                Map.of("number", "E11", "name", "上海", "parentNumber", "E1")), query("Entity", "1").getData());
        // Type 2 returns an empty list rather than null, because permission records now exist.
        assertEquals(List.of(), query("Entity", "2").getData());
        // An unknown dimension and an empty dimension number each return a message instead of
        // data.
        assertEquals("未查询到相应的维度，请检查。", query("Region", "1").getMessage());
        assertEquals("传入的维度编码为空,请检查。", query("", "1").getMessage());
    }

    @Test
    void modelsAUserMayUseForAPermissionItem() {
        // Form eb_report belongs to app bgmd. Model 5 has a default VIEW grant on it, and user 2's
        // role 7 holds VIEW on models 6 and 5.
        DB.update("insert into t_meta_form (fnumber, fappid) values ('eb_report', 'bgmd')", null);
        DB.update("insert into t_eb_modeldefaultperm (fid, fmodelid, fappid, fentity, fpermitemid) values (1, 5, 'bgmd', 'eb_report', 'VIEW')", null);
        DB.update("insert into t_perm_userpermdetail (fentryid, fid, fpermitemid, fentitytypeid, fbizappid, fbizroleid, fuserid,"
                + " fdimtype, fdimid) values ('1', '1', 'VIEW', 'eb_report', 'bgmd', 7, 2, 'epm_model', 6),"
                + " ('2', '1', 'VIEW', 'eb_report', 'bgmd', 7, 2, 'epm_model', 5)", null);
        EpbsContext context = new EpbsContext();
        context.setData(Map.of("userId", 2L, "entityNum", "eb_report", "permItemId", "VIEW"));
        // the model's own grant, the models the current user manages, the role's models
        assertEquals(List.of(5L, 1L, 6L), new ArrayList<>(new EpbsBizMsServiceImpl().queryModelPerm(context)));
        context.setData(Map.of("userId", 2L, "entityNum", "eb_report", "permItemId", "EDIT"));
        // No default or role grant matches EDIT, which leaves only model 1.
        assertEquals(List.of(1L), new ArrayList<>(new EpbsBizMsServiceImpl().queryModelPerm(context)));
        // A context with no data yields null rather than an empty collection.
        assertNull(new EpbsBizMsServiceImpl().queryModelPerm(new EpbsContext()));
    }

    /**
     * Unlike the data import, initCache gets business model 0 here, and requests carry no
     * bizModelNumber. The save runs only when the check passes.
     */
    private static DimPermBatchResponse importManagers(String json) {
        ManagerPermBatchServiceImpl service = new ManagerPermBatchServiceImpl();
        service.initCache(1L, 0L);
        DimPermBatchRequest request = service.parseObj(json);
        DimPermBatchResponse response = new DimPermBatchResponse();
        if (service.baseParamsCheck(request, response)) {
            service.doBatchSaveDataPerm(request, response);
        }
        return response;
    }

    @Test
    void managerPermissionsAreSavedForUsersAndGroups() {
        // u2 sends E1 in V1, the property value Region!East with member false, the unknown E9, and
        // E11 twice. User nobody does not exist, group GRP gets E11, and Version has an empty map.
        DimPermBatchResponse response = importManagers("{\"modelId\":1,\"permGroupEnum\":\"M\",\"permMap\":{\"Entity\":{"
                + "\"user\":{\"u2\":[[{\"number\":\"E1\",\"viewNumber\":\"V1\",\"manager\":true}],"
                + "[{\"number\":\"Region!East\",\"member\":false,\"manager\":true}],[{\"number\":\"E9\",\"viewNumber\":\"V1\",\"manager\":true}],"
                + "[{\"number\":\"E11\",\"viewNumber\":\"V1\",\"manager\":true}],[{\"number\":\"E11\",\"viewNumber\":\"V1\",\"manager\":true}]],"
                + "\"nobody\":[[{\"number\":\"E1\",\"manager\":true}]]},\"group\":{\"GRP\":[[{\"number\":\"E11\",\"viewNumber\":\"V1\",\"manager\":true}]]}},"
                + "\"Version\":{}}}");
        assertTrue(response.isSuccessSave());
        // Problems with a whole user or dimension go to the base messages, and row problems go to
        // the error map under dimension, kind and name. The save still succeeds for the valid
        // rows.
        assertEquals(Set.of("用户nobody不存在，已跳过对应数据", "维度Version为空或者不存在，已跳过对应数据"), response.getBaseErrorMsg());
        assertEquals(Set.of("维度Entity成员E9为空或者不存在", "维度Entity存在E11重复数据"), response.getErrorMap().get("Entity").get("user").get("u2"));
        StringBuilder rows = new StringBuilder();
        for (Row row : DB.query("select m.fuserid, m.fdimension, m.fpermgroup, e.fmemberid, e.fviewid, e.fpermval, e.fismember"
                + " from t_eb_dimmembperm m join t_eb_dimmembpermentry e on e.fid = m.fid order by m.fuserid, e.fseq", null)) {
            rows.append(row.getLong("fuserid")).append(row.getString("fdimension")).append(row.getString("fpermgroup")).append(' ')
                    .append(row.getLong("fmemberid")).append('/').append(row.getLong("fviewid")).append('/')
                    .append(row.getInteger("fpermval")).append(row.getString("fismember")).append(';');
        }
        // Permission value and member flag are appended together, so 81 reads as value 8 with flag
        // 1 and 80 as value 8 with flag 0 for the property. Both of u2's E11 rows are dropped, not
        // only the second, and GRP's E11 is stored under id 60.
        assertEquals("2!EN!M 101/20/81;2!EN!M 901/0/80;60!EN!M 103/20/81;", rows.toString());
    }

    @Test
    void managerImportChecksTheRequestAndTheUser() {
        // A manager import that declares group D is rejected at the check, so nothing is saved.
        DimPermBatchResponse response = importManagers("{\"modelId\":1,\"permGroupEnum\":\"D\",\"permMap\":{\"Entity\":{}}}");
        assertEquals(Set.of("导入管理权限时未正确设置permGroupEnum为M"), response.getBaseErrorMsg());
        // As user 2, a well-formed request fails the check and leaves the permission table empty.
        RequestContext.get().setCurrUserId(2L);
        response = importManagers("{\"modelId\":1,\"permGroupEnum\":\"M\",\"permMap\":{\"Entity\":{\"user\":{\"u3\":[[{\"number\":\"E1\","
                + "\"viewNumber\":\"V1\",\"manager\":true}]]}}}}");
        assertFalse(response.isSuccessSave());
        assertEquals(Set.of("当前用户没有当前导入体系的操作权限"), response.getBaseErrorMsg());
        assertFalse(DB.query("select 1 from t_eb_dimmembperm", null).hasNext());
    }

    @Test
    void aMissingModelOrAFailedSaveIsNoSuccess() {
        String permMap = ",\"permGroupEnum\":\"M\",\"permMap\":{\"Entity\":{\"user\":{\"u2\":[[{\"number\":\"E1\",\"viewNumber\":\"V1\",\"manager\":true}]]}}}}";
        // An unknown model id is reported by the check as a base message.
        assertEquals(Set.of("体系为空或者不存在"), importManagers("{\"modelId\":9" + permMap).getBaseErrorMsg());
        // With the log table dropped, the save fails and isSuccessSave is false.
        DB.update("drop table t_eb_dimmembpermlog", null);
        assertFalse(importManagers("{\"modelId\":1" + permMap).isSuccessSave());
    }

    @Test
    void aPropertyKeepsNoViewAndANewRowTakesAFreeSeq() {
        // u3 already manages E1 (seq 0) and E11 (seq 2)
        DB.update("insert into t_eb_dimmembperm (fid, fmodelid, fdimension, fuserid, fbizmodelid, fpermgroup) values (1, 1, '!EN!', 3, 0, 'M')", null);
        DB.update("insert into t_eb_dimmembpermentry (fentryid, fid, fmemberid, fviewid, fpermval, fseq) values (2, 1, 101, 20, 8, 0), (3, 1, 103, 20, 8, 2)", null);
        // u2 sends a view number with the property, and u3 sends none.
        importManagers("{\"modelId\":1,\"permGroupEnum\":\"M\",\"permMap\":{\"Entity\":{\"user\":{"
                + "\"u2\":[[{\"number\":\"Region!East\",\"member\":false,\"viewNumber\":\"V1\",\"manager\":true}]],"
                + "\"u3\":[[{\"number\":\"Region!East\",\"member\":false,\"manager\":true}]]}}}}");
        StringBuilder rows = new StringBuilder();
        for (Row row : DB.query("select m.fuserid, e.fmemberid, e.fviewid, e.fseq from t_eb_dimmembperm m"
                + " join t_eb_dimmembpermentry e on e.fid = m.fid order by m.fuserid, e.fseq", null)) {
            rows.append(row.getLong("fuserid")).append(' ').append(row.getLong("fmemberid")).append('/')
                    .append(row.getLong("fviewid")).append('/').append(row.getInteger("fseq")).append(';');
        }
        // Both property rows are stored with view 0, so the view u2 gave is not kept. u3's new row
        // takes sequence 3, one above the highest used, not the unused 1.
        assertEquals("2 901/0/0;3 101/20/0;3 103/20/2;3 901/0/3;", rows.toString());
    }
}
