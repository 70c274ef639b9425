/*
 * Checks the batch import of data permissions (group D) through MemberPermBatchServiceImpl.
 * initCache gives the service user 1 and business model 300, parseObj reads a JSON request,
 * baseParamsCheck validates it and doBatchSaveDataPerm saves it, with all messages collected in
 * one DimPermBatchResponse. The tests cover the saved permission rows, a dimension outside the
 * business model, write without read, parent and child combinations that disagree, and the
 * failures from an unknown model or a failed save.
 */
package kd.epm.eb.service.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;

/**
 * The import of data permissions on model M01, business model BM1, by its manager (user 1).
 */
class DataPermImportTest {

    /**
     * Seeds inline and skips the permission dimension group that start adds. It saves even though
     * Account is reported in the base messages, which shows that a base error does not stop the
     * save of the other dimension.
     */
    @Test
    void dataPermissionsAreSavedAndWriteNeedsRead() {
        Host.start();
        Host.seed("seed/model.sql");
        Host.seed("seed/dataperm.sql");
        ModelCacheContext.removeAllModel();
        RequestContext.get().setCurrUserId(1L);
        MemberPermBatchServiceImpl service = new MemberPermBatchServiceImpl();
        service.initCache(1L, 300L);
        // u2 gets E1 with read and write, and E11 with read. u3 gets E1 with read, and E11 with
        // write but read false, which is the row the save skips.
        DimPermBatchRequest request = service.parseObj("{\"modelId\":1,\"bizModelNumber\":\"BM1\",\"permGroupEnum\":\"D\",\"permMap\":{"
                + "\"Entity\":{\"user\":{\"u2\":[[{\"number\":\"E1\",\"member\":true,\"read\":true,\"write\":true}],"
                + "[{\"number\":\"E11\",\"member\":true,\"read\":true}]],\"u3\":[[{\"number\":\"E1\",\"member\":true,\"read\":true}],"
                + "[{\"number\":\"E11\",\"member\":true,\"read\":false,\"write\":true}]]}},\"Account\":{}}}");
        DimPermBatchResponse response = new DimPermBatchResponse();
        assertTrue(service.baseParamsCheck(request, response));
        service.doBatchSaveDataPerm(request, response);
        assertTrue(response.isSuccessSave());
        assertEquals(Set.of("授权维度Account不在对应业务模型内"), response.getBaseErrorMsg());
        assertEquals(Set.of("E11!1有写入权限没有读取权限，已跳过处理"), response.getErrorMap().get("Entity").get("user").get("u3"));
        StringBuilder rows = new StringBuilder();
        // Entries are joined to their headers and ordered by user, then member. Each is rendered
        // as user, dimension and business model, then member/view/permission value.
        for (Row row : DB.query("select m.fuserid, m.fdimension, m.fbizmodelid, e.fmemberid, e.fviewid, e.fpermval from t_eb_dimmembperm m"
                + " join t_eb_dimmembpermentry e on e.fid = m.fid where m.fpermgroup = 'D' order by m.fuserid, e.fmemberid", null)) {
            rows.append(row.getLong("fuserid")).append(row.getString("fdimension")).append(row.getLong("fbizmodelid")).append(' ')
                    .append(row.getLong("fmemberid")).append('/').append(row.getLong("fviewid")).append('/').append(row.getInteger("fpermval")).append(';');
        }
        // u3 keeps a single entry because its write-only row was skipped; u2 keeps both of its
        // rows.
        assertEquals("2!EN!300 101/20/3;2!EN!300 103/20/1;3!EN!300 101/20/1;", rows.toString());
    }

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        Host.seed("seed/dataperm.sql");
        // Registers Entity#Product as a permission dimension group of model 1 and business model
        // 300, so the combined-rows test can import under that key.
        DB.update("insert into t_eb_permdimgroup (fid, fmodelid, fbizmodelid, fdimnums) values (1, 1, 300, 'Entity#Product')", null);
        ModelCacheContext.removeAllModel();
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * Builds the request for the given model id around permMap and saves only when baseParamsCheck
     * passes. When the check fails, the response holds only what the check wrote into it.
     */
    private static DimPermBatchResponse importData(long modelId, String permMap) {
        MemberPermBatchServiceImpl service = new MemberPermBatchServiceImpl();
        service.initCache(1L, 300L);
        DimPermBatchRequest request = service.parseObj("{\"modelId\":" + modelId + ",\"bizModelNumber\":\"BM1\",\"permGroupEnum\":\"D\",\"permMap\":" + permMap + "}");
        DimPermBatchResponse response = new DimPermBatchResponse();
        if (service.baseParamsCheck(request, response)) {
            service.doBatchSaveDataPerm(request, response);
        }
        return response;
    }

    @Test
    void combinedRowsOfTheFileAreCheckedAgainstEachOther() {
        DimPermBatchResponse response = importData(1, "{\"Entity#Product\":{\"user\":{\"u2\":["
                + "[{\"number\":\"E1\",\"member\":true,\"read\":true,\"give\":true},{\"number\":\"P1\",\"member\":true}],"
                + "[{\"number\":\"E11\",\"member\":true,\"read\":true,\"give\":false},{\"number\":\"P1\",\"member\":true}]]}}}");
        // Both directions are reported: E1 grants give while its child E11 denies it, and each
        // message names the other combination.
        assertEquals(Set.of("维度组合E1!1#P1!1与下级维度组合E11!1#P1!1的give权限逻辑不一致", "维度组合E11!1#P1!1与上级维度组合E1!1#P1!1的give权限逻辑不一致"),
                response.getErrorMap().get("Entity#Product").get("user").get("u2"));
    }

    @Test
    void aMissingModelOrAFailedSaveIsNoSuccess() {
        String permMap = "{\"Entity\":{\"user\":{\"u2\":[[{\"number\":\"E1\",\"member\":true,\"read\":true}]]}}}";
        // Model 9 is not in the seed, so the import reports no success.
        assertFalse(importData(9, permMap).isSuccessSave());
        // Dropping the log table makes the save fail after a valid check. The test then needs a
        // false isSuccessSave rather than an exception escaping.
        DB.update("drop table t_eb_dimmembpermlog", null);
        assertFalse(importData(1, permMap).isSuccessSave());
    }
}
