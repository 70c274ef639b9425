/*
 * Locates the report-editing plugin behind a form view and exposes its view, page cache, spread
 * manager, template model, container and selection through one object. The constructor searches
 * the given view's plugins, then task-execution plugins reached through reflection, then the
 * parent view, and throws if none is found. Every other method delegates to that plugin, mostly
 * converting row and column numbers to cell positions or flattening page-dimension maps keyed by
 * dimension number.
 */
package kd.epm.eb.spread.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.epm.eb.common.utils.ExcelUtils;
import kd.epm.eb.common.utils.Point;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;
import kd.epm.eb.spread.control.ISpreadContainer;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

import org.apache.commons.lang3.tuple.Triple;

public class ReportEditHelper {

    private final IFormView formView;
    private final IPageCache pageCache;
    private AbstractReportPlugin reportPlugin = null;

    public ReportEditHelper(IFormView formView) {
        // First pass: a plugin registered directly on this view that is a report plugin; the first
        // match wins.
        FormViewPluginProxy proxy = (FormViewPluginProxy) formView.getService(FormViewPluginProxy.class);
        for (IFormPlugin plugin : proxy.getPlugIns()) {
            if (plugin instanceof AbstractReportPlugin) {
                reportPlugin = (AbstractReportPlugin) plugin;
                break;
            }
        }

        // 当前页面没有找到，再从任务执行插件中查找
        if (reportPlugin == null) {
            // Fallback: the task plugin interface is loaded by name through reflection, and a
            // missing class or missing no-argument getReportProcessPlugin method becomes a
            // KDBizException carrying the reflective error message.
            Class<?> iBgTaskExecutePlugin;
            Method reportPluginMethod;
            try {
                iBgTaskExecutePlugin = Class.forName("kd.epm.eb.formplugin.task.command" +
                        ".IBgTaskExecutePlugin");
                reportPluginMethod = iBgTaskExecutePlugin.getMethod("getReportProcessPlugin");
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                throw new KDBizException(e.getMessage());
            }

            // 找不到，再找父视图
            reportPlugin = findReportPlugin(formView, iBgTaskExecutePlugin, reportPluginMethod);
            // Only one parent level is searched, and only when the current view yielded nothing.
            if (reportPlugin == null && formView.getParentView() != null) {
                reportPlugin = findReportPlugin(formView.getParentView(),
                        iBgTaskExecutePlugin, reportPluginMethod);
            }
        }

        // From here on reportPlugin is non-null, which every other method of this class relies on.
        if (reportPlugin == null) {
            throw new KDBizException("Page or parent page not ReportEditPage.");
        }

        // Taken from the found plugin rather than the constructor argument, so it is the parent
        // view when the plugin was found there.
        this.formView = reportPlugin.getView();
        pageCache = reportPlugin.getPageCache();
        reportPlugin.getSpreadManager();
        reportPlugin.getSpreadContainer();
        reportPlugin.getTemplateModel();
    }

    /**
     * Scans the view's plugins in order and stops at the first that is either a report plugin or
     * implements the task interface; in the second case it returns whatever getReportProcessPlugin
     * yields, so a null result there ends the search without checking later plugins.
     */
    private AbstractReportPlugin findReportPlugin(IFormView formView,
                                                  Class<?> iBgTaskExecutePlugin,
                                                  Method reportPluginMethod) {
        FormViewPluginProxy proxy = (FormViewPluginProxy) formView.getService(FormViewPluginProxy.class);
        for (IFormPlugin plugin : proxy.getPlugIns()) {
            if (plugin instanceof AbstractReportPlugin) {
                return (AbstractReportPlugin) plugin;
            }
            if (iBgTaskExecutePlugin.isAssignableFrom(plugin.getClass())) {
                try {
                    return (AbstractReportPlugin) reportPluginMethod.invoke(plugin);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new KDBizException(e.getMessage());
                }
            }
        }

        return null;
    }

