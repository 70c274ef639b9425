package kd.epm.eb.spread.control;

import java.util.List;

import kd.epm.eb.spread.command.style.AreasStyle;

/**
 * The grid control of a report page, as the server drives it.
 */
public interface ISpreadContainer {

    void setCellStyle(List<AreasStyle> areasStyles);

    /**
     * The flag applies to every row in the list.
     */
    void setRowsVisible(List<Integer> rows, boolean visible);
}
