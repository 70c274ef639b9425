/*
 * Checks a dimension member before it is saved. validate reads the first data entity and decides
 * whether this is an edit by looking up its id. It then runs the name, view-name and parent
 * checks, and for new members only it fills in or checks the internal number and the display
 * number. The protected check methods share the isedit flag and the dataEntities field, which
 * validate sets first, and they attach errors to that entity with addErrorMessage. Number
 * uniqueness is checked only within the member's own model and dimension.
 */
package kd.epm.eb.cube.dimension.savevalidator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.pojo.NumberTipTypeEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.NameCheckUtils;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.model.utils.DimMemberNumberUtil;

public class DimensionMemberSaveValidator extends AbstractValidator {


    /**
     * True when a record with this member's id already exists in entityKey, so the save is an
     * edit. validate sets it first, and several checks skip their rules when it is true, so those
     * checks must run after it is set.
     */
    protected boolean isedit = false;
    //本单据前后端交互数据
    protected ExtendedDataEntity dataEntities;

    @Override
    public void validate() {

        // Only the first entity is validated; it is kept in the field so the helper methods can
        // attach errors to it.
        dataEntities = getDataEntities()[0];
        DynamicObject dot = dataEntities.getDataEntity();
        long memberIdLong =dot.getLong("id");
        // This is false for a member whose id is not yet stored, and that is what marks the save
        // as new.
        isedit = QueryServiceHelper.exists(this.entityKey, memberIdLong);
        String nameString = dot.getString("name");
        String number = dot.getString("number");
        String showNumber = dot.getString("shownumber");
        //组织条件过滤模式、维度
        List<QFilter> qFilters = new ArrayList<>(10);
        long modelId = dot.getLong("model.id");//模型ID
        long dimensionIdLong = dot.getLong("dimension.id");
        // These two filters form the base scope; nameCheck and numberCheck each pass a copy of
        // this list onward.
        qFilters.add(new QFilter("model", "=", modelId));
        qFilters.add(new QFilter("dimension", "=", dimensionIdLong));

        //名称查重
        if (!nameCheck(qFilters,dot)) {
            // A failed name check stops every later check.
            return;
        }
        // The view id comes from the validate option variable viewId, which defaults to "0" when
        // absent.
        Long viewIdLong = IDUtils.toLong(getOption().getVariableValue("viewId","0"));
        //维度成员名称检测(移植）
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCacheHelper.getDimension(dimensionIdLong);
        String dimensionNumber =dimension.getNumber();
        // Only the Account dimension passes the member's dataset id to the view name check; every
        // other dimension passes null.
        if(SysDimensionEnum.Account.getNumber().equals(dimensionNumber)) {
            long dataset = dot.getLong("dataset.id");
            NameCheckUtils.checkViewExistNameBoolean(modelCacheHelper,dimensionIdLong,viewIdLong,memberIdLong,nameString,dataset);
        }else{
            NameCheckUtils.checkViewExistNameBoolean(modelCacheHelper,dimensionIdLong,viewIdLong,memberIdLong,nameString,null);
        }
        //维度成员父级检测
        checkParent();

        // Number rules apply only to new members; an edit keeps its stored number without these
        // checks.
        if(!isedit){
            DynamicObject parent = dot.getDynamicObject("parent");
            // Asks for an automatic code for this dimension under the given parent. A non-empty
            // result replaces the typed number on the entity, and the numberCheck path is then
            // skipped.
            String codeNumber = DimMemberNumberUtil.getCodeNumber(modelCacheHelper,dimensionNumber,parent,false);
            //有自动编码的，用自动码
            if(StringUtils.isNotEmpty(codeNumber)){
                dot.set("number",codeNumber);
                number = codeNumber;
            }else {
                //维度成员数字（内码）唯一
                if (!numberCheck(qFilters, dot)) {
                    // Stops when the typed number breaks the coding rules or already exists in the
                    // model and dimension.
                    return;
                }
            }
            //编码校验
            dataEntities.setBillNo(ResManager.loadResFormat("编码 %s", "DimensionMemberSaveValidator_0",
                    "epm-eb-cube", number));
            //维度成员编码（数字）检测
            if (View.NoViewDimNums.contains(dimensionNumber) ||isEB()) {
                // Dimensions listed in View.NoViewDimNums, and any EB application, skip the
                // display-number check.
                codingRuleCheck(number);
            } else {
                // Elsewhere the display number (shownumber) must pass first, and the internal
                // number is checked only if it does.
                boolean passedBoolean = validateShowNumber(dimension,showNumber);
                if (passedBoolean) {
                    codingRuleCheck(number);
                }
            }

        }

    }

