/*
 * Carries one open-API request's inputs together with the objects resolved from them. The numbers
 * sent by the caller (model, business model, dataset, view, dimension, currency, user) sit beside
 * transient fields that hold the loaded DynamicObject records, so only the plain values are
 * serialized. The annotated fields describe the request parameters to the open-API framework. The
 * lazy getters read model, dimension and dimNumber and cache their result on the first call, so
 * those fields must be set before any getter is used.
 */
package kd.epm.eb.service.openapi;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.permission.pojo.UserInfo;

@ApiModel
public class ApiObject implements Serializable {

    private static final long serialVersionUID = 690068286264706365L;

    //传入信息
    public transient DynamicObject model = null;
    @ApiParam(value = "体系编码", required = true)
    public String modelNumber = null;
    public transient DynamicObject busModel = null;
    /**
     * Defaults to 0 rather than null, so code reading it never has to unbox a null.
     */
    public Long busModelId = 0L;
    @ApiParam(value = "业务编码编码")
    public String busModelNumber = null;

    //n个数据集
    public transient Map<String, DynamicObject> datasetMap = new HashMap<>();
    public transient Map<Long, DynamicObject> datasetIdMap = new HashMap<>();
    @ApiParam(value = "数据集编码")
    public String datasetNumber = null;

    //n个视图
    public transient DynamicObject view = null;
    @ApiParam(value = "视图编码")
    public String viewNumber = null;

    //n个维度
    public transient DynamicObject dimension = null;
    public transient Dimension cacheDim = null;
    @ApiParam(value = "维度编码", required = true)
    public String dimNumber = null;

    //币种、默认币种
    @ApiParam(value = "币种")
    public String currencyNumber = null;
    public transient Map<String, Long> currencys = null;
    public transient Long defaultCurrencyId = null;

    @ApiParam(value = "维度成员")
    public List<Map<String, Object>> members = null;
    public String[] dimensions = null;

    //保存数据
    @ApiParam(value = "保存数据")
    public List<Object[]> saveData = null;

    //过滤条件
    @ApiParam(value = "维度成员过滤条件")
    public Map<String, Set<String>> filters = null;

    //用户
    @ApiParam(value = "用户编码")
    public String userNumber;
    public UserInfo user = null;

    /**
     * Both member getters return null until dimension has been loaded. They read the membermodel
     * and membertable properties of that record.
     */
    public String getMemberModel() {
        if (dimension != null) {
            return dimension.getString("membermodel");
        }
        return null;
    }
    public String getMemberTable() {
        if (dimension != null) {
            return dimension.getString("membertable");
        }
        return null;
    }

    /**
     * Caches BizModel.isEBByModel for the current model, with null meaning not yet computed. A
     * model assigned after the first call does not change the cached answer.
     */
    private Boolean hasEb = null;
    public boolean hasEbModel() {
        if (hasEb == null) {
            hasEb = BizModel.isEBByModel(model);
        }
        return hasEb;
    }

    private Boolean hasAccount = null;
    /**
     * True only when dimNumber equals the Account system dimension number. It is computed once, so
     * a later change to dimNumber is not reflected.
     */
    public boolean hasAccount() {
        if (hasAccount == null) {
            hasAccount = SysDimensionEnum.Account.getNumber().equals(dimNumber);
        }
        return hasAccount;
    }

    /**
     * Fixes one server time on the first call, so every caller of this object sees the same
     * timestamp for the request.
     */
    private Date time = null;
    public Date getTime(){
        if (time == null){
            time = TimeServiceHelper.now();
        }
        return time;
    }

    /**
     * Resolves the entity type named by the dimension's membermodel. dimension must be set first,
     * because getMemberModel returns null without it.
     */
    private DynamicObjectType dt = null;
    public DynamicObjectType getDt() {
        if (dt == null) {
            dt = EntityMetadataCache.getDataEntityType(getMemberModel());
        }
        return dt;
    }

}
