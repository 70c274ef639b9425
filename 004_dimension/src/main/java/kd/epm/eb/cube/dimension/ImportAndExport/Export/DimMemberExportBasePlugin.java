/*
 * Builds an Excel file of a dimension's members from that dimension's import template. exportData
 * loads the template workbook, queries member rows, links them into a tree by parent id, writes
 * each permitted, non-excluded member depth-first into the first sheet, then stores the workbook
 * as a temporary file and returns its URL. Model cache, dimension, template entity, permissions,
 * custom properties and property cache are fetched lazily and kept for the life of one exporter
 * instance. Subclasses change the query, add columns through setSelfDataToBook and
 * exportCustomProperty, and collect user ids through getUserId.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.servicehelper.DimensionPropertyServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.enums.dimensionEnums.ViewMemberSourceEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.excelImport.POIUtils;
import kd.epm.eb.common.utils.fileImport.FileImportUtils;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;
import kd.epm.eb.olap.service.view.bean.utils.MemberVOAssistUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jetbrains.annotations.NotNull;

/**
 * 维度中成员导出功能
 * Export of dimension members into the first sheet of the dimension's import template, written
 * depth-first so parents precede children.
 */
public class DimMemberExportBasePlugin {
	
	private static final Log log = LogFactory.getLog(DimMemberExportBasePlugin.class);
	
	protected String memberKey;
	protected long modelId;
	protected long dimensionId;
	private String dimensionNumber = null;
	protected long viewId;
	protected ImportEntity importData;
	
	/**
	 * Loaded on first use by getVoUtils and reused; it turns stored codes such as aggregation and
	 * disable flags into cell text.
	 */
	private MemberVOAssistUtils voUtils = null;
	
	protected MemberVOAssistUtils getVoUtils() {
		if (voUtils == null) {
			voUtils = MemberVOAssistUtils.get();
		}
		return voUtils;
	}
	
	public DimMemberExportBasePlugin(String memberKey, long modelId, long dimensionId, long viewId) {
		this.memberKey = memberKey;
		this.modelId = modelId;
		this.dimensionId = dimensionId;
		this.viewId = viewId;
	}
	
	/**
	 * 成员导出
	 */
	public String exportData() {
		// Business exceptions pass through unchanged; any other throwable becomes a KDBizException
		// whose text is its message, or the stack trace when the message is empty. The finally
		// block logs the timing stats in every case.
		LogStats stats = new LogStats("budget-export-log : ");
		stats.addInfo("begin-export.");
		try {
			Workbook workbook = getWorkbook();
			if (workbook == null) {
				throw new KDBizException(ResManager.loadKDString("下载模板失败，请联系管理员。", "DimMemberExportBasePlugin_0", "epm-eb-cube"));
			}
			List<Map<String, Object>> exportData = getExportData();
			if (exportData == null || exportData.isEmpty()) {
				throw new KDBizException(ResManager.loadKDString("没有可导出的数据或者没有当前维度的管理权限。", "DimMemberExportBasePlugin_1", "epm-eb-cube"));
			}
			MemberTreeNode root = buildTree(exportData);
			if (root != null) {
				// The root node itself is not written, only its subtree; writing starts at
				// zero-based row 3, so the template's first three rows stay as they are. When no
				// root is found, no member rows are written but the file is still saved.
				setDataToBook(root.getChildren(), 3, workbook.getSheetAt(0));
			}
			try {
				String name = getImportEntity().getTemplateName();
				return writeFile(workbook, name);
			} catch (IOException ex) {
				throw new KDException(ex, BosErrorCode.systemError);
			}
		} catch (KDBizException ex) {
			throw ex;
		} catch (Throwable ex) {
			String tip = StringUtils.isEmpty(ex.getMessage()) ? Arrays.toString(ex.getStackTrace()) : ex.getMessage();
			throw new KDBizException(tip);
		} finally {
			stats.addInfo("end-export.");
			log.info(stats.toString());
		}
	}
	
