/*
 * Carries the spread manager, template model and form view through a style-control pass, with two
 * lists that collect area styles and enum cells as the pass runs. The lists are created with the
 * object and have no setters, so contributors add to the instances the getters return.
 */
package kd.epm.eb.spread.command.stylecontroller;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

/**
 * 嵌入式样式控制上下文
 */

public class FixSpreadStyleControlContext {

    /**
     * 报表管理器
     */
    private IEbSpreadManager ebSpreadManager;

    /**
     * 模板信息
     */
    private ITemplateModel templateModel;

    /**
     * 表单视图
     */
    private IFormView formView;

    /**
     * 区域样式
     */
    private List<AreasStyle> areasStyles = new ArrayList<>();

    /**
     * 枚举单元格
     */
    private List<ECell> enumCells = new ArrayList<>();

    /**
     * formView is not set here and stays null until setFormView is called.
     */
    public FixSpreadStyleControlContext(IEbSpreadManager ebSpreadManager, ITemplateModel templateModel){
        this.ebSpreadManager = ebSpreadManager;
        this.templateModel = templateModel;
    }

    public IEbSpreadManager getEbSpreadManager() {
        return ebSpreadManager;
    }

    public void setEbSpreadManager(IEbSpreadManager ebSpreadManager) {
        this.ebSpreadManager = ebSpreadManager;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }

    public void setTemplateModel(ITemplateModel templateModel) {
        this.templateModel = templateModel;
    }

    /**
     * Returns the live list, not a copy, so additions by one caller are seen by every other holder
     * of this context.
     */
    public List<AreasStyle> getAreasStyles() {
        return areasStyles;
    }

    public List<ECell> getEnumCells() {
        return enumCells;
    }

    public IFormView getFormView() {
        return formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }
}
