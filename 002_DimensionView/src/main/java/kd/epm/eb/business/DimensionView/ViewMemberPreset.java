/*
 * Presets view members for a model by copying the members of each dimension group's member tree
 * into new "eb_viewmember" records. For every enum entry it queries that dimension's members,
 * builds one view member per row with a fresh global id, and records the member-id to
 * view-member-id pairs. After a dimension's rows are read, parent references are rewritten from
 * member ids to the new view-member ids. All dimensions' records are then saved in one batch.
 */
package kd.epm.eb.business.DimensionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.DimensionViewGroupEnum;
import kd.epm.eb.common.enums.dimensionEnums.ViewMemberSourceEnum;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.UserUtils;

public class ViewMemberPreset {

    /**
     * viewMap must map dimension id to view id; modelId is stored as given and also parsed for the
     * query filter.
     */
    public static void presetData(String modelId, Map<Long, Long> viewMap)   { //NOSONAR
        List<DimensionViewGroupEnum> list = DimensionViewGroupEnum.getAll();
        List<DynamicObject> save=new ArrayList<>(list.size());
        Map<String, Long> dimMap = DimensionViewPreset.getDimensionIdMap(modelId);
        // No dimension ids for the model means nothing is queried or saved.
        if(dimMap.size()==0) return;
        for (DimensionViewGroupEnum e:list) {
            // Kept per dimension so parent remapping only resolves within the same dimension's
            // members.
            List<DynamicObject> tempSave=new ArrayList<>(16);
            // member id -> view member id, used to remap parents
            Map<Long, Long> memViewMap=new HashMap<>(16);
            Long dimId = dimMap.get(e.getDimensionNumber());
            QFBuilder qf=new QFBuilder("model","=",IDUtils.toLong(modelId));
            qf.add(new QFilter("dimension","=",dimId));
            DataSet ds = QueryServiceHelper.queryDataSet("loadMember",
                    e.getDimMemberTree(),
                    // 取所有成员字段
                     "id, name, number, simplename, shownumber, longnumber, parent, aggoprt, level, dseq, " +
                     "membersource, disable, enable, isleaf",
                    qf.toArrays(), null);
            // The try block closes the dataset whether or not the copy succeeds.
            try(DataSet it = ds){
                while (ds != null && ds.hasNext()){
                    Row member = ds.next();
                    DynamicObject viewMember = BusinessDataServiceHelper.newDynamicObject("eb_viewmember");
                    long id = GlobalIdUtil.genGlobalLongId();
                    viewMember.set("id", id);
                    viewMember.set("name", member.getString("name"));
                    viewMember.set("number", member.getString("number"));
                    viewMember.set("simplename", member.getString("simplename"));
                    viewMember.set("shownumber", member.getString("shownumber"));
                    viewMember.set("model",modelId);
                    viewMember.set("dimension",dimId);
                    viewMember.set("memberid", member.getLong("id"));
                    // A dimension without an entry in viewMap leaves the view reference null.
                    viewMember.set("view", viewMap.get(dimId));
                    viewMember.set("aggoprt", member.getString("aggoprt"));
                    viewMember.set("level", member.getString("level"));
                    viewMember.set("dseq", member.getString("dseq"));
                    viewMember.set("longnumber", member.getString("longnumber"));
                    viewMember.set("isleaf", member.getBoolean("isleaf"));
                    viewMember.set("membersource", ViewMemberSourceEnum.PRESET.getIndex());
                    viewMember.set("parent", member.getLong("parent"));
                    viewMember.set("enable","1");
                    viewMember.set("disable",member.getBoolean("disable"));
                    viewMember.set("modifier", UserUtils.getUserId());
                    viewMember.set("modifydate", TimeServiceHelper.now());
                    viewMember.set("status","C");
                    // Stored for the parent remap below.
                    memViewMap.put(member.getLong("id"), id);
                    tempSave.add(viewMember);
                }
                // Runs only after all rows are read because a parent row may come after its
                // children; e.g. member 100 with parent 50 is first given view id A, member 50 is
                // given B, and this pass sets A's parent to B. A parent outside this dimension's
                // rows, such as a root's, becomes null.
                for(DynamicObject dynamicObject : tempSave) {
                    dynamicObject.set("parent",memViewMap.get(dynamicObject.getLong("parent")));
                }
                save.addAll(tempSave);
            }

        }
        // One save call covers every dimension, so an exception before it leaves nothing saved.
        SaveServiceHelper.save(save.toArray(new DynamicObject[0]));
    }

}
