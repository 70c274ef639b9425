package kd.epm.eb.olap.service.biztemplate.strategy;

import java.util.Collections;
import java.util.List;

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
     * The cells whose value now differs from that read before; none when not asked for.
     */
    public List<BGCell> getChangeData() {
        if (request == null) {
            return Collections.emptyList();
        }
        return AlgoCalcUtils.getChangeCell(before, OlapManager.getInstance().queryList(request),
                ModelCacheContext.getOrCreate(request.getModelId()).getDimensionList(request.getDatasetId()));
    }
}
