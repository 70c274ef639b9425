package kd.epm.eb.common.olapdao;

import lombok.Getter;
import lombok.Setter;

/**
 * How a calculation reports: whether it returns the cells it changed.
 */
@Getter
@Setter
public class OlapCalcOption {

    /**
     * When true, the calculation returns the cells it changed; false unless set.
     */
    private boolean returnChangeData;
}
