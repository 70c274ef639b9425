/*
 * Builds the ordered column list of a dimension member import or export template from an import
 * context. getTemplateData reads the model and dimension from the context's model cache and
 * appends fields in a fixed order through add. The keys add uses are the running column index as a
 * string. entity then wraps those columns with a title built from the dimension name. Each get
 * returns a fresh builder, and a second getTemplateData call on the same builder would append the
 * columns again after the first set.
 */
package kd.epm.eb.formplugin.importplugin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.business.servicehelper.DimensionPropertyServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

/**
 * The columns of a dimension's member import template, in the order the member exports write them.
 */
public class ImportTemplateHeader {

    private final ImportContext context;
    /**
     * Keyed by column position as a string ("0", "1", and so on), and the LinkedHashMap keeps the
     * columns in the order the template lists them.
     */
    private final Map<String, Header> headers = new LinkedHashMap<>();

    private ImportTemplateHeader(ImportContext context) {
        this.context = context;
    }

    /**
     * Returns a new builder on every call, so its header map never holds columns from an earlier
     * template.
     */
    public static ImportTemplateHeader get(ImportContext context) {
        return new ImportTemplateHeader(context);
    }

    /**
     * Number, [show number], name, [simple name], parent number, then the columns of the dimension:
     * account type, direction and metrics (Account), owner and executor (Entity), the custom
     * properties (business-model and new EB models), audit columns and description (Entity), and
     * the disable flag. Internal companies have only the first columns. The same columns serve the
     * import and the export.
     */
    public ImportEntity getTemplateData(boolean forImport) {
        Model model = context.getModelCache().getModelobj();
        Dimension dimension = context.getModelCache().getDimension(context.getDimNumber());
        String dimNumber = context.getDimNumber();
        boolean entity = SysDimensionEnum.Entity.getNumber().equals(dimNumber);
        // EB models title the number column with the ImportTemplateHeader_0 text and other models
        // with _1; only non-EB models then add shownumber, which reuses the _0 text.
        add("number", model.isModelByEB() ? ResManager.loadKDString("编码", "ImportTemplateHeader_0", "epm-eb-formplugin")
                : ResManager.loadKDString("内码", "ImportTemplateHeader_1", "epm-eb-formplugin"));
        if (!model.isModelByEB()) {
            add("shownumber", ResManager.loadKDString("编码", "ImportTemplateHeader_0", "epm-eb-formplugin"));
        }
        add("name", ResManager.loadKDString("名称", "ImportTemplateHeader_2", "epm-eb-formplugin"));
        // Internal companies skip simplename and stop after parent.number, giving number,
        // shownumber on non-EB models, name and parent.number.
        boolean internalCompany = SysDimensionEnum.InternalCompany.getNumber().equals(dimNumber);
        if (!internalCompany) {
            add("simplename", ResManager.loadKDString("简称", "ImportTemplateHeader_3", "epm-eb-formplugin"));
        }
        add("parent.number", ResManager.loadKDString("上级编码", "ImportTemplateHeader_4", "epm-eb-formplugin"));
        if (internalCompany) {
            return entity();
        }
        // For an Entity on a non-EB model, for example, the columns so far are number, shownumber,
        // name, simplename, parent.number and aggoprt, followed by the four owner and executor
        // columns before any property.
        add("aggoprt", ResManager.loadKDString("汇总方式", "ImportTemplateHeader_5", "epm-eb-formplugin"));
        if (SysDimensionEnum.Account.getNumber().equals(dimNumber)) {
            add("accounttype", ResManager.loadKDString("科目类型", "ImportTemplateHeader_6", "epm-eb-formplugin"));
            add("drcrdirect", ResManager.loadKDString("借贷方向", "ImportTemplateHeader_7", "epm-eb-formplugin"));
            add("metric", ResManager.loadKDString("度量", "ImportTemplateHeader_8", "epm-eb-formplugin"));
        } else if (entity) {
            add("owner.name", ResManager.loadKDString("负责人", "ImportTemplateHeader_9", "epm-eb-formplugin"));
            add("owner.number", ResManager.loadKDString("负责人编码", "ImportTemplateHeader_10", "epm-eb-formplugin"));
            add("executor.name", ResManager.loadKDString("执行人", "ImportTemplateHeader_11", "epm-eb-formplugin"));
            add("executor.number", ResManager.loadKDString("执行人编码", "ImportTemplateHeader_12", "epm-eb-formplugin"));
        }
        // Custom properties use their number as both the field and the title, in fid order; the
        // dimension is dereferenced here, so it must be found in the cache for these model kinds.
        if (model.isModelByBGMD() || model.isModelByNewEB()) {
            for (String property : DimensionPropertyServiceHelper.getInstance()
                    .queryDimCustomProperties(model.getId(), dimension.getId()).keySet()) {
                add(property, property);
            }
        }
        if (entity) {
            add("creator.name", ResManager.loadKDString("创建人", "ImportTemplateHeader_13", "epm-eb-formplugin"));
            add("createtime", ResManager.loadKDString("创建时间", "ImportTemplateHeader_14", "epm-eb-formplugin"));
            add("modifier.name", ResManager.loadKDString("修改人", "ImportTemplateHeader_15", "epm-eb-formplugin"));
            add("modifytime", ResManager.loadKDString("修改时间", "ImportTemplateHeader_16", "epm-eb-formplugin"));
            add("description", ResManager.loadKDString("描述", "ImportTemplateHeader_17", "epm-eb-formplugin"));
        }
        // The disable column is added for dimensions in DISABLE_DIMS and for any non-preset
        // dimension; preset dimensions outside that set get no disable column.
        if (Dimension.DISABLE_DIMS.contains(dimNumber) || !dimension.isPreset()) {
            add("disable", ResManager.loadKDString("是否禁用", "ImportTemplateHeader_18", "epm-eb-formplugin"));
        }
        return entity();
    }

    private void add(String field, String title) {
        // The key is the column count before insertion, so the first column gets "0" and the next
        // "1"; a property whose number equals a built-in field still gets its own column.
        headers.put(String.valueOf(headers.size()), new Header(field, title));
    }

    private ImportEntity entity() {
        // The template title fills %1 with the dimension name taken from the context.
        return new ImportEntity(ResManager.loadKDString("%1成员", "ImportTemplateHeader_19", "epm-eb-formplugin",
                context.getDimName()), headers);
    }
}
