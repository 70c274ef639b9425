/*
 * Exercises template handling against the stub host. Each test starts from a seeded host, an
 * emptied TemplateCache and the JSON of template 500 read from eb_templateentity. The tests check
 * four things: that a fixed template parses and serializes back to the stored JSON, that bad input
 * fails with KDBizException messages, that rebuilding a spread manager replaces its dimension
 * views, and that BatchMembEntity keeps its per-row lists as long as its member rows.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Host;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.serializer.FixtemplateSerializerUtil;
import kd.epm.eb.spread.template.cache.TemplateCache;
import kd.epm.eb.spread.template.dimension.BatchMembEntity;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;

class TemplateTest {

    /**
     * JSON text of template 500, reloaded before every test.
     */
    private String data;

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/report.sql");
        // Emptied before each test so that no entry left by an earlier test is reused.
        TemplateCache.remove();
        data = BusinessDataServiceHelper.loadSingle(500L, "eb_templateentity").getString("data");
    }

    @Test
    void fixedTemplateIsReadCachedAndWrittenBack() {
        FixTemplateModel template = (FixTemplateModel) TemplateCache.getTemplate(1L, data);
        assertEquals("T1", template.getNumber());
        assertEquals("Entity", template.getPagemembentry().get(0).getDimension().getNumber());
        assertEquals("A1:D4", template.getAreaRangeEntries().get(0).getAreaRange());
        // Clearing the area list of the first result must not reach the next call: the second call
        // returns a distinct instance whose single area range is intact.
        template.getAreaRangeEntries().clear();
        FixTemplateModel again = (FixTemplateModel) TemplateCache.getTemplate(1L, data);
        assertNotSame(template, again);
        assertEquals(1, again.getAreaRangeEntries().size());
        assertEquals(2, again.getAreaRangeEntries().get(0).getFloatInfos().get(0).getRowEnd_offset());
        assertTrue(again.getAreaRangeEntries().get(0).getDimPropertys().get("Product").get(0).isAddMustInput());
        // Both sides are parsed into JSON objects and compared as maps, so key order does not
        // matter, only that serializing the model gives back the stored data.
        assertEquals(JSON.parseObject(data), JSON.parseObject(FixtemplateSerializerUtil.toJson(again)));
    }

    @Test
    void badTemplateDataGivesTheCodesErrors() {
        // An empty string fails with this exact message. JSON lacking the expected structure fails
        // inside deserialization, and its message includes the failure text.
        assertEquals("template data is null.", assertThrows(KDBizException.class, () -> TemplateCache.getTemplate(1L, "")).getMessage());
        assertTrue(assertThrows(KDBizException.class, () -> TemplateCache.getTemplate(1L, "{\"areaRanges\":[]}"))
                .getMessage().contains("FixTemplateModel反序列化失败。"));
        // Called directly on text that is not JSON, the serializer's message starts with the
        // failure text. Through TemplateCache, that text only has to appear somewhere in the
        // message.
        assertTrue(assertThrows(KDBizException.class, () -> FixtemplateSerializerUtil.read("x"))
                .getMessage().startsWith("FixTemplateModel反序列化失败。"));
    }

    @Test
    void rebuildingTheReportTakesOnlyTheNewTemplatesViews() {
        EbSpreadManager manager = new EbSpreadManager();
        manager.buildReportManager(TemplateCache.getTemplate(1L, data));
        // The second template declares only a Product view.
        manager.buildReportManager(TemplateCache.getTemplate(1L, "{\"baseinfo\":{\"model\":1},\"dimemsionViews\":{\"Product\":23}}"));
        // After the rebuild, the manager holds only that view, and the views of template 500 are
        // not merged in.
        assertEquals(java.util.Map.of("Product", 23L), manager.getDimemsionViews());
    }

    @Test
    void dimensionOrderChangesKeepRowsInStep() {
        BatchMembEntity entity = new BatchMembEntity();
        // Two dimensions with seq 1 and 2 are added before any row, then one member row follows.
        entity.addDimension(1L, "Entity", "组织", 1, "epm_entitymembertree");
        entity.addDimension(2L, "Product", "产品", 2, "epm_userdefinedmembertree");
        entity.addRow();
        // Moving index 0 to 2 leaves Entity first, while moving it to 1 swaps the two dimensions.
        entity.changeDimSeq(0, 2);
        assertEquals("Entity", entity.getDimensions().get(0).getNumber());
        entity.changeDimSeq(0, 1);
        assertEquals("Product", entity.getDimensions().get(0).getNumber());
        // Deletion is called with numbers in other letter cases. The checks below do not look at
        // which dimensions remain.
        entity.delDimension("product");
        entity.delDimension("ENTITY");
        entity.addDimension(3L, "Account", "科目", 1, "epm_accountmembertree");
        entity.addRow();
        // After the deletions, one new dimension and a second row, the sort-info and
        // total-row-format lists must each hold one entry per member row.
        assertEquals(entity.getMemberRows().size(), entity.getSortInfoList().size());
        assertEquals(entity.getMemberRows().size(), entity.getTotalRowFormatList().size());
    }
}
