/*
 * Builds an in-memory picture of one model from the platform tables and answers structure lookups
 * from it. The constructor reads the model row, then its dimensions, views, datasets and
 * business-model view entries, in that order, into the maps below. Later lookups resolve a
 * dimension number and view id to a tree through Dimension.getTree, where view id null or 0 means
 * the dimension's own tree. A lookup on an unknown dimension, dataset or business model returns
 * null, an empty list or an empty map rather than throwing.
 */
package kd.epm.eb.common.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.AbstractTree;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.cache.impl.ViewMember;

/**
 * Loads a model's structure once: the model, its dimensions and views (their members on first use),
 * its datasets and the default views of its business models.
 */
public class ModelCacheHelper implements IModelCacheHelper {

    private final Model model = new Model();
    private final Map<Long, Dimension> dimensionsById = new HashMap<>();
    /**
     * Maps each dataset id to the id of the business model it belongs to.
     */
    private final Map<Long, Long> busModelOfDataset = new HashMap<>();
    /**
     * Maps each dataset id to its dimensions keyed by entry seq; the TreeMap makes the values come
     * out in ascending seq order.
     */
    private final Map<Long, TreeMap<Integer, Dimension>> datasetDimensions = new HashMap<>();
    /**
     * Maps each business model id to a map from dimension number to the default view id of that
     * dimension's view group.
     */
    private final Map<Long, Map<String, Long>> busModelViews = new HashMap<>();
    /**
     * Maps each business model id to a map from dimension number to the view group id set on the
     * business model's view entry.
     */
    private final Map<Long, Map<String, Long>> busModelViewGroups = new HashMap<>();

    public ModelCacheHelper(Long modelId) {
        DynamicObject obj = QueryServiceHelper.queryOne("epm_model", "id, number, shownumber, name, reporttype, datasource",
                new QFilter("id", "=", modelId).toArray());
        // A missing model stops construction with a business exception, so no helper exists for an
        // unknown id.
        if (obj == null) {
            throw new KDBizException(ResManager.loadResFormat("模型不存在，模型id为：%1", "ModelCacheHelper_0", "epm-eb-common", modelId));
        }
        model.setId(obj.getLong("id"));
        model.setNumber(obj.getString("number"));
        model.setShownumber(obj.getString("shownumber"));
        model.setName(obj.getString("name"));
        model.setReportType(obj.getInt("reporttype"));
        model.setDataSourceId(obj.getLong("datasource"));
        // The language is taken from the request that builds this helper, not from later requests
        // that reuse it.
        model.setLang(RequestContext.get().getLang());
        // Dimensions must load first: the three loaders after it resolve dimension ids through
        // dimensionsById, and a row whose dimension is not there is skipped.
        loadDimensions();
        loadViews();
        loadDatasets();
        loadBusModels();
    }

    private void loadDimensions() {
        // Rows come sorted by dseq, so the model receives its dimensions in seq order.
        for (DynamicObject row : QueryServiceHelper.query("eb_dimension",
                "id, number, name, shortnumber, membermodel, dseq, issysdimension, fieldmapped",
                new QFilter("model", "=", model.getId()).toArray(), "dseq")) {
            Dimension dimension = new Dimension();
            dimension.setId(row.getLong("id"));
            dimension.setNumber(row.getString("number"));
            dimension.setName(row.getString("name"));
            dimension.setShortNumber(row.getString("shortnumber"));
            dimension.setMemberModel(row.getString("membermodel"));
            dimension.setSeq(row.getInt("dseq"));
            dimension.setPreset(row.getBoolean("issysdimension"));
            dimension.setFieldMapped(row.getString("fieldmapped"));
            dimension.setModel(model);
            model.addDimension(dimension);
            dimensionsById.put(dimension.getId(), dimension);
        }
    }

    private void loadViews() {
        for (DynamicObject row : QueryServiceHelper.query("eb_dimensionview",
                "id, number, name, source, usage, version, viewgroup, dimension",
                new QFilter("model", "=", model.getId()).toArray())) {
            Dimension dimension = dimensionsById.get(row.getLong("dimension"));
            // Views whose dimension is not among this model's dimensions are dropped.
            if (dimension == null) {
                continue;
            }
            View view = new View();
            view.setId(row.getLong("id"));
            view.setNumber(row.getString("number"));
            view.setName(row.getString("name"));
            view.setSource(row.getString("source"));
            view.setUsage(row.getString("usage"));
            view.setVersion(row.getLong("version"));
            view.setViewGroupId(row.getLong("viewgroup"));
            view.setModel(model);
            view.setDimension(dimension);
            dimension.addView(view);
        }
    }

