/*
 * Runs the member save validators as the host's save operation would, on a single new or loaded
 * member, and compares the error messages they return. Each test seeds the host again and empties
 * the model cache first. The cases cover a valid member, a number already in the tree, reserved or
 * badly ended show numbers, the year member rules by parent and level, a number filled in by a
 * code rule, and a parent removed after the member was loaded.
 */
package kd.epm.eb.cube.dimension.savevalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;

class MemberSaveValidatorTest {

    /**
     * Shared tail of the character-rule messages; the tests put the field label in front of it.
     */
    private static final String TIP = "只能由字母、数字、“_”、“.”、“-”组成，且不能为other、all、none、null。";

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/dimension.sql");
        ModelCacheContext.removeAllModel();
    }

    /** A new member of the tree under the parent. */
    private static DynamicObject member(String entity, long dimension, long parent, String number, String showNumber) {
        DynamicObject member = BusinessDataServiceHelper.newDynamicObject(entity);
        // Every new member gets id 900, model 1, and the same name; only dimension, parent and the
        // two numbers vary.
        member.set("id", 900L);
        member.set("model", 1L);
        member.set("dimension", dimension);
        member.set("parent", parent);
        member.set("name", "新成员");
        member.set("number", number);
        member.set("shownumber", showNumber);
        return member;
    }

    /** The host's save operation: the errors the validator gives the member. */
    private static List<String> validate(AbstractValidator validator, DynamicObject member) {
        // The validator is set up with the entity name and the one member before validate runs;
        // its errors are then read back.
        validator.initialize(member.getDataEntityType().getName(), new ExtendedDataEntity[]{new ExtendedDataEntity(member)},
                OperateOption.create());
        validator.validate();
        return validator.getErrorMessages();
    }

    @Test
    void goodAndBadMembers() {
        String tree = "epm_userdefinedmembertree";
        assertEquals(List.of(), validate(new DimensionMemberSaveValidator(), member(tree, 12L, 250L, "P3", "S-P3")));
        // The seeded tree holds P1, and the number p1 is reported as already present.
        assertEquals(List.of("内码“p1”已存在于该体系中。"),
                validate(new DimensionMemberSaveValidator(), member(tree, 12L, 250L, "p1", "S-P3")));
        // The number P3 is fine here; the error comes from the show number All, which is checked
        // against the reserved words.
        assertEquals(List.of("编码" + TIP), validate(new DimensionMemberSaveValidator(), member(tree, 12L, 250L, "P3", "All")));
        // The ending rule rejects S._INV although it is written in capitals.
        assertEquals(List.of("编码不能以'._inv'结尾"),
                validate(new DimensionMemberSaveValidator(), member(tree, 12L, 250L, "P3", "S._INV")));
        // On the entity tree the member gets two messages, joined into a single error text.
        assertEquals(List.of("编码" + TIP + "组织编码不能与抵销组织的编码重复。"),
                validate(new DimensionMemberSaveValidator(), member("epm_entitymembertree", 10L, 100L, "E9", "none")));
    }

    @Test
    void yearMembersWithoutViews() {
        // A year member has no show number; level 3 is set because the year validator reads the
        // level.
        DynamicObject year = member("epm_yearmembertree", 14L, 951L, "FY2025", null);
        year.set("level", 3);
        assertEquals(List.of(), validate(new YearMemberSaveValidator(), year));
        // The same member that passed as FY2025 fails once its number is FY1800.
        year.set("number", "FY1800");
        assertEquals(List.of("标准财年编码必须以FY开始，以数字结束。"), validate(new YearMemberSaveValidator(), year));
        // Under parent 950 a number starting with fy is rejected.
        assertEquals(List.of("一般财年不能以fy或FY开头"), validate(new YearMemberSaveValidator(), member("epm_yearmembertree", 14L, 950L, "fyX", null)));
        // A reserved number is reported with the internal-code label rather than the code label.
        assertEquals(List.of("内码" + TIP), validate(new YearMemberSaveValidator(), member("epm_yearmembertree", 14L, 950L, "null", null)));
    }

    @Test
    void autoCodeReplacesTheNumber() {
        // A code rule for the user-defined tree with prefix P, length 3 and next value 7, which
        // the validator turns into P007 below.
        DB.update("insert into bos_coderule (fentity, fprefix, flength, fnext) values (?, ?, ?, ?)",
                new Object[]{"epm_userdefinedmembertree", "P", 3, 7});
        // The number is left null so the validator fills it from the code rule.
        DynamicObject member = member("epm_userdefinedmembertree", 12L, 250L, null, "S-P7");
        assertEquals(List.of(), validate(new DimensionMemberSaveValidator(), member));
        assertEquals("P007", member.getString("number"));
    }

    @Test
    void parentRemovedMeanwhile() {
        // Member 252 is pointed at 251, and the row of 251 is deleted afterwards, so the parent
        // exists when set but not when validated.
        DynamicObject member = BusinessDataServiceHelper.loadSingle(252L, "epm_userdefinedmembertree");
        member.set("parent", BusinessDataServiceHelper.loadSingle(251L, "epm_userdefinedmembertree"));
        DB.update("delete from t_eb_structofdefined where fid = ?", new Object[]{251L});
        assertEquals(List.of("上级成员不存在，请检查。"), validate(new DimensionMemberSaveValidator(), member));
    }
}
