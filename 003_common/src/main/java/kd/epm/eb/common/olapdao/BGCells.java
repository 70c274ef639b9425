package kd.epm.eb.common.olapdao;

import java.util.List;

/**
 * Helpers for cells.
 */
public class BGCells {

    /**
     * The cell as a row like those of a cube query: the value, then the member of each dimension in
     * the order given.
     */
    public static Object[] toArray(BGCell cell, List<String> dims) {
        // Example: dims [Entity, Year] give [value, entity member, year member]; a dimension
        // absent from the cell gives null.
        Object[] row = new Object[dims.size() + 1];
        row[0] = cell.getValue();
        for (int i = 0; i < dims.size(); i++) {
            row[i + 1] = cell.getMemberMap().get(dims.get(i));
        }
        return row;
    }
}
