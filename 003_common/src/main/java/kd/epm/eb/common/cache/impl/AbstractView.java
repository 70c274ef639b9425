/*
 * Loads one dimension view's members from the view-member table and turns them into a member tree.
 * The id constructor fills only the header fields from the view record, so the model and dimension
 * still have to be set before the first `init` call. `init` runs `initData` under a lock, and
 * `initData` does the work in order: it queries rows, builds members through `createMember`,
 * rewrites parent ids, optionally loads extra member fields, then builds the tree, sets the init
 * flag and calls `afterInit`.
 */
package kd.epm.eb.common.cache.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.utils.ObjectCache;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractView extends AbstractTree {

	private static final Log log = LogFactory.getLog(AbstractView.class);

	private Model model = null;

	public void setModel(Model model) {
		this.model = model;
	}

	public Model getModel() {
		return model;
	}

	private Dimension dimension = null;

	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	public Dimension getDimension() {
		return dimension;
	}

	private String source = null;

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	private String usage = null;

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public String getUsage() {
		return usage;
	}

	private Long viewGroupId = null;

	/**
	 * Field list for the view record read by the id constructor; every field listed here is copied
	 * into this object.
	 */
	public final static String VIEW_FIELDS = "id,number,name,source,usage,version,viewgroup.id";

	public void setViewGroupId(Long viewGroupId) {
		this.viewGroupId = viewGroupId;
	}

	public Long getViewGroupId() {
		return viewGroupId;
	}

	public AbstractView() {
		super();
	}

	/**
	 * Throws `KDBizException` when no view record exists for `viewId`; the view still needs
	 * `setModel` and `setDimension` before `init`.
	 */
	public AbstractView(Long viewId) {
		super();
		DynamicObject view = BusinessDataServiceHelper.loadSingleFromCache(viewId, "eb_dimensionview",
				VIEW_FIELDS);
		if (view == null) {
			throw new KDBizException(
					ResManager.loadResFormat("视图不存在，视图id为：%1", "AbstractView_0", "epm-eb-common", viewId));
		}
		this.setId(view.getLong("id"));
		this.setName(view.getString("name"));
		this.setNumber(view.getString("number"));
		this.source = view.getString("source");
		this.usage = view.getString("usage");
		this.viewGroupId = view.getLong("viewgroup.id");
		this.setVersion(view.getLong("version"));
	}

	/**
	 * The cheap `isInit` check skips locking once the view is loaded. The lock is on the class,
	 * not the instance, so loading of every view in the process runs one at a time.
	 */
	@Override
	protected void init() {
		if (isInit()) {
			return;
		}
		synchronized (AbstractView.class) {
			this.initData();
		}
	}

	/**
	 * 初始化视图成员数据
	 */
	protected void initData() {
		// Preconditions: the id, the model with its id and the dimension with its id must all be
		// set, otherwise `KDBizException` is thrown before any query runs.
		Long viewId = getId();
		if (viewId == null) {
			throw new KDBizException("view init error. viewId is null.");
		}
		Model model = getModel();
		if (model == null || model.getId() == null) {
			throw new KDBizException("view init error. model is null.");
		}
		Dimension dim = getDimension();
		if (dim == null || dim.getId() == null) {
			throw new KDBizException("view init error. dimension is null.");
		}

		LogStats logs = new LogStats("budget-data-log : ");
		logs.addInfo("begin buildMembers.");
		logs.addInfo("model number = " + model.getNumber());
		logs.addInfo("dimension number = " + dim.getNumber());
		logs.addInfo("view id = " + viewId);

		// hashInit
		if (this.isInit()) {
			logs.addInfo("initData is end."); // NOSONAR
			log.info(logs.toString());
			return;
		}

		// The same flag controls both selecting `fsimplename` and reading it per row, so those two
		// places must stay in step.
		boolean hasName = Dimension.hasSimpleName(dim.getMemberModel());
		List<Member> members = new ArrayList<>();
		ObjectCache  objCache = ObjectCache.get();
		//获取成員版對象
		Map <Long, Member> viewMemberMap  = Maps.newHashMapWithExpectedSize(16);//只用于处理特殊字段
		// Maps each view-member row id (`fid`) to its member id, because `fparentid` points at the
		// parent's row, not at the parent member.
		Map <Long, Long>   viewIdMap      = Maps.newHashMapWithExpectedSize(16);//视图成员id-成员id

		setLang(RequestContext.get().getLang());

		SqlBuilder sql = new SqlBuilder();
		sql.append("select t.fid as fid, t.fmemberid as fmemberid, t.frefview as frefview, t.fnumber as fnumber, t.fshownumber as fshownumber, ");
		sql.append("t.flongnumber as flongnumber, t.flevel as flevel, t.fparentid as fparent, t.faggoprt as faggoprt, ");
		sql.append("t.fdseq as fdseq, t.fdisable as fdisable, t.fmembersource as fmembersource, l.fname as fname ");
		if (hasName) {
			sql.append(", l.fsimplename as fsimplename ");
		}
		sql.append(" from t_eb_viewmember t ");
		// Left join, so members without a name row in the current request language still load,
		// with a null name.
		sql.append(" left join ").append(dimension.getMemberLangTable())
				.append(" l on t.fmemberid = l.fid and l.flocaleid = ?", getLang().getLocale().toString());
		sql.append(" where t.fmodelid = ?", getModel().getId());
		sql.append(" and t.fdimensionid = ?", dim.getId());
		sql.append(" and t.fviewid = ?", getId());
		// For the internal-company dimension only rows whose `fenable` is "1" are loaded.
		if(SysDimensionEnum.InternalCompany.getNumber().equals(dimension.getNumber())){//内部公司只取启用的成员
			sql.append(" and t.fenable = ?", "1");
		}
		// Query failures are logged and thrown, so the view stays uninitialized and is loaded again
		// on next use.
		try (DataSet ds = DB.queryDataSet("queryViewMember", BgBaseConstant.epm, sql)) {
			if (ds != null) {
				members = Lists.newArrayListWithExpectedSize(16);
				for (Row row : ds) {
					viewIdMap.put(row.getLong("fid"), row.getLong("fmemberid"));
					//成员id
					Long id = row.getLong("fmemberid");
					Long parentId = row.getLong("fparent");
					Member member = createMember();
					member.setId(id);
					member.setName(objCache.valueOf(row.getString("fname")));
					member.setNumber(objCache.valueOf(row.getString("fnumber")));
					member.setShowNumber(objCache.valueOf(row.getString("fshownumber")));
					member.setLongNumber(row.getString("flongnumber"));
					member.setLevel(row.getInteger("flevel"));
					// A null parent becomes 0 before it is remapped below.
					member.setParentId(objCache.valueOf(parentId != null ? parentId : 0));
					member.setAggType(objCache.valueOf(row.getString("faggoprt")));
					member.setSeq(row.getInteger("fdseq"));
					member.setDisable(row.getBoolean("fdisable"));
					member.setSource(objCache.valueOf(row.getString("fmembersource")));
					if (hasName) {
						member.setSimpleName(objCache.valueOf(row.getString("fsimplename")));
					}
					//引用视图
					Long refViewId = row.getLong("frefview");
					// The reference view is set only when `frefview` holds a non-empty id.
					if(IDUtils.isNotEmptyLong(refViewId)){
						member.setRefViewId(refViewId);
					}

					// `ViewMember` instances also keep their own row id, so they can be told apart
					// from the shared member id.
					if (member instanceof ViewMember) {
                        ViewMember memberTemp = (ViewMember) member;
						memberTemp.setVId(row.getLong("fid")); //NOSONAR
					}
					members.add(member);
					//缓存对象，在下面处理
					viewMemberMap.put(member.getId(), member);
				}
			}
		} catch (Throwable ex) {
			log.error("queryViewMember-eror", CommonServiceHelper.getStackTraceStr(ex));
			log.error("queryViewMember-error:", sql.toString());
			throw ex;
		}
		//转换为父节点取真实id
		if (CollectionUtils.isNotEmpty(members)) {
			for (Member member : members) {
				member.setParentId(viewIdMap.getOrDefault(member.getParentId(), 0L));
			}
		}

		//处理特殊字段
		if (dim.isChangeType() && !viewMemberMap.isEmpty()) {
			handleMemberSpecialField(viewMemberMap);
		}

		// build
		buildMemberTree(members, logs);

		// listItems
		logs.addInfo("member size = " + this.getRefMember().size());
		logs.addInfo("end buildMembers.");
		log.info(logs.toString());

		// hashInit
		this.setInit(true);
		afterInit();
	}

	/**
	 * 处理成员特殊字段
	 */
	private void handleMemberSpecialField(Map<Long, Member> viewMemberMap) {
		// Queries the dimension's member entity for this model, this dimension and the loaded
		// member ids. Exceptions are not caught here, so they leave `initData` unfinished.
		Dimension dim = this.getDimension();
		boolean changeExFlag = dim.isChangeType();
		QFBuilder builder = new QFBuilder();
		builder.add(new QFilter("model", "=", this.getModel().getId()));
		builder.add(new QFilter("dimension", "=", dim.getId()));
		builder.add(new QFilter("id", "in", viewMemberMap.values().stream()
				.map(BaseCache::getId).distinct().toArray()));

		StringBuilder selectField = new StringBuilder("id");
		if (changeExFlag) {
			selectField.append(", isPeriodDistribution");
		}

		//聚合操作类型
		Set<String> aggOprts = new HashSet<>();
		// Aggregation signs that mark the view as having aggregation; a single member with either
		// sign sets `hasAgg`, and it is never cleared here.
		aggOprts.add(AggOprtEnum.SUBSTRACT.getSign());
		aggOprts.add(AggOprtEnum.SKIP.getSign());

		try (DataSet ds = QueryServiceHelper.queryDataSet("loadMember", dim.getMemberModel(), selectField.toString(),
				builder.toArrays(), null)) {
			if (ds != null) {
				Long id;
				Member member;
				for (Row row : ds) {
					id = row.getLong("id");
					// Rows whose id was not loaded from the view are skipped.
					if (!viewMemberMap.containsKey(id)) {
						continue;
					}
					member = viewMemberMap.get(id);

					if (changeExFlag) {
						if (!this.isHasAgg() && aggOprts.contains(member.getAggType())) {
							this.setHasAgg(true);
						}
						member.setHasPeriodDistribution(row.getBoolean("isPeriodDistribution"));
					}
				}
			}
		}
	}

	@Override
	public String getDimNum() {
		return this.getDimension().getDimNum();
	}

	@Override
	protected String getTableName() {
		return this.getDimension().getTableName();
	}

	/**
	 * Taken from the dimension's model, not from the model set on this view.
	 */
	@Override
	protected long getModelId() {
		return this.getDimension().getModel().getId();
	}

	@Override
	protected long getDimensionId() {
		return this.getDimension().getId();
	}
}