    /**
     * 维度成员编码（数字）检测
     * @param qFilters 过滤条件
     * @param member 维度成员
     * @return true：合法内码
     */
    protected boolean numberCheck(List<QFilter> qFilters, DynamicObject member) {
        String number = member.getString("number");
        dataEntities.setBillNo(ResManager.loadResFormat("编码 %s", "DimensionMemberSaveValidator_0",
                "epm-eb-cube", number));
        if (!isedit) {
            // The uniqueness query runs only when the coding rules pass, because &&
            // short-circuits.
            return codingRuleCheck(number) && checkNumberOnly(new ArrayList<>(qFilters), number);
        }
        return true;
    }

    /**
     * 成员编码（数字）检测
     * @param newnumber 内码
     * @return true：合法内码
     */
    protected boolean codingRuleCheck(String newnumber) {

        boolean check = true;
        if (!isedit) {
            // doCheck runs only for new members, but the ._inv suffix rule below applies to edits
            // too.
            check = doCheck(newnumber);
        }

        // The suffix is matched in any letter case, so "A._INV" is rejected; this path adds its
        // own message and skips the tip added by afterCodingRuleCheck.
        if(newnumber!= null && org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(newnumber, "._inv")) {
            addErrorMessage(dataEntities, ResManager.loadKDString("编码不能以'._inv'结尾", "DimensionMemberSaveValidator_21", "epm-eb-cube"));
            return false;
        }
        // Passing null as the tip type makes afterCodingRuleCheck choose the internal-code tip,
        // unless the app is EB with a model that is not a new EB model.
        afterCodingRuleCheck(check,null);
        return check;

    }

    protected void afterCodingRuleCheck(boolean passedBoolean,NumberTipTypeEnum numberTipTypeEnum){
        if(passedBoolean)
            return;
        DynamicObject dot = dataEntities.getDataEntity();
        long modelId = dot.getLong("model.id");
        // The offset-entry hint is added only outside EB, for the Entity member tree.
        Boolean needOffsetentryTipBoolean = !isEB() && SysDimensionEnum.Entity.getMemberTreemodel().equals(getEntityKey());
        // The CODE tip is used when the caller asks for it, or in EB when the model is not a new
        // EB model; every other failure gets INTERNAL_CODE. Example: validateShowNumber passes
        // CODE, so a bad display number gets the CODE tip, while codingRuleCheck passes null and
        // outside EB gets INTERNAL_CODE.
        if(NumberTipTypeEnum.CODE == numberTipTypeEnum || ( isEB() && !NewEbAppUtil.isNewEbModel(modelId)) ) {
            //1.0模型提示
            addErrorMessage(dataEntities,NumberCheckUtils.getNumberTipString(NumberTipTypeEnum.CODE,false, needOffsetentryTipBoolean));
        }else{
            addErrorMessage(dataEntities,NumberCheckUtils.getNumberTipString(NumberTipTypeEnum.INTERNAL_CODE,false, needOffsetentryTipBoolean));
        }
    }

    /**
     * 执行维度成员编码（数字）检测
     * @param newnumber 内码
     * @return true：合法内码
     */
    protected boolean doCheck(String newnumber) {

        // Besides the format rule in NumberCheckUtils, the words other, all, none and null are
        // reserved in any letter case, so "ALL" fails.
        if (!NumberCheckUtils.checkNumber(newnumber) || newnumber.equalsIgnoreCase("other") ||
                newnumber.equalsIgnoreCase("all") || newnumber.equalsIgnoreCase("none")
        || newnumber.equalsIgnoreCase("null")) {
            return false;
        }
        return true;
    }

    /**
     * 维度成员编码（数字）检测
     * @param showNumberString 编码
     * @return true：合法编码
     */
    protected boolean validateShowNumber(Dimension dimension,String showNumberString) {

        boolean passedBoolean = true;
        if (!isedit) {
            passedBoolean = checkShowNumberBoolean(dimension,showNumberString);
        }

        // This suffix rule also applies to edits; on this path the error is added and
        // afterCodingRuleCheck is not called.
        if (showNumberString != null && org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(showNumberString, "._inv")) {
            addErrorMessage(dataEntities, ResManager.loadKDString("编码不能以'._inv'结尾", "DimensionMemberSaveValidator_21", "epm-eb-cube"));
            return passedBoolean;
        }
        afterCodingRuleCheck(passedBoolean,NumberTipTypeEnum.CODE);
        return passedBoolean;

    }


