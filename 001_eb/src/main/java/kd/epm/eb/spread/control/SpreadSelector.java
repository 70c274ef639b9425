/*
 * Splits a comma-separated selection into trimmed ranges and drops blank pieces, so "A1:B2, ,C3"
 * gives "A1:B2" and "C3". A null string gives an empty list.
 */
package kd.epm.eb.spread.control;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranges selected in the grid control, e.g. "A1:B2,C3".
 */
public class SpreadSelector {

    private final List<String> rangePosition = new ArrayList<>();

    public SpreadSelector(String ranges) {
        if (ranges != null) {
            for (String range : ranges.split(",")) {
                if (!range.trim().isEmpty()) {
                    rangePosition.add(range.trim());
                }
            }
        }
    }

    public List<String> getRangePosition() {
        return rangePosition;
    }
}