	/**
	 * Writes nodes depth-first and returns the next free row index, so each recursive call
	 * continues below the rows of earlier siblings. Example: with a parent A holding children B
	 * and C, starting at row 3 it writes A on row 3, B on row 4 and C on row 5, then returns 6. A
	 * node that fails filterMember takes no row, but its children are still visited.
	 */
	private int setDataToBook(List<MemberTreeNode> nodes, int rowIndex, Sheet firstSheet) {
		if (CollectionUtils.isEmpty(nodes)) {
			return rowIndex;
		}
		Map<String, Header> headerData = getHeaderData();
		// Maps each header's column number text to the header key parsed as an int; writeRow looks
		// up the "disable" column through it.
		Map<String, Integer> numberRowHeadMap = new HashMap<>(16);
		for (Map.Entry<String, Header> headerEntry : headerData.entrySet()) {
			String columnNum = headerEntry.getValue().getColumnNum();
			if (StringUtils.isNotEmpty(columnNum)) {
				numberRowHeadMap.put(columnNum, Integer.parseInt(headerEntry.getKey()));
			}
		}
		for (MemberTreeNode node : nodes) {
			if (filterMember(node)) {
				writeRow(rowIndex, firstSheet, node.getSelf(), numberRowHeadMap);
				rowIndex++;
			}
			// Children are re-sorted by dseq, then by number, just before they are written.
			rowIndex = setDataToBook(node.sort().getChildren(), rowIndex, firstSheet);
		}
		return rowIndex;
	}
	
	/**
	 * A member is exported only when the user may manage it and its member source is not one of
	 * the excluded sources. For the permission check, "memberid" is used when present, otherwise
	 * "id".
	 */
	protected boolean filterMember(MemberTreeNode member) {
		if (member == null) {
			return false;
		}
		return checkPermission(IDUtils.toLong(member.getSelf().getOrDefault("memberid", member.getSelf().get("id"))))
				&& !getMemberSource().contains((String) member.getSelf().get("membersource"));
	}
	
	private Set<String> memberSource = null;
	
	/**
	 * Excluded member sources, built once: only the view preset source when a view is in use,
	 * otherwise the preset, analyze-view and invisible sources.
	 */
	protected Set<String> getMemberSource() {
		if (memberSource == null) {
			memberSource = new HashSet<>();
			if (hasView()) {
				memberSource.add(ViewMemberSourceEnum.PRESET.getIndex());
			} else {
				memberSource.add(MemberSourceEnum.PRESET.getIndex());
				memberSource.add(MemberSourceEnum.ANALYZE_VIEW.getIndex());
				memberSource.add(MemberSourceEnum.COSMIC_INVISIBLE.getIndex());
			}
		}
		return memberSource;
	}
	
	private IModelCacheHelper modelCacheHelper = null;
	
	protected IModelCacheHelper getModelCache() {
		if (modelCacheHelper == null) {
			modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
		}
		return modelCacheHelper;
	}
	
	protected Model getModel() {
		return getModelCache().getModelobj();
	}
	
	private Dimension dimension = null;
	
	protected Dimension getDimension() {
		if (dimension == null) {
			dimension = getModelCache().getDimension(getDimensionId());
		}
		return dimension;
	}
	
	protected String getDimensionNumber() {
		if (dimensionNumber == null) {
			dimensionNumber = getDimension().getNumber();
		}
		return dimensionNumber;
	}
	
	/**
	 * Fixed leading columns are number, show number (left out for EB models), name, simple name
	 * and parent number. Subclass columns follow them, and the disable flag goes into whatever
	 * column the header map names "disable". The disable cell is written only for dimensions in
	 * DISABLE_DIMS or for dimensions that are not preset.
	 */
	protected void writeRow(int rowIndex, Sheet sheet, Map<String, Object> object, Map<String, Integer> headRowMap) {
		int cellNum = 0;
		Row row = sheet.createRow(rowIndex);
		setCellValue(row.createCell(cellNum++), (String) object.get("number"));
		if (!getModel().isModelByEB()) {
			setCellValue(row.createCell(cellNum++), (String) object.get("shownumber"));
		}
		setCellValue(row.createCell(cellNum++), (String) object.get("name"));
		setCellValue(row.createCell(cellNum++), (String) object.get("simplename"));
		setCellValue(row.createCell(cellNum++), (String) object.get("parent.number"));
		
		setSelfDataToBook(row, cellNum, object, headRowMap);
		
		Dimension dimension = getDimension();
		if (Dimension.DISABLE_DIMS.contains(dimension.getDimNum()) || !dimension.isPreset()) {
			Integer disableColumn = headRowMap.get("disable");
			if (disableColumn != null) {
				setCellValue(row.createCell(disableColumn), getVoUtils().getDisable(object.get("fdisable")));
			}
		}
	}
	
