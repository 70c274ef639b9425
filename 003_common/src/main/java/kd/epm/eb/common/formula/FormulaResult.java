package kd.epm.eb.common.formula;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The value a formula gave for one set of its parameters.
 */
public class FormulaResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null value is kept as given; nothing here checks it.
     */
    private final BigDecimal value;

    public FormulaResult(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }
}
