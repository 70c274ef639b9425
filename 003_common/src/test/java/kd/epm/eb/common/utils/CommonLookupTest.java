/*
 * Checks three lookups on the seeded model data. The first is the views and view groups linked to
 * a view. The second is the offset entity ids of business model 300, before and after extra offset
 * rows are seeded. The third is locale-string filling and cloning with ResUtils, together with an
 * enum's display name.
 */
package kd.epm.eb.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.dimensionEnums.ViewMemberSourceEnum;
import kd.epm.eb.common.resource.ResUtils;
import kd.epm.eb.common.utils.member.EntityServiceHelper;
import kd.epm.eb.common.utils.viewgroup.ViewGroupServiceHelper;

class CommonLookupTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        ModelCacheContext.removeAllModel();
    }

    @Test
    void viewsOfTheSameGroup() {
        ViewGroupServiceHelper helper = ViewGroupServiceHelper.getInstance();
        // View 21 maps to all views of its group, itself and 20, while view 20 maps to its group
        // ids 30 and 31; views 20 and 22 are not in one group.
        assertEquals(Set.of(20L, 21L), helper.getViewsByViewId(21L));
        assertEquals(Set.of(30L, 31L), helper.getViewGroupIdByViewId(20L));
        assertTrue(helper.isSameGroupIdByViews(List.of(20L, 21L)));
        assertFalse(helper.isSameGroupIdByViews(List.of(20L, 22L)));
    }

    @Test
    void offsetEntitiesNarrowOnlyLargePermissionSets() {
        assertEquals(Set.of(101L), EntityServiceHelper.getOffsetEntityId(ModelCacheContext.getOrCreate(1L), 300L));
        Host.seed("seed/offset.sql");
        // The model cache is dropped again so the next lookup reads the offset rows just seeded,
        // and the expected offset entity moves from 101 to 100.
        ModelCacheContext.removeAllModel();
        assertEquals(Set.of(100L), EntityServiceHelper.getOffsetEntityId(ModelCacheContext.getOrCreate(1L), 300L));
    }

    @Test
    void resourceTexts() {
        ILocaleString text = new LocaleString();
        text.setItem("zh_CN", "你是%1,今天%2");
        ILocaleString copy = ResUtils.clone(text);
        // %1 takes the first argument "我", and the second argument "$1" replaces %2 literally; the
        // clone taken before the call keeps the unfilled template.
        ResUtils.loadLocale(text, "我", "$1");
        assertEquals("你是我,今天$1", text.getItem("zh_CN"));
        assertEquals("你是%1,今天%2", copy.getItem("zh_CN"));
        assertEquals("预制", ViewMemberSourceEnum.PRESET.getName());
    }
}
