/*
 * Rejects any formula other than BGACCT, then computes each parameter list on its own. For each
 * list it resolves the model and the account, and builds a filter with one member per dimension
 * from the account, the entity, the year and period when the dataset has them, and any extra
 * "dimension:member" arguments. It then queries the cube of the account's dataset and sums the
 * decimal cells. A failure for one key aborts the whole batch, and no partial map is returned.
 */
package kd.epm.eb.business.formula;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.formula.FormulaParam;
import kd.epm.eb.common.formula.FormulaResult;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.utils.CommonUtils;
import kd.epm.eb.olap.service.OlapCommService;
import kd.epm.eb.olap.service.request.QueryRequest;

/**
 * Runs the account formulas that bcmrpt_formulas_list.json lists. BGACCT(model, account,
 * [dimension:member]...) is the amount of the account in the cube of its dataset for the
 * organisation, the year (member FY + year) and the period (member M + two digits), summed over
 * the dimensions not given.
 */
public class AcctFormulaExecutor {

    private static final String BGACCT = "BGACCT";

    /** The result of the formula for each key of the parameters. */
    public static Map<String, FormulaResult> executeBatch(Map<String, List<String>> params, FormulaParam param) {
        // The name is compared ignoring case; any other name throws before any query runs.
        if (!BGACCT.equalsIgnoreCase(param.getFormulaName())) {
            throw new KDBizException(ResManager.loadResFormat("不支持的公式：%1。", "AcctFormulaExecutor_0", "epm-eb-business", param.getFormulaName()));
        }
        Map<String, FormulaResult> results = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            results.put(entry.getKey(), new FormulaResult(accountValue(entry.getValue(), param)));
        }
        return results;
    }

    private static BigDecimal accountValue(List<String> args, FormulaParam param) {
        BizModel model = CommonUtils.getModel(args.get(0));
        IModelCacheHelper modelCache = model.getModelCache();
        String accountDim = SysDimensionEnum.Account.getNumber();
        Member account = modelCache.getMember(accountDim, 0L, args.get(1));
        Long datasetId = account.getDatasetId();
        // The dimensions of the account's dataset decide below whether Year and Period filters are
        // added; a dataset without them gets no such filter.
        List<String> dims = Arrays.asList(modelCache.getDimensionNums(datasetId));
        Map<String, Set<String>> filters = new HashMap<>();
        filters.put(accountDim, Collections.singleton(account.getNumber()));
        filters.put(SysDimensionEnum.Entity.getNumber(), Collections.singleton(param.getEntityNum()));
        if (dims.contains(SysDimensionEnum.Year.getNumber())) {
            filters.put(SysDimensionEnum.Year.getNumber(), Collections.singleton("FY" + param.getYear()));
        }
        if (dims.contains(SysDimensionEnum.Period.getNumber())) {
            // Pads the period to two digits: 3 becomes "M03", 12 stays "M12".
            filters.put(SysDimensionEnum.Period.getNumber(), Collections.singleton(String.format("M%02d", param.getPeriod())));
        }
        // Arguments from the third on are split at the first colon only: "Product:P1:X" filters
        // Product on "P1:X". An argument without a colon throws ArrayIndexOutOfBoundsException.
        // put replaces, so such an argument can override the account, entity, year or period set
        // above.
        for (String member : args.subList(2, args.size())) {
            String[] dimAndMember = member.split(":", 2);
            filters.put(dimAndMember[0], Collections.singleton(dimAndMember[1]));
        }
        BigDecimal value = BigDecimal.ZERO;
        for (BGCell cell : OlapCommService.getInstance().queryList(new QueryRequest(model.getId(), datasetId, filters))) {
            // Cells whose value is not a BigDecimal, null included, are skipped; a query with no
            // cells yields zero.
            if (cell.getValue() instanceof BigDecimal) {
                value = value.add((BigDecimal) cell.getValue());
            }
        }
        return value;
    }
}
