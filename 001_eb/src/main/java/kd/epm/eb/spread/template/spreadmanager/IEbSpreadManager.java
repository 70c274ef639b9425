/*
 * Declares the serializable state that a spread report carries between building the sheet and
 * saving its data. That state includes the book of sheets, the row and column partition dimensions
 * with their members, the page dimensions, member scopes, metric precision, permission and data
 * lock caches, and the model, dataset and process ids. buildReportManager and initModelObj take
 * the template model, and most other members are getters and setters over the state they fill in.
 * Many default methods return null, false, true or a fixed number, and their setters ignore their
 * argument. An implementation has to override both the getter and the setter for such a value to
 * be kept.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import kd.epm.eb.common.bgmddatalock.IBgmdDataLockCache;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.AreaInfo;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

public interface IEbSpreadManager extends Serializable {

    IEBook getEbook();

    void setEbook(IEBook ebook);

    void buildReportManager(ITemplateModel model);

    /**
     * 存储行列维度的范围
     *
     * @return
     */
    default Map<IRowColDimensionEntry, Set<String>> getRowcolentryScopes() {
        // The default has no scopes and returns null, not an empty map, so callers must check for
        // null.
        return null;
    }

    /**
     * 存储度量的精度
     *
     * @return
     */
    Map<String, Integer> getMetricDatatypeMap();

    /**
     * 获取指定列或者行上的维度信息
     *
     * @param col
     * @return
     */
    Map<String, CellDimMember> getColpartitionDimMemsByCol(Integer col);
    /**
     * Row counterpart of getColpartitionDimMemsByCol, keyed the same way by a single row index.
     */
    Map<String, CellDimMember> getRowpartitionDimMemsByRow(Integer row);

    /**
     * 模板中使用到的所有维度所对应的成员的范围。
     * map结构：
     * key:维度id
     * value:成员list
     *
     * @return
     */
    Map<String, Set<String>> getAlldimensionWithMembers();

    /**
     * 浮动维度的成员范围。
     *
     * @return
     */
    Map<String, Set<String>> getFloatMembers();

    /**
     * 单张表内缓存的模型对象，包括实体、模型、是否启用审批流等
     *
     * @return
     */
    IBaseEntry getModelobj();

    /**
     * Paired with getModelobj; whatever is set here is the object the getter hands back.
     */
    void setModelobj(IBaseEntry cacheModelobj);

    /**
     * 页面广维度。
     * key:维度编码
     * value：成员编码
     * 页面维度的个数与模型保持一致，没有放到页面维度中的，替换为[all]
     *
     * @return
     */
    Map<String, PageViewDimMember> getPageViewDims();

    /**
     * 保存，需要被删除的数据
     *
     * @return
     */
    Set<String> getToDeleteData();

    /**
     * Replaces the whole set returned by getToDeleteData.
     */
    void setToDeleteData(Set<String> deleteData);

    /*
    分区维度相关信息
     */
    List<List<CellDimMember>> getColpartitionDimMems();
    void setColpartitionDimMems(List<List<CellDimMember>> colpartitionDimMembers);
    List<String> getColpartitionDims();
    void setColpartitionDims(List<String> colpartitiondims);
    List<List<CellDimMember>> getRowpartitionDimMems();
    void setRowpartitionDimMems(List<List<CellDimMember>> rowpartitionDimMembers);
    List<String> getRowpartitionDims();
    void setRowpartitionDims(List<String> rowpartitiondims);



    /*
    其他相关信息
     */
    boolean isShowNumber();
    void setShowNumber(boolean isShowNumber);
    boolean isShowMetricNumber();

    void setShowMetricNumber(boolean isShowMetricNumber);

    Map<String, List<Long>> getApproveBillDimMembers();
    void setApproveBillDimMembers(Map<String, List<Long>> approveBillDimMembers);

    /**
     * Two overloads answer the same question, one from a cell object and one from its row and
     * column.
     */
    boolean isDimensionCombine(ECell cell);
    boolean isDimensionCombine(int row, int col);

    /**
     * The string that goes with the entries of getToDeleteData; its exact use is up to the
     * implementation.
     */
    String getDeleteSepar();

    IMemberPermCache getMemberPerm();

    IBgmdDataLockCache getDataLock();

    /**
     * 金格下页面维度成员范围的获取。
     *
     * @param templateModel
     * @return
     */
    Map<String, Set<Member>> resolvePageMemberScope(ITemplateModel templateModel);

    /**
     * Takes the same template model type as buildReportManager.
     */
    void initModelObj(ITemplateModel modelObj);

    /*
    展开表头相关的信息
     */
    Map<Integer, List<ECell>> getIndentcells();
    Map<Integer, Boolean> getIndentParents();

    /**
     * 是否是展开表头。
     * 如果是展开表头，则需要计算每一列。否则不需要。
     * @return
     */
    boolean isRowSpan();

    /**
     * 设置展开表头。
     * @param rowSpan
     */
    default void setRowSpan(boolean rowSpan) {
    }

    /**
     * 合成区域管理器
     *
     * @return
     */
    default List<MultiAreaManager> getMultiAreaManager() {
        // Without an override there are no multi-area managers, and the result is null rather than
        // an empty list.
        return null;
    }

    /**
     * 获取指定行列的范围。
     *
     * @param row
     * @param col
     */
    default AreaInfo getAreaInfoByRowCol(int row, int col) {
        // Returns null by default for any row and column, so no cell belongs to an area.
        return null;
    }

    /**
     * 是否有浮动维度。
     *
     * @return
     */
    default boolean isHasFloat() {
        // Stays false unless overridden, because the default setHasFloat below ignores its
        // argument.
        return false;
    }

    /**
     * 设置是否有浮动维度。
     *
     * @param hasFloat
     */
    default void setHasFloat(boolean hasFloat) {
    }


    default Future getFuture() {
        // Raw Future type; the default has no pending task and returns null.
        return null;
    }

    /**
     * 浮动维度是否在行上。
     *
     * @return
     */
    default boolean isFloatOnRow() {
        // By default the floating dimension is taken to be on rows.
        return true;
    }


    /**
     * Does nothing by default, so isFloatOnRow keeps returning true unless both methods are
     * overridden.
     */
    default void setFloatOnRow(boolean isfloatonrow) {

    }
    
    /**
     * Ignores its argument by default, leaving isNeedCheckPerm at true.
     */
    default void setNeedCheckPerm(boolean isCheckPerm) {
    }

    default boolean isNeedCheckPerm() {
    	// Permission checks are on unless an implementation overrides this.
    	return true;
    }

    /**
     * 计算表格中维度成员表达式时使用到的成员
     * @param rowcolEntry
     * @param entryScopeType
     * @return
     */
    default Set<Member> resolveScopeByDimensionEntry(IRowColDimensionEntry rowcolEntry, String entryScopeType){
        // The default resolves no members and returns null, for any entry and scope type.
        return null;
    }


    Map<String, Long> getDimemsionViews();


    void setDimemsionViews(Map<String, Long> dimemsionViews);

    boolean isShowProperty();

    void setShowProperty(boolean isShowProperty);

    /**
     * 对应的模型ID
     * @return
     */
    Long getBusModelid();
    void setBusModelid(Long busModelid);

    /**
     * 绑定数据集ID
     * @return
     */
    Long getDatasetid();
    void setDatasetid( Long datasetid);

    /**
     * 表样下绑定的流程ID
     * @return
     */
    Long getReportProcessId();
    void setReportProcessId(Long reportProcessId);

    /**
     * 绑定的流程ID
     * @return
     */
    Long getProcessId();
    void setProcessId(Long processId);

    /**
     * 数据流程的场景:表样、动态表、图表、资源夹
     * @return
     */
    String getProcessType();
    void setProcessType(String processType);

    String getVarFlagStr();

    void setVarFlagStr(String varFlagStr);

    /**
     * Uses the get prefix for a boolean, unlike the is-named flags above.
     */
    boolean getIsPreview();

    void setIsPreview(boolean isPreview);

    /**
     * Boxed Integer, so an implementation can return null.
     */
    Integer getMetricRowIndex();

    Integer getMetricColIndex();

    default IModelCacheHelper getModelCacheHelper() {
        // The default has no model cache and returns null.
        return null;
    }

    /**
     * report_fml 公式对应的值
     * @return map：公式信息
     */
    Map<String, Map<String,String>> getFormulaMap() ;

    /***
     *  @description report_fml 公式对应的值
     * @param formulaMap map：公式信息
     */
    void setFormulaMap(Map<String, Map<String, String>> formulaMap);

    Map<String, Map<String,String>> getOutAreaHyperLink() ;

    void  setOutAreaHyperLink(Map<String, Map<String,String>> outAreaHyperLinks) ;

    int getDimMemDefaultDisplayType();

    void setDimMemDefaultDisplayType(int dimMemDefaultDisplayType);

    default int getMaxSize() {
        // Default limit of 500000; the setter below ignores its argument, so this value stays
        // unless both methods are overridden.
        return 500000;
    }

    default void setMaxSize(int maxSize) {
    }
}
