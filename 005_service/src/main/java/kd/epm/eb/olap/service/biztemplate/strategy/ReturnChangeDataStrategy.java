package kd.epm.eb.olap.service.biztemplate.strategy;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.olap.service.AlgoCalcUtils;
import kd.epm.eb.olap.service.OlapManager;
import kd.epm.eb.olap.service.request.QueryRequest;

/**
 * Gives the cells a calculation changed, when asked to: the scope is read before and after.
 */
public class ReturnChangeDataStrategy {

    private final boolean returnChangeData;
    /**
     * Stays null unless change data was asked for and queryBefore ran; getChangeData returns
     * nothing while it is null.
     */
    private QueryRequest request;
    private List<BGCell> before = Collections.emptyList();

    public ReturnChangeDataStrategy(boolean returnChangeData) {
        this.returnChangeData = returnChangeData;
    }

    public void queryBefore(QueryRequest request) {
        if (returnChangeData) {
            this.request = request;
            before = OlapManager.getInstance().queryList(request);
        }
    }

    /**
     * The cells whose value now differs from that read before, and those now without value; none
     * when not asked for.
     */
    public List<BGCell> getChangeData() {
        // Also empty when queryBefore was never called, even if change data was asked for.
        if (request == null) {
            return Collections.emptyList();
        }
        List<BGCell> after = OlapManager.getInstance().queryList(request);
        List<BGCell> changes = AlgoCalcUtils.getChangeCell(before, after,
                ModelCacheContext.getOrCreate(request.getModelId()).getDimensionList(request.getDatasetId()));
        Set<Map<String, String>> kept = after.stream().map(BGCell::getMemberMap).collect(Collectors.toSet());
        // A cell read before but gone after is added with a null value, since getChangeCell only
        // walks the after cells.
        before.stream().filter(cell -> !kept.contains(cell.getMemberMap())).forEach(cell -> changes.add(new BGCell(cell.getMemberMap(), null)));
        return changes;
    }
}
