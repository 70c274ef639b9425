package kd.epm.eb.olap.service.request;

/**
 * How the algorithm engine takes the rules: whether rules that write outside the scope are left out.
 */
public class AlgoCalcOption {

    /**
     * False by default, so every rule is kept unless the caller asks otherwise.
     */
    private boolean needFilterRule;

    public boolean getNeedFilterRule() {
        return needFilterRule;
    }

    public void setNeedFilterRule(boolean needFilterRule) {
        this.needFilterRule = needFilterRule;
    }
}
