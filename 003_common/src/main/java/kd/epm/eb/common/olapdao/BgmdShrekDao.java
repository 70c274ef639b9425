package kd.epm.eb.common.olapdao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.olap.OlapEngine;
import kd.bos.olap.dataSources.CalcCommandInfo;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.elasticsearch.OlapDataAuditService;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;

/**
 * Calculations done by the OLAP server on the cubes.
 */
public class BgmdShrekDao {

    /**
     * Holds no state, so one instance serves every caller.
     */
    private static final BgmdShrekDao INSTANCE = new BgmdShrekDao();

    public static BgmdShrekDao getInstance() {
        return INSTANCE;
    }

    /**
     * Has the server calculate rules on a cube within the scope: each pair is the member written and
     * the expression written there, members of the main dimension named without their dimension.
     */
    public void calcRule(Model model, String cubeNumber, String mainDimNumber, Map<String, Set<String>> scope,
                         List<Pair<String, String>> rules, boolean addLog) {
        CalcCommandInfo command = new CalcCommandInfo(mainDimNumber, ShrekIdCodeUtils.MONEY);
        // Each dimension limits the calculation to its listed members; an empty scope adds no
        // filter.
        scope.forEach((dim, members) -> command.addFilter(dim, members.toArray(new String[0])));
        rules.forEach(rule -> command.addRule(rule.getP1(), rule.getP2()));
        // Audit is added before the calculation so it covers this command. The audit takes the
        // model's shown number, while the engine takes the model number.
        if (addLog) {
            OlapDataAuditService.getInstance().enhanceCommandWithAudit(model.getShownumber(), cubeNumber, command);
        }
        OlapEngine.calculate(model.getNumber(), cubeNumber, command);
    }
}
