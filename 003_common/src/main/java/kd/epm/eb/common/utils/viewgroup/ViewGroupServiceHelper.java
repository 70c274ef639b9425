/*
 * Resolves dimension views and view groups through their group hierarchy, loading eb_dimensionview
 * and eb_dimensionview_group records through BusinessDataServiceHelper. A group of type "1" serves
 * as the source group, and any other group is replaced by its parent. getAllGroup adds one level
 * of child groups to a list of group ids. getAllViewByGroupId collects the views whose viewgroup
 * falls in that expanded set. The per-view methods first map a view to its source group and then
 * call one of these two.
 */
package kd.epm.eb.common.utils.viewgroup;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.utils.CollectionUtils;

public class ViewGroupServiceHelper {
    public static final String EB_DIMENSIONVIEW_GROUP = "eb_dimensionview_group";

    /**
     * A single shared instance that holds no state.
     */
    private static final ViewGroupServiceHelper instance = new ViewGroupServiceHelper();

    public static ViewGroupServiceHelper getInstance() {
        return instance;
    }

    /**
     * Returns the ids of views in the given groups or their direct children, and an empty set when
     * no view matches.
     */
    public Set<Long> getAllViewByGroupId(List<Long> groupIds) {
        Set<Long> ids = getAllGroup(groupIds);

        Map<Object, DynamicObject> views = BusinessDataServiceHelper.loadFromCache("eb_dimensionview","id",
                new QFilter("viewgroup","in", ids).toArray());
        if (CollectionUtils.isEmpty(views)) {
            return Collections.emptySet();
        }
        return views.values().stream().map(x -> x.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * The given ids are always kept, even with no children. Only direct children are added, and
     * children of children are not.
     */
    private Set<Long> getAllGroup(List<Long> sourceGroupIds) {
        Set<Long> ids = Sets.newHashSet(sourceGroupIds);
        Map<Object, DynamicObject> childGroups = BusinessDataServiceHelper.loadFromCache(EB_DIMENSIONVIEW_GROUP,"id",
                new QFilter("parent","in",sourceGroupIds).toArray());
        if (CollectionUtils.isNotEmpty(childGroups)) {
            childGroups.values().forEach(x -> ids.add(x.getLong("id")));
        }
        return ids;
    }

    /**
     * 根据视图获取所属视图分组下所有视图
     */
    public Set<Long> getViewsByViewId(long viewId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId,"eb_dimensionview");
        DynamicObject viewGroup = dynamicObject.getDynamicObject("viewgroup");
        // 查询分组下所有视图 有子分组就查子分组下的视图
        String type = viewGroup.getString("type");
        long sourceGroupId;
        // For example, a view in group 20 of type "2" with parent 10 resolves to source group 10,
        // so views of group 10 and all its direct children are returned.
        if ("1".equals(type)) {
            sourceGroupId = viewGroup.getLong("id");
        } else {
            sourceGroupId = viewGroup.getLong("parent.id");
        }
        return getAllViewByGroupId(Collections.singletonList(sourceGroupId));
    }

    /**
     * 根据视图获取所属视图分组id
     */
    public Set<Long> getViewGroupIdByViewId(long viewId){
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId,"eb_dimensionview");
        DynamicObject viewgroup = dynamicObject.getDynamicObject("viewgroup");
        // 查询分组及其子分组
        String type = viewgroup.getString("type");
        long sourceGroupId;
        if ("1".equals(type)) {
            sourceGroupId = viewgroup.getLong("id");
        } else {
            sourceGroupId = viewgroup.getLong("parent.id");
        }
        // Same resolution as getViewsByViewId, but returns the group ids instead of view ids.
        return getAllGroup(Collections.singletonList(sourceGroupId));
    }

    /**
     * 判断视图是否属于相同分组， 从项目组、子集找为同组
     */
    public boolean isSameGroupIdByViews(List<Long> viewIds) {
        DynamicObject[] viewObjs = BusinessDataServiceHelper.load("eb_dimensionview", "viewgroup",
                new QFilter("id", "in", viewIds).toArray());
        // No matching views is treated as belonging to one group.
        if (viewObjs == null || viewObjs.length == 0) {
            return true;
        }

        Set<Long> viewGroupIds = Arrays.stream(viewObjs).map(obj -> obj.getLong("viewgroup_id")).collect(Collectors.toSet());
        // A single distinct viewgroup_id is enough, and the group records are not loaded.
        if (viewGroupIds.size() == 1) {
            return true;
        }

        DynamicObject[] viewGroupObjs = BusinessDataServiceHelper.load(EB_DIMENSIONVIEW_GROUP, "id, type, parent",
                new QFilter("id", "in", viewGroupIds).toArray());
        Set<Long> groupIds = new HashSet<>(2);
        // Type "2" groups count by their parent and all others by their own id. Views in group 10
        // and in its type "2" child 11 therefore both map to 10, and the method returns true.
        Arrays.stream(viewGroupObjs).forEach(obj -> {
            String type = obj.getString("type");
            long id = obj.getLong("id");
            long parent = obj.getLong("parent.id");
            if ("2".equals(type)) {
                groupIds.add(parent);
            } else {
                groupIds.add(id);
            }
        });
        return groupIds.size() == 1;
    }
}