    public IFormView getFormView() {
        return formView;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public IEbSpreadManager getSpreadManager() {
        return reportPlugin.getSpreadManager();
    }

    public ITemplateModel getTemplateModel() {
        return reportPlugin.getTemplateModel();
    }

    public ISpreadContainer getSpreadContainer() {
        return reportPlugin.getSpreadContainer();
    }

    public void refreshModelCache() {
        // 刷新模型基础资料缓存
        reportPlugin.getModelCacheHelper(null, true);
    }

    /**
     * 获取模板页面维度
     */
    public List<String> getPageDim() {

        ITemplateModel templateModel = getTemplateModel();
        // One dimension number per page member entry, in template order; duplicates are kept.
        return templateModel.getPagemembentry().stream()
                .map(p -> p.getDimension().getNumber())
                .collect(Collectors.toList());
    }

    /**
     * 获取页面维度成员
     */
    public Map<String, String> getPageViewMember() {
        IEbSpreadManager spreadManager = getSpreadManager();
        Map<String, String> pageMemberMap = new HashMap<>(16);
        // Maps each page dimension number to the number of its currently chosen member.
        for (Map.Entry<String, PageViewDimMember> pageViewDim :
                spreadManager.getPageViewDims().entrySet()) {
            pageMemberMap.put(pageViewDim.getKey(), pageViewDim.getValue().getNumber());
        }

        return pageMemberMap;
    }

    /**
     * 获取维度视图
     */
    public Map<String, Long> getPageViewView() {
        IEbSpreadManager spreadManager = getSpreadManager();
        Map<String, Long> pageViewMap = new HashMap<>(16);
        for (Map.Entry<String, PageViewDimMember> pageViewDim :
                spreadManager.getPageViewDims().entrySet()) {
            // 页面维度和视图是一一对应的，所以视图用维度获取
            String dimNum = pageViewDim.getKey();
            // A page dimension with no entry in the dimension view map is still added, with a null
            // view id.
            pageViewMap.put(dimNum, spreadManager.getDimemsionViews().get(dimNum));
        }

        return pageViewMap;
    }

    /**
     * 获取单元格维度成员
     */
    public Map<String, String> getMemberMapByCell(int row, int col) {
        // ExcelUtils.xy2Pos takes the column first, so row and col are passed in reverse order.
        String pos = ExcelUtils.xy2Pos(col, row);
        return getMemberMapByCell(pos);
    }

    public Map<String, String> getMemberMapByCell(String pos) {
        Point point = ExcelUtils.pos2Point(pos);
        return reportPlugin.getAllDimMembNumByCell(point);
    }

    /**
     * 获取范围批量成员对象
     */
    public List<Map<String, String>> getMemberMapByRange(List<String> posList) {

        return reportPlugin.getAllDimMemNumByRange(posList);
    }

    /**
     * 取得单元格的维度视图
     */
    public Map<String, Long> getDimensionViewByCell(int row, int col) {
        String pos = ExcelUtils.xy2Pos(col, row);
        return getDimensionViewByCell(pos);
    }

    public Map<String, Long> getDimensionViewByCell(String pos) {
        return reportPlugin.getDimensionViewByPos(pos);
    }

    /**
     * 获取范围的维度视图
     */
    public Triple<Map<String, Long>, Map<String, Map<String, Long>>, Map<String, Map<String, Long>>>
    getDimensionViewByRange(List<String> posList) {
        return reportPlugin.getDimensionViewByRange(posList);
    }

    // 判断范围内的是否存在不同维度视图
    public boolean existsMultiView(Map<String, Map<String, Long>> viewRangeMap) {
        // 实现：把范围维度分别取出，比较视图因子是否唯一
        Map<String, Long> viewMap = new HashMap<>(16);
        // Records the first view id seen for each dimension across all ranges and returns true at
        // the first later id that differs; for example ranges {Entity:1, Account:5} and {Entity:1,
        // Account:6} return true at Account, while an empty map returns false. The outer range
        // keys are ignored.
        for (Map<String, Long> viewRange : viewRangeMap.values()) {
            Set<Map.Entry<String, Long>> entrySet = viewRange.entrySet();
            for (Map.Entry<String, Long> entry : entrySet) {
                String key = entry.getKey();
                Long value = entry.getValue();
                Long viewId = viewMap.get(key);
                if (viewId == null) {
                    viewMap.put(key, value);
                } else {
                    if (viewId.longValue() != value.longValue()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // 获取模板选中范围
    public List<String> getSelectedRange() {
        // Position strings of the current selection, as reported by the plugin's spread selector.
        return reportPlugin.getSpreadSelector().getRangePosition();
    }

    /**
     * 提示信息
     */
    public void showTipNotification(String tips) {
        // Shown on the resolved view, which may be the parent rather than the view passed to the
        // constructor.
        formView.showTipNotification(tips);
    }

}
