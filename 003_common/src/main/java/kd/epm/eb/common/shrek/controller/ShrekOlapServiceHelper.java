package kd.epm.eb.common.shrek.controller;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.olap.OlapEngine;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.utils.ModelServiceHelper;

/**
 * The cubes of a model in the OLAP server: one per dataset, named by the dataset number (an EB
 * model's dataset is the model itself).
 */
public class ShrekOlapServiceHelper {

    /**
     * Whether the model keeps one cube per dataset; the earlier EB models keep the model's own cube.
     */
    public static boolean needDMLOlap(DynamicObject model) {
        // Any model that is not EB counts here, so a null or unknown report type also gets
        // per-dataset cubes.
        return !ModelServiceHelper.isEBModel(model);
    }

    public static boolean existCube(Model model, Dataset dataset) {
        return OlapEngine.existCube(model.getNumber(), dataset.getNumber());
    }

    /**
     * Creates the dataset's cube with the members of its dimensions.
     */
    public static void createCube(Model model, Dataset dataset, IModelCacheHelper modelCache, ShrekConfig config) {
        // The model-wide layout takes every dimension of the model; otherwise only those of this
        // dataset.
        List<Dimension> dimensions = config.isModelDimensions() ? modelCache.getDimensionList()
                : modelCache.getDimensionList(dataset.getId());
        List<String> dims = new ArrayList<>();
        // The linked map keeps the members in the same dimension order as dims.
        Map<String, List<String[]>> members = new LinkedHashMap<>();
        for (Dimension dimension : dimensions) {
            dims.add(dimension.getNumber());
            List<String[]> numbers = new ArrayList<>();
            for (Member member : dimension.getAllMembers()) {
                // Each member is sent as a pair: its own number, then its parent's number.
                numbers.add(new String[]{member.getNumber(), member.getParentNumber()});
            }
            members.put(dimension.getNumber(), numbers);
        }
        OlapEngine.saveCube(model.getNumber(), dataset.getNumber(), dims, members);
    }

    /**
     * Brings the cube's dimensions and members in line with the model.
     */
    public static void updateCube(Model model, Dataset dataset, IModelCacheHelper modelCache, ShrekConfig config) {
        // The cube is updated by saving it again with the current dimensions and members.
        createCube(model, dataset, modelCache, config);
    }

    /**
     * The member numbers of a dimension in the cube.
     */
    public static Set<String> getAllMembers(Model model, Dataset dataset, String dimNumber) {
        return OlapEngine.members(model.getNumber(), dataset.getNumber(), dimNumber);
    }

    /**
     * A writer of cells whose members come in the order of dimNums; values go to the first id code.
     */
    public static IShrekSave saveData(Model model, Dataset dataset, String[] dimNums, String[] idCodes) {
        return new IShrekSave() {
            private final List<Object[]> rows = new ArrayList<>();

            @Override
            public void add(String[] memberNumbers, BigDecimal value) {
                addRow(memberNumbers, value);
            }

            @Override
            public void add(String[] memberNumbers, String value) {
                addRow(memberNumbers, value);
            }

            private void addRow(String[] memberNumbers, Object value) {
                // A row holds the member numbers in dimNums order, then the value as the last
                // column. For example, three members give a four-column row.
                Object[] row = new Object[memberNumbers.length + 1];
                System.arraycopy(memberNumbers, 0, row, 0, memberNumbers.length);
                row[memberNumbers.length] = value;
                rows.add(row);
            }

            @Override
            public void close() {
                // Nothing reaches the cube until close. Only the first id code receives values, so
                // idCodes must not be empty.
                OlapEngine.save(model.getNumber(), dataset.getNumber(), dimNums, idCodes[0], rows, 0L);
                // The rows are cleared after saving, so a second close does not write the same
                // rows again.
                rows.clear();
            }
        };
    }

    /**
     * The rows of a query on the dataset's cube: the measure value, then the member per dimension.
     */
    public static List<MembersKey> queryData(Model model, Dataset dataset, SelectCommandInfo query) {
        List<MembersKey> result = new ArrayList<>();
        for (Object[] row : OlapEngine.select(model.getNumber(), dataset.getNumber(), query)) {
            // Each row is wrapped whole, the measure value included.
            result.add(new MembersKey(row));
        }
        return result;
    }
}