	/**
	 * Hook for subclasses to write their own columns starting at cellNum; the base version writes
	 * none.
	 */
	protected void setSelfDataToBook(Row row, int cellNum, Map<String, Object> object, Map<String, Integer> numberRowHeadMap) {
	}
	
	/**
	 * Writes one column per custom property, in the order of the property map, for BGMD and new-EB
	 * models only. cellNum advances even when a member has no value, so each property keeps its
	 * column across rows.
	 */
	protected void exportCustomProperty(Row row, int cellNum, Map<String, Object> object) {
		if (getModel().isModelByBGMD() || getModel().isModelByNewEB()) {
			Map<String, CustomProperty> properties = getCustomProperties();
			if (CollectionUtils.isEmpty(properties)) {
				return;
			}
			for (Map.Entry<String, CustomProperty> entry : properties.entrySet()) {
				CustomPropertyValue propValue = getPropCache().getPropertyValueByMemNumber(getDimensionNumber(), entry.getKey(), (String) object.get("number"));
				if (propValue != null) {
					setCellValue(row.createCell(cellNum), propValue.getNumber());
				}
				cellNum++;
			}
		}
	}
	
	private MemberPropCache propCache = null;
	
	protected MemberPropCache getPropCache() {
		if (propCache == null) {
			propCache = MemberPropCacheService.getOrCreate(getModelId());
		}
		return propCache;
	}
	
	/**
	 * The DataSet is closed by try-with-resources once its rows have been copied into maps; user
	 * lookup runs on those maps afterwards.
	 */
	protected List<Map<String, Object>> getExportData() {
		List<Map<String, Object>> result;
		try (DataSet ds = DB.queryDataSet("queryExportData", BgBaseConstant.epm, getQueryBuilder())) {
			result = CommonServiceHelper.transDataSet(ds);
		}
		queryUser(result);
		return result;
	}
	
	private Map<Object, DynamicObject> user = Maps.newHashMap();
	
	protected Map<Object, DynamicObject> getUser() {
		return user;
	}
	
	/**
	 * Collects user ids through the getUserId hook and loads those users from the bos_user cache
	 * into the user map. With the base hook no ids are added, so the map stays empty.
	 */
	protected void queryUser(List<Map<String, Object>> result) {
		if (CollectionUtils.isEmpty(result)) {
			return;
		}
		Set<Long> userIds = Sets.newLinkedHashSet();
		result.forEach(obj -> getUserId(obj, userIds));
		if (CollectionUtils.isNotEmpty(userIds)) {
			user = BusinessDataServiceHelper.loadFromCache("bos_user", "id,number,name", new QFilter("id", "in", userIds).toArray());
		}
	}
	
	protected void getUserId(@NotNull Map<String, Object> obj, @NotNull Set<Long> userIds) {
	}
	
	/**
	 * Default member query: it selects members of this model and dimension, joined to their names
	 * in the current request language.
	 */
	protected SqlBuilder getQueryBuilder() {
		String entityTable = SysDimensionEnum.getMemberTableByNumber(getDimensionNumber());
		String langTable = entityTable + "_l";
		SqlBuilder sql = new SqlBuilder();
		sql.append("select t.fid as id, t.fnumber as number, l.fname as name, t.faggoprt as aggoprt, t.fseq as dseq, t.fdisable as fdisable, t.fparentid as parent, t.fmembersource as membersource ");
		if (!getModel().isModelByEB()) {
			sql.append(", t.fshownumber as shownumber ");
		}
		if (Dimension.hasSimpleName(getMemberKey())) {
			sql.append(", l.fsimpleName as simpleName ");
		}
		sql.append(" from ").append(entityTable).append(" t ");
		sql.append(" left join ").append(langTable).append(" l on t.fid = l.fid ");
		sql.append(" where t.fmodelid = ? ", getModelId());
		sql.append(" and t.fdimensionid = ? ", getDimensionId());
		sql.append(" and l.flocaleid = ? ", RequestContext.get().getLang().getLocale().toString());
		return sql;
	}
	
