/*
 * Updates dimension members through the open API, validating the request and handing the
 * per-member work to dealOpenApi. The public update entry point calls destory in a finally block.
 * $update checks the required keys, requires a dataset number for the Account dimension, and
 * rejects excluded dimensions. It then returns a result map whose insertion-ordered success set
 * and errors map dealOpenApi fills. queryRefNumberParent extends the base lookup of referenced
 * numbers with the numbers of those members' parents, read from the database.
 */
package kd.epm.eb.service.openapi.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.ApiObject;

import org.jetbrains.annotations.NotNull;

public class MemberUpdateImpl extends AbstractImpl {

    public static MemberUpdateImpl get(@NotNull LogStats stats) {
        return new MemberUpdateImpl(stats);
    }

    private MemberUpdateImpl(@NotNull LogStats stats) {
        super(stats);
    }

    public Map<String, Object> update(@NotNull Map<String, Object> params) {
        try {
            return $update(params);
        } finally {
            super.destory();
        }
    }

    private static final String[] compelKeys = {ApiConstant.MODEL_Number, ApiConstant.DIMENSION_NUMBER, ApiConstant.VIEW_NUMBER, ApiConstant.MEMBERS};

    public Map<String, Object> $update(@NotNull Map<String, Object> params) {

        ApiObject apiObject = verify(params, compelKeys, Type.UPDATE, true);
        // For Account, the object from the first verify is passed to a second verify, and that
        // call's result replaces it.
        if(SysDimensionEnum.Account.getNumber().equals(apiObject.dimNumber)) {
            //科目维度的时候，必须添加上数据集
            apiObject = verify(params, new String[]{ApiConstant.DATASET_NUMBER}, apiObject, Type.UPDATE, true);
        }

        //如果是预算期间 版本 度量 线索 变动类型 数据类型 则不支持更新 直接告诉无法更新接口
        if(getEXCLUDE().contains(apiObject.dimNumber)) {
            // Excluded dimensions fail the whole request with an exception instead of producing
            // per-member errors.
            throw new KDBizException(ResManager.loadKDString("维度成员修改不支持预算期间、版本、度量、线索、变动类型、数据类型等维度。", "MemberUpdateImpl_0", "epm-eb-mservice"));
        }

        Map<String, Object> result = new HashMap<>();
        Set<String> success = Sets.newLinkedHashSet();
        Map<String, String> errors = Maps.newLinkedHashMap();
        result.put(ApiConstant.SUCCESS, success);
        result.put(ApiConstant.ERRORS, errors);

        // A null or empty member list returns the empty collections, after validation and the
        // exclusion check have already run.
        if (apiObject.members == null || apiObject.members.isEmpty()) {
            return result;
        }

        dealOpenApi(apiObject, success, errors, Type.UPDATE);

        return result;
    }

    //更新时查询父节点，科目维度需额外带上数据集条件
    @Override
    protected Set<String> queryRefNumberParent(ApiObject apiObject, Set<String> refNumbers) {
        // The base class's set is extended in place, so the returned set holds both the base
        // result and the parent numbers.
        Set<String> _refNumbers = super.queryRefNumberParent(apiObject, refNumbers);

        boolean  hasAccount= SysDimensionEnum.Account.getNumber().equals(apiObject.dimNumber);//是否有科目
        Long modelId =apiObject.model.getLong("id");
        Long dimensionId =apiObject.dimension.getLong("id");
        Long viewId =apiObject.view!= null? apiObject.view.getLong("id") :null;
        Long datasetId = null;
        // Only Account resolves a dataset id, from the dataset number verified in $update; for
        // other dimensions datasetId stays null and is not used.
        if(hasAccount)
            datasetId = apiObject.datasetMap.get(apiObject.datasetNumber).getLong("id");


        SqlBuilder sql = new SqlBuilder();
        // With a view, parents are read from t_eb_viewmember filtered by model, view and
        // dimension, and no dataset condition is added.
        if(IDUtils.isNotNull(viewId)) {
            // The inner query takes the parent ids of rows whose number is in refNumbers, and the
            // outer query returns those parents' numbers. For example, refNumbers {A, B} with both
            // under P adds P.
            sql.append("select fnumber from t_eb_viewmember where fid in (select fparentid from t_eb_viewmember where fmodelid = ? and fviewid = ? and fdimensionid = ?",modelId,viewId,dimensionId);
            sql.append(" and ").appendIn("fnumber",refNumbers.toArray());
            sql.append(")");
        }else {
            // Without a view, the member table named by apiObject is queried with the same
            // two-level query, without a view filter.
            sql.append("select fnumber from "+apiObject.getMemberTable()+" where fid in (select fparentid from "+ apiObject.getMemberTable() +" where fmodelid = ? and fdimensionid = ?",modelId,dimensionId);
            sql.append(" and ").appendIn("fnumber",refNumbers.toArray());
            // For Account, the inner query is limited to the chosen dataset, so same-numbered
            // members in other datasets add no parents.
            if(hasAccount)
                sql.append(" and fdataset = ?", datasetId);
            sql.append(")");

        }
        // try-with-resources closes the DataSet, and a null DataSet leaves the set unchanged.
        try (DataSet ds = DB.queryDataSet("queryParentNumber", BgBaseConstant.epm, sql)){
            if(ds!=null) {
                for (Row row : ds) {
                    _refNumbers.add(row.getString("fnumber"));
                }
            }
        }
        return _refNumbers;
    }

}
