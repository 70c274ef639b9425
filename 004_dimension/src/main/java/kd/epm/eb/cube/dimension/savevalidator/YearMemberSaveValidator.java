/*
 * Extends numberCheck for year members. Once the base coding and uniqueness checks pass for a new
 * member, it rejects fy-prefixed numbers directly under the Year member and requires level-3
 * members to be FY plus a year near the current one. These rules run only where validate calls
 * numberCheck, which is for new members that get no automatic code.
 */
package kd.epm.eb.cube.dimension.savevalidator;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;

/**
 * Adds fiscal-year rules to the member number check.
 */
public class YearMemberSaveValidator extends DimensionMemberSaveValidator {

    @Override
    public void validate() {
        super.validate();
    }

    @Override
    protected boolean numberCheck(List<QFilter> qFilters, DynamicObject member) {
        if(!super.numberCheck(qFilters,member))
            return false;
        if(isedit){
            return true;
        }
        String pnumber = member.getString("parent.number");
        String number = member.getString("number");

        // Lowercasing with the default locale catches FY, Fy and fy alike; only children of the
        // member numbered Year are affected.
        if("Year".equals(pnumber) && number.toLowerCase(Locale.getDefault()).startsWith("fy")){
            addErrorMessage(dataEntities, ResManager.loadKDString("一般财年不能以fy或FY开头", "YearMemberSaveValidator_0",
                            "epm-eb-cube"));
            return false;
        }

        return checkNumberLegal(member);
    }

    /**
     * 成员编码（数字）检测
     * @return true：合法内码
     */
    private boolean checkNumberLegal(DynamicObject member) {
        String number = member.getString("number");

        // A level-3 number must be FY plus exactly four digits, within 50 years of the current
        // calendar year. For example, FY0001 matches the pattern but parses to 1, which is outside
        // the window, so it gets the same error as a bad pattern.
        if(member.getInt("level") == 3){
            if (number.matches("FY[\\d]{4}")) {
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);

                int rangeSize = 50;
                int year = Integer.parseInt(number.substring(2));
                if(year <= currentYear + rangeSize && year >= currentYear - rangeSize){
                    return true;
                }
            }
            addErrorMessage(dataEntities, ResManager.loadKDString("标准财年编码必须以FY开始，以数字结束。", "YearMemberSaveValidator_1",
                    "epm-eb-cube"));
            return false;
        }
        return true;
    }
}