	/**
	 * A separate init flag is needed because null is a valid cached result, meaning no member
	 * restriction (logged as admin).
	 */
	private boolean initPermission = false;
	private Set<Long> permissions = null;
	
	public Set<Long> getPermissions() {
		if (!initPermission) {
			permissions = DimMembPermHelper.getPermMembIds(getDimensionNumber(), getModelId(), 0L, getViewId(), DimMembPermType.MANAGER, true);
			if (permissions == null) {
				log.info("MemberPermValidator-is admin.");
			}
			initPermission = true;
		}
		return permissions;
	}
	
	/**
	 * True when there is no permission restriction or the member id is in the managed set.
	 */
	protected boolean checkPermission(Long memberId) {
		return getPermissions() == null || getPermissions().contains(memberId);
	}
	
	/**
	 * Serialises the workbook into memory and saves it as a temporary .xlsx file, returning the
	 * URL from the cache; the input stream is closed in finally even if saving fails.
	 */
	public static String writeFile(Workbook wb, String fileName) throws IOException {
		ByteArrayInputStream inStream = null;
		try (ByteArrayOutputStream outStream = new ByteArrayOutputStream()) {
			wb.write(outStream);
			outStream.flush();
			inStream = new ByteArrayInputStream(outStream.toByteArray());
			return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName + ".xlsx", inStream, 10000);
		} finally {
			POIUtils.safeClose(inStream);
		}
	}
	
	protected Workbook getWorkbook() {
		return FileImportUtils.getInstance(getImportEntity()).createImportTemplate();
	}
	
	protected void setCellValue(Cell cell, String value) {
		cell.setCellValue(value);
	}
	
	protected String getMemberKey() {
		return memberKey;
	}
	
	/**
	 * A view applies only for models that are not EB and have a non-null view id.
	 */
	protected boolean hasView() {
		return !getModel().isModelByEB() && IDUtils.isNotNull(getViewId());
	}
	
	protected long getModelId() {
		return modelId;
	}
	
	protected long getDimensionId() {
		return dimensionId;
	}
	
	protected long getViewId() {
		return viewId;
	}
	
	/**
	 * Builds the template entity by reflection, only once: it creates an ImportContext with a null
	 * page cache, the model cache, the dimension number and name and the member key. Next it calls
	 * the static ImportTemplateHeader.get with that context, then getTemplateData(false). Failures
	 * become a KDBizException, and for an InvocationTargetException the message comes from its
	 * cause.
	 */
	protected ImportEntity getImportEntity() {
		if (importData == null) {
			try {
				Class<?> clazz = Class.forName("kd.epm.eb.formplugin.importplugin.ImportContext");
				Constructor<?> constructor = clazz.getDeclaredConstructor(IPageCache.class,
						IModelCacheHelper.class, String.class, String.class, String.class);
				Object context = constructor.newInstance(null, getModelCache(), getDimensionNumber(), getDimension().getName(), getMemberKey());
				
				Class<?> headerClass = Class.forName("kd.epm.eb.formplugin.importplugin.ImportTemplateHeader");
				Method method = headerClass.getMethod("get", clazz);
				Object header = method.invoke(clazz, context);
				
				method = header.getClass().getMethod("getTemplateData", boolean.class);
				importData = (ImportEntity) method.invoke(header, false);
				
			} catch (Throwable ex) {
				throw new KDBizException(ex instanceof InvocationTargetException ? ex.getCause().getMessage() : ex.getMessage());
			}
		}
		return importData;
	}
	
	protected Map<String, Header> getHeaderData() {
		return getImportEntity().getSheetHeaderMap();
	}
	
	private Map<String, CustomProperty> customProperties = null;
	
	/**
	 * Returns an empty map for models that are neither BGMD nor new EB; otherwise the dimension's
	 * custom properties, queried once.
	 */
	protected Map<String, CustomProperty> getCustomProperties() {
		if (!getModel().isModelByBGMD() && !getModel().isModelByNewEB()) {
			return Collections.emptyMap();
		}
		if (customProperties == null) {
			customProperties = DimensionPropertyServiceHelper.getInstance().queryDimCustomProperties(getModelId(), getDimensionId());
		}
		return customProperties;
	}
	
	/**
	 * Indexes rows by id in query order, then links each row under the row its parent id points to
	 * and records the parent's number as "parent.number". A row whose parent is not in the results
	 * becomes the root when its number equals the dimension number or the view root member's
	 * number; otherwise it is an orphan. The tree is sorted by dseq, then by number, and orphans
	 * are appended after the root's sorted children, so they are exported last. Without a root,
	 * null is returned.
	 */
	private MemberTreeNode buildTree(List<Map<String, Object>> datas) {
		Map<Long, MemberTreeNode> dataMap = new LinkedHashMap<>(datas.size());
		for (Map<String, Object> data : datas) {
			dataMap.put(IDUtils.toLong(data.get("id")), new MemberTreeNode(data));
		}
		MemberTreeNode root = null;
		// 有视图时，视图的根成员也可作为树根
		Member viewRootMember = null;
		if (IDUtils.isNotNull(getViewId())) {
			viewRootMember = getModelCache().getRootMember(getDimensionNumber(), getViewId());
		}
		List<MemberTreeNode> noParentMember = new ArrayList<>(dataMap.size());
		for (MemberTreeNode entry : dataMap.values()) {
			MemberTreeNode parent = dataMap.get(IDUtils.toLong(entry.getSelf().get("parent")));
			if (parent == null) {
				if (StringUtils.equals(getDimensionNumber(), (String) entry.getSelf().get("number"))) {
					root = entry;
				} else {
					if (viewRootMember != null && StringUtils.equals(viewRootMember.getNumber(), (String) entry.getSelf().get("number"))) {
						root = entry;
					} else {
						noParentMember.add(entry);
					}
				}
			} else {
				parent.addChildren(entry);
				entry.getSelf().put("parent.number", parent.getSelf().get("number"));
			}
		}
		Comparator<MemberTreeNode> comparator = Comparator.comparingLong(n -> IDUtils.toLong(n.getSelf().get("dseq")));
		comparator = comparator.thenComparing(n -> (String) n.getSelf().get("number"));
		if (root != null) {
			root.allSort(comparator);
			// 找不到父节点的也要导出
			if (!noParentMember.isEmpty()) {
				root.addChildren(noParentMember);
			}
		}
		return root;
	}
	
	/**
	 * Tree node wrapping one query row; children are created lazily and stay null for leaves.
	 */
	public static class MemberTreeNode implements Comparable<MemberTreeNode> {
		
		private final Map<String, Object> self;
		
		private List<MemberTreeNode> children = null;
		
		private MemberTreeNode(Map<String, Object> self) {
			this.self = self;
		}
		
		public List<MemberTreeNode> getChildren() {
			return children;
		}
		
		public void addChildren(MemberTreeNode child) {
			if (child == null) {
				return;
			}
			if (children == null) {
				children = Lists.newArrayList();
			}
			children.add(child);
		}
		
		public void addChildren(List<MemberTreeNode> children) {
			if (children == null || children.isEmpty()) {
				return;
			}
			if (this.children == null) {
				this.children = Lists.newArrayList();
			}
			this.children.addAll(children);
		}
		
		public Map<String, Object> getSelf() {
			return self;
		}
		
		public MemberTreeNode sort() {
			if (children != null) {
				Collections.sort(children);
			}
			return this;
		}
		
		public void allSort(Comparator<MemberTreeNode> comparator) {
			if (comparator == null || children == null) {
				return;
			}
			children.sort(comparator);
			for (MemberTreeNode child : children) {
				child.allSort(comparator);
			}
		}
		
		@Override
		public int compareTo(MemberTreeNode o) {
			Object seq1 = self.get("dseq");
			Object seq2 = o.getSelf().get("dseq");
			int compare = IDUtils.toLong(seq1).compareTo(IDUtils.toLong(seq2));
			if (compare == 0) {
				compare = ((String) self.get("number")).compareTo((String) o.getSelf().get("number"));
			}
			return compare;
		}
	}
	
}
