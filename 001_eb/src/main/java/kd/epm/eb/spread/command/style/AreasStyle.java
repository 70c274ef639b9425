/*
 * Bundles one cell style with the list of cell areas it applies to, as a serializable holder that
 * can also be built step by step through setters.
 */
package kd.epm.eb.spread.command.style;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.spread.command.rangedefined.CellArea;

/**
 * 根据区域列表批量设置单元格样式
 * <p>{@link #range}传入待设置样式的单元格区域集合。</p>
 */
public class AreasStyle implements Serializable {

    /**
     * Leaves range and style null until the setters are called.
     */
    public AreasStyle(){}

    /**
     *
     * @param range 待设置样式的单元格区域集合
     * @param style 单元格样式、{@link CellStyleInfo 单元格参数}
     */
    public AreasStyle(List<CellArea> range, CellStyleInfo style){
        // Keeps the caller's list reference, so later changes to that list show up here.
        this.range = range;
        this.style = style;
    }
    /**
     * {@link CellArea 单元格区域}集合。
     */
    private List<CellArea> range;
    /**
     * {@link CellStyleInfo 单元格样式}
     */
    private CellStyleInfo style;

    public List<CellArea> getRange() {
        return range;
    }

    public void setRange(List<CellArea> range) {
        this.range = range;
    }

    public CellStyleInfo getStyle() {
        return style;
    }

    public void setStyle(CellStyleInfo style) {
        this.style = style;
    }
}
