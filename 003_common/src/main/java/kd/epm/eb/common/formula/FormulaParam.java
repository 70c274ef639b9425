package kd.epm.eb.common.formula;

/**
 * The common context of a formula run: the organisation (entity member number), the period and
 * the year, and the formula's name.
 */
public class FormulaParam {

    private final String entityNum;
    /**
     * Period and year are ints, so they cannot be unset; callers without them pass whatever value
     * they choose.
     */
    private final int period;
    private final int year;
    private final String formulaName;

    /**
     * All fields are final, so one param can be shared across formula runs.
     */
    public FormulaParam(String entityNum, int period, int year, String formulaName) {
        this.entityNum = entityNum;
        this.period = period;
        this.year = year;
        this.formulaName = formulaName;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public int getPeriod() {
        return period;
    }

    public int getYear() {
        return year;
    }

    public String getFormulaName() {
        return formulaName;
    }
}
