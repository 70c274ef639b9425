package kd.epm.eb.common.dao.adjust;

import java.math.BigDecimal;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * One cell of an adjustment: its dataset and members (dimension number to member number), the
 * amount in the cube before, the amount adjusted and the amount after.
 */
@Getter
@Setter
public class CompareDataPojo {

    private Long datasetId;
    private Map<String, String> memberMap;
    /**
     * Amounts start at zero, not null, so arithmetic on a cell never filled does not throw.
     */
    private BigDecimal beforeValue = BigDecimal.ZERO;
    private BigDecimal adjustValue = BigDecimal.ZERO;
    private BigDecimal afterValue = BigDecimal.ZERO;
}