    private void loadDatasets() {
        // Several rows may come back for one dataset, one for each entry, so the per-dataset
        // TreeMap is fetched with computeIfAbsent and filled across rows.
        for (DynamicObject row : QueryServiceHelper.query("eb_dataset",
                "id, businessmodel, entryentity.datasetdim, entryentity.seq",
                new QFilter("model", "=", model.getId()).toArray())) {
            Long datasetId = row.getLong("id");
            busModelOfDataset.put(datasetId, row.getLong("businessmodel"));
            // The map is created even when the entry's dimension is unknown, so the dataset still
            // has an entry.
            TreeMap<Integer, Dimension> dims = datasetDimensions.computeIfAbsent(datasetId, k -> new TreeMap<>());
            Dimension dimension = dimensionsById.get(row.getLong("entryentity.datasetdim"));
            if (dimension != null) {
                // Two entries with the same seq leave only the later row's dimension.
                dims.put(row.getInt("entryentity.seq"), dimension);
            }
        }
    }

    private void loadBusModels() {
        for (DynamicObject row : QueryServiceHelper.query("eb_businessmodel",
                "id, viewentry.dimension, viewentry.viewgroup, viewentry.viewgroup.defaultview",
                new QFilter("model", "=", model.getId()).toArray())) {
            Dimension dimension = dimensionsById.get(row.getLong("viewentry.dimension"));
            // Both maps are created for every business model row, so a business model with no
            // usable entries still yields empty maps.
            Map<String, Long> views = busModelViews.computeIfAbsent(row.getLong("id"), k -> new HashMap<>());
            Map<String, Long> groups = busModelViewGroups.computeIfAbsent(row.getLong("id"), k -> new HashMap<>());
            // A value of 0 means no default view, and such an entry is not recorded; for example,
            // dimension "Entity" with default view 123 stores "Entity" → 123.
            long viewId = row.getLong("viewentry.viewgroup.defaultview");
            if (dimension != null && viewId != 0L) {
                views.put(dimension.getNumber(), viewId);
            }
            if (dimension != null && row.getLong("viewentry.viewgroup") != 0L) {
                groups.put(dimension.getNumber(), row.getLong("viewentry.viewgroup"));
            }
        }
    }

    @Override
    public Model getModelobj() {
        return model;
    }

    @Override
    public Dimension getDimension(String number) {
        return model.getDimension(number);
    }

    @Override
    public Dimension getDimension(Long id) {
        return dimensionsById.get(id);
    }

    @Override
    public List<Dimension> getDimensionList() {
        // The dimensions are copied and sorted by seq here, so the result does not depend on the
        // order the model keeps them in.
        List<Dimension> list = new ArrayList<>(model.getDimensions().values());
        list.sort((a, b) -> Integer.compare(a.getSeq(), b.getSeq()));
        return list;
    }

    @Override
    public List<Dimension> getDimensionList(Long datasetId) {
        TreeMap<Integer, Dimension> dims = datasetDimensions.get(datasetId);
        // An unknown dataset yields an immutable empty list; a known one yields a new list in
        // entry seq order.
        return dims == null ? Collections.emptyList() : new ArrayList<>(dims.values());
    }

    @Override
    public String[] getDimensionNums() {
        return getDimensionList().stream().map(Dimension::getNumber).toArray(String[]::new);
    }

    @Override
    public String[] getDimensionNums(Long datasetId) {
        return getDimensionList(datasetId).stream().map(Dimension::getNumber).toArray(String[]::new);
    }

    /**
     * Returns null for an unknown dimension number; callers turn that into null or an empty list.
     */
    private AbstractTree tree(String dimNumber, Long viewId) {
        Dimension dimension = getDimension(dimNumber);
        return dimension == null ? null : dimension.getTree(viewId);
    }

    private AbstractTree tree(Member member) {
        if (member == null || member.getDimension() == null) {
            return null;
        }
        // A ViewMember is looked up in its own view's tree; any other member uses a null view id,
        // which selects the dimension's own tree.
        return member.getDimension().getTree(member instanceof ViewMember ? ((ViewMember) member).getViewId() : null);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, String memberNumber) {
        // Tree lookups load the members on first use through the tree's init.
        AbstractTree tree = tree(dimNumber, viewId);
        return tree == null ? null : tree.getMember(memberNumber);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, Long memberId) {
        AbstractTree tree = tree(dimNumber, viewId);
        return tree == null ? null : tree.getMember(memberId);
    }

