package kd.epm.eb.business.examine;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.lang.Lang;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.GlobalIdUtil;

/**
 * Examines (the checks of a model's data) and their categories (t_eb_examinecategory).
 */
public class ExamineServiceHelper {

    /**
     * The number of the category preset in every model.
     */
    public static final String DEFAULT_CATEGORY = "Default";

    /**
     * Gives every model (or the one given) that has no examine category yet the preset category,
     * named in the current language; the number of models upgraded.
     */
    public static int examineUpgrade(Long modelId) {
        // Only models with no category at all are chosen; with a model id, that model is upgraded
        // only when it lacks one.
        String sql = "select fid from t_eb_model m where not exists (select 1 from t_eb_examinecategory c where c.fmodelid = m.fid)";
        List<Long> modelIds = new ArrayList<>(16);
        // The id is bound only when the extra condition is appended; otherwise no parameters are
        // passed.
        try (DataSet ds = DB.queryDataSet("examineUpgrade", BgBaseConstant.epm, modelId == null ? sql : sql + " and m.fid = ?",
                modelId == null ? null : new Object[]{modelId})) {
            for (Row row : ds) {
                modelIds.add(row.getLong("fid"));
            }
        }
        String name = ResManager.loadKDString("默认分类", "ExamineServiceHelper_0", "epm-eb-business");
        List<Object[]> categories = new ArrayList<>(modelIds.size());
        List<Object[]> names = new ArrayList<>(modelIds.size());
        // One language row key per model, paired with modelIds by index.
        String[] pkIds = DB.genStringIds("t_eb_examinecategory_l", modelIds.size());
        for (int i = 0; i < modelIds.size(); i++) {
            // The same id goes into both tables and links the language row to its category.
            long id = GlobalIdUtil.genGlobalLongId();
            categories.add(new Object[]{id, DEFAULT_CATEGORY, name, modelIds.get(i)});
            // A name row is written only for the current language.
            names.add(new Object[]{pkIds[i], id, Lang.get().toString(), name});
        }
        DB.executeBatch(BgBaseConstant.epm, "insert into t_eb_examinecategory (fid, fnumber, fname, fmodelid) values (?, ?, ?, ?)", categories);
        DB.executeBatch(BgBaseConstant.epm, "insert into t_eb_examinecategory_l (fpkid, fid, flocaleid, fname) values (?, ?, ?, ?)", names);
        return modelIds.size();
    }
}
