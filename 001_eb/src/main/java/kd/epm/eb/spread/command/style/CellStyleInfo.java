/*
 * Holds the style attributes for one cell, where unset attributes stay null, or -1 for the two
 * alignments. The ofXxx methods assign and return the same instance so a style can be built in one
 * chained expression, while the plain setters return nothing. Equality and hashing cover all
 * twelve fields, so styles built separately with the same values compare equal.
 */
package kd.epm.eb.spread.command.style;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 单元格样式参数
 *
 * <p>{@link #bls}设置单元格边框边线样式</p>
 * <p>{@link #blc}设置单元格边框边线颜色，取值rgb(1,1,1)</p>
 * <p>{@link #bkc}设置单元格背景色，取值rgb(1,1,1)</p>
 * <p>{@link #frc}设置字体颜色，取值rgb(1,1,1)</p>
 * <p>{@link #fm}单元格格式化字串,参考Java DecimalFormat设置,可以设置单元格值的千分位,精度等格式</p>
 * <p>{@link #va}设置单元格的垂直对齐方式</p>
 * <p>{@link #ha}设置单元格的水平对齐方式</p>
 * <p>{@link #l}设置字体加粗</p>
 * <p>{@link #ww}设置是否单元格文本换行</p>
 */
public class CellStyleInfo implements Serializable {

    private List<String> bls; //borderLineStyle 设置单元格边框边线样式
    private List<String> blc; //borderLineColor 设置单元格边框边线颜色，取值rgb(1,1,1)
    private String bkc; //backColor
    private String frc; //foreColor
    private String fm;
    private int va = -1; //垂直对齐，-1为没设置值
    private int ha = -1; //水平对齐，-1为没设置值
    /**
     * A nullable Boolean keeps unset, true and false as three states; isL folds unset into false,
     * but equals still sees the difference.
     */
    private Boolean l = null; //加粗
    private Boolean ww = null; //可否换行
    private Boolean stf = null; //应用斜体

    //填充模式
    private Integer ti;
    private String f; //公式
    

    public List<String> getBls() {
        return bls;
    }

    public void setBls(List<String> bls) {
        this.bls = bls;
    }

    public List<String> getBlc() {
        return blc;
    }

    public void setBlc(List<String> blc) {
        this.blc = blc;
    }

    public String getBkc() {
        return bkc;
    }

    public void setBkc(String bkc) {
        this.bkc = bkc;
    }

    public CellStyleInfo ofBkc(String bkcVal) {
        this.bkc = bkcVal;
        return this;
    }

    public String getFrc() {
        return frc;
    }

    public void setFrc(String frc) {
        this.frc = frc;
    }

    public CellStyleInfo ofFrc(String frcVal) {
        this.frc = frcVal;
        return this;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public CellStyleInfo ofFm(String fmVal) {
        this.fm = fmVal;
        return this;
    }

    public int getVa() {
        return va;
    }

    /**
     * Dereferences the argument, so a null enum throws NullPointerException, whereas ofVa skips
     * null and keeps the earlier value.
     */
    public void setVa(VerticalAlignEnum vaEnum) {
        this.va = vaEnum.getIndex();
    }

    public CellStyleInfo ofVa(VerticalAlignEnum vaEnum) {
        if (vaEnum != null) {
            this.va = vaEnum.getIndex();
        }
        return this;
    }

    public int getHa() {
        return ha;
    }

    public void setHa(HorizontalAlignEnum haEnum) {
        this.ha = haEnum.getIndex();
    }

    /**
     * Same null handling as ofVa: a null enum leaves ha unchanged, still -1 if it was never set.
     */
    public CellStyleInfo ofHa(HorizontalAlignEnum haEnum) {
        if (haEnum != null) {
            this.ha = haEnum.getIndex();
        }
        return this;
    }

    /**
     * 未设置加粗时返回false
     */
    public Boolean isL() {
        if (this.l == null) {
            return false;
        }
        return l;
    }

    public void setL(Boolean l) {
        this.l = l;
    }

    /**
     * Returns the raw field, so unlike isL it yields null when wrapping was never set; unboxing
     * the result needs a null check.
     */
    public Boolean isWw() {
        return ww;
    }

    public void setWw(Boolean ww) {
        this.ww = ww;
    }

    public Boolean isStf() {
        return stf;
    }

    public void setStf(Boolean stf) {
        this.stf = stf;
    }

    public Integer getTi() {
        return ti;
    }

    public void setTi(Integer ti) {
        this.ti = ti;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public CellStyleInfo ofF(String f) {
        this.f = f;
        return this;
    }

    /**
     * Compares the nullable Booleans as stored, so a style with l unset differs from one with l
     * set to false even though isL returns false for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        CellStyleInfo that = (CellStyleInfo) o;
        return va == that.va && ha == that.ha && Objects.equals(bls, that.bls) && Objects.equals(blc, that.blc)
                && Objects.equals(bkc, that.bkc) && Objects.equals(frc, that.frc) && Objects.equals(fm, that.fm)
                && Objects.equals(l, that.l) && Objects.equals(ww, that.ww) && Objects.equals(stf, that.stf)
                && Objects.equals(ti, that.ti) && Objects.equals(f, that.f);
    }

    /**
     * Hashes the same twelve fields that equals compares, so equal styles always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(bls, blc, bkc, frc, fm, va, ha, l, ww, stf, ti, f);
    }
}