    @Override
    public List<Member> getMember(String dimNumber, Long viewId, String memberNumber, int range) {
        AbstractTree tree = tree(dimNumber, viewId);
        return tree == null ? Collections.emptyList() : tree.getMember(memberNumber, range);
    }

    @Override
    public List<Member> getMembers(Long viewId, String dimNumber) {
        AbstractTree tree = tree(dimNumber, viewId);
        return tree == null ? Collections.emptyList() : tree.getAllMembers();
    }

    @Override
    public Member getRootMember(String dimNumber, Long viewId) {
        AbstractTree tree = tree(dimNumber, viewId);
        return tree == null ? null : tree.getRoot();
    }

    @Override
    public List<Member> getParents(Long viewId, Member member, boolean includeSelf) {
        // Unlike tree(Member), this uses the caller's view id, not the member's own view; a null
        // or 0 id selects the dimension's own tree.
        AbstractTree tree = member == null || member.getDimension() == null ? null : member.getDimension().getTree(viewId);
        return tree == null ? Collections.emptyList() : tree.getParents(member, includeSelf);
    }

    @Override
    public List<Member> getBrother(Long viewId, Member member, boolean includeSelf) {
        AbstractTree tree = member == null || member.getDimension() == null ? null : member.getDimension().getTree(viewId);
        return tree == null ? Collections.emptyList() : tree.getBrother(member, includeSelf);
    }

    @Override
    public List<Member> getChildren(Member member, boolean includeSelf) {
        AbstractTree tree = tree(member);
        return tree == null ? Collections.emptyList() : tree.getChildren(member, includeSelf);
    }

    @Override
    public Long getViewByBusModelAndDimNumber(Long busModelId, String dimNumber) {
        // Gives 0 when the business model has no default view for the dimension; 0 passed on to a
        // member lookup selects the dimension's own tree.
        return getViewsByBusModel(busModelId).getOrDefault(dimNumber, 0L);
    }

    @Override
    public Map<String, Long> getViewsByBusModel(Long busModelId) {
        // Callers get a read-only map; an unknown business model gives an empty one.
        return Collections.unmodifiableMap(busModelViews.getOrDefault(busModelId, Collections.emptyMap()));
    }

    @Override
    public Long getViewByDataSetAndDimNumber(Long datasetId, String dimNumber) {
        // An unknown dataset gives a null business model id, which finds no views, so the result
        // is 0.
        return getViewByBusModelAndDimNumber(getBusModelByDataSet(datasetId), dimNumber);
    }

    @Override
    public Map<String, List<Long>> getViewGroupViewsByDataSet(Long datasetId) {
        return getViewGroupViewsByBusModel(getBusModelByDataSet(datasetId));
    }

    @Override
    public Map<String, List<Long>> getViewGroupViewsByBusModel(Long busModelId) {
        Map<String, List<Long>> views = new HashMap<>();
        // For each dimension number with a view group, collects the ids of that dimension's known
        // views whose group id equals the group.
        busModelViewGroups.getOrDefault(busModelId, Collections.emptyMap()).forEach((dim, group) ->
                views.put(dim, getDimension(dim).getViews().stream().filter(v -> group.equals(v.getViewGroupId())).map(View::getId)
                        .collect(Collectors.toList())));
        return views;
    }

    @Override
    public Long getBusModelByDataSet(Long datasetId) {
        return busModelOfDataset.get(datasetId);
    }

    @Override
    public Member getMemberByAnyView(Long busModelId, String dimNumber, String memberNumber) {
        // Looks first in the business model's default view, then in the dimension's own tree; for
        // example, a member missing from view 123 but present in the dimension is still found.
        Member member = getMember(dimNumber, getViewByBusModelAndDimNumber(busModelId, dimNumber), memberNumber);
        return member != null ? member : getMember(dimNumber, 0L, memberNumber);
    }

    @Override
    public Member getMemberByAnyView(Long busModelId, String dimNumber, Long memberId) {
        Member member = getMember(dimNumber, getViewByBusModelAndDimNumber(busModelId, dimNumber), memberId);
        return member != null ? member : getMember(dimNumber, 0L, memberId);
    }
}