    /**
     * 维度成员编码（数字）检测
     * @param numberString 数字编码
     * @return true：合法数字
     */
    protected boolean checkShowNumberBoolean(Dimension dimension,String numberString) {

        // Uses the same reserved words as doCheck, but applies the dimension-aware display-number
        // rule instead of the internal-number format.
        if (!NumberCheckUtils.checkShowNumberBoolean(dimension,numberString) || numberString.equalsIgnoreCase("other")
                || numberString.equalsIgnoreCase("all") || numberString.equalsIgnoreCase("none")
                || numberString.equalsIgnoreCase("null")) {
            return false;
        }
        return true;
    }

    /**
     * 维度成员数字检测
     * @param newNumber 内码
     * @return true：合法内码，且未重复
     */
    protected boolean checkNumberOnly(List<QFilter> qFilters, String newNumber) {

        //提交时，内码重复检测
        try(DataSet ds =QueryServiceHelper.queryDataSet("queryMemberNumber",
                entityKey, "id,number, model.id", qFilters.toArray(new QFilter[0]), null)) {

            // Rows are compared in any letter case, so "abc" collides with an existing "ABC". No
            // id is excluded because only new members reach this check, and try-with-resources
            // closes the DataSet on every return.
            if(ds != null){
                for(Row row:ds){
                    if(newNumber.equalsIgnoreCase(row.getString("number"))){

                        // Old EB models call the value 编码 and all others 内码, which matches the tip
                        // choice in afterCodingRuleCheck.
                        if(isEB() && !NewEbAppUtil.isNewEbModel(row.getLong("model.id"))) {
                            addErrorMessage(dataEntities, ResManager.loadResFormat(
                                    "编码“%1”已存在于该体系中。", "DimensionMemberSaveValidator_24", "epm-eb-cube", newNumber));
                        }else
                            addErrorMessage(dataEntities,
                                    ResManager.loadResFormat("内码“%1”已存在于该体系中。",
                                            "DimensionMemberSaveValidator_23", "epm-eb-cube", newNumber));
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * 维度成员名称检测
     * @param qFilters 过滤条件
     * @param member 维度成员
     * @return true：合法名称
     */
    protected boolean nameCheck(List<QFilter> qFilters,DynamicObject member) {

        // While the name checks run, the bill number shows the name; for new members validate
        // later replaces it with the number.
        dataEntities.setBillNo(ResManager.loadResFormat("名称 %s", "DimensionMemberSaveValidator_11",
                "epm-eb-cube", member.getString("name")));

        return checkNameOnly(new ArrayList<>(qFilters),member);

    }

    /**
     * 维度成员名称唯一性检测
     * @param qFilters 过滤条件
     * @param member 维度成员
     * @return true：合法名称
     */
    protected boolean checkNameOnly(List<QFilter> qFilters,DynamicObject member) {
        String name = member.getString("name");
        // The entity and account member trees skip this step (see checkSpcialDemension).
        if(checkSpcialDemension(this.entityKey)) {
            if (StringUtils.isNotEmpty(name)) {
                qFilters.add(new QFilter("name", "=", name.trim()));
                if(isedit)
                    qFilters.add(new QFilter("id",QCP.not_equals,member.getLong("id")));
                return true;
            }
        }
        return true;
    }


    /**
     * 维度父级成员是否存在校验，父级成员不存在时添加错误信息
     */
    protected void checkParent() {
        dataEntities = getDataEntities()[0];
        if (dataEntities != null) {
            DynamicObject member = dataEntities.getDataEntity();
            if (member != null) {
                DynamicObject parent = member.getDynamicObject("parent");
                if (parent != null) {
                    QFBuilder builder = new QFBuilder();
                    // The parent is looked up by id alone in entityKey, without the model or
                    // dimension filters.
                    builder.add("id", QCP.equals, member.getLong("parent.id"));
                    if (!QueryServiceHelper.exists(entityKey, builder.toArrays())) {
                        addErrorMessage(dataEntities, ResManager.loadKDString("上级成员不存在，请检查。", "DimensionMemberSaveValidator_12",
                                "epm-eb-cube"));
                    }
                }
            }
        }
    }

    /**
     * Returns false only for the entity and account member trees, and true for any other key,
     * including null.
     */
    protected boolean checkSpcialDemension(String treeModelType){
        //暂时排除组织、账户，其他维度都走通用检测逻辑
        if ("epm_entitymembertree".equals(treeModelType)||"epm_accountmembertree".equals(treeModelType))
            return false;
        else
            return true;
    }

    protected boolean isEB(){
        // The app is identified by the appnumber option variable; when that variable is missing
        // the comparison is false and the app counts as non-EB.
        String appnumber = this.getValidateContext().getOption().getVariableValue("appnumber");
        return ApplicationTypeEnum.EB.getAppnum().equals(appnumber);
    }




}
