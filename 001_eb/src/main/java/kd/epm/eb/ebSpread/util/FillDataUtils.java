/*
 * Matches the dimension members attached to a spreadsheet cell against data rows, and builds
 * string keys from those members. matched maps each member's dimension to a table column through
 * DimTableDef and compares the column value with the member number. combineMemberKey joins member
 * numbers in cell order. One overload of it substitutes the two virtual currencies that
 * getVirtualCurr loads for an organization.
 */
package kd.epm.eb.ebSpread.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.ebcommon.common.enums.CurrencyEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.ebBusiness.util.VirtualCurrencyUtil;
import kd.epm.eb.ebSpread.common.util.StringUtil;
import kd.epm.eb.ebSpread.domain.Cell;
import kd.epm.eb.ebSpread.model.DimMember;
import kd.epm.eb.ebSpread.model.Dimension;
import kd.epm.eb.ebSpread.model.IDimMember;
import kd.epm.eb.ebSpread.model.dao.Row;
import kd.epm.eb.ebSpread.model.schema.DimTableDef;

public class FillDataUtils {

    public static boolean matched(Cell cell, Row row) {
        return matched(cell.getMemberFromUserObject(), row);
    }

    /**
     * A row matches only when every member's column exists in it and holds that member's number;
     * an empty member list matches any row, because allMatch on an empty stream is true.
     */
    public static boolean matched(List<IDimMember> members, Row row) {
        return members.stream().allMatch(member -> {
            String dataKey = DimTableDef.searchByCode(member.getDimension().getUqCode()).getTblColName();
            return row.constainColName(dataKey) && row.getColValue(dataKey).equals(member.getNumber());
        });
    }


    /**
     * Member numbers are joined with no separator and null members are skipped. Only when
     * virtualCurr has exactly two entries, a currency member equal to the EC member is replaced by
     * entry 0, and one equal to the PC member by entry 1. For example, members [A, EC] with
     * virtual currencies [X, Y] give "AX".
     */
    public static String combineMemberKey(Cell cell, List<DimMember> virtualCurr) {
        StringBuilder sb = new StringBuilder();
        for (IDimMember m : cell.getMemberFromUserObject()) {
            if (m != null) {
                if (virtualCurr != null && virtualCurr.size() == 2 && SysDimensionEnum.Currency.getNumber().equals(m.getDimension().getNumber())) {
                    if (StringUtil.equals(CurrencyEnum.EC.getNumber(), m.getNumber()))
                        m = virtualCurr.get(0);
                    else if (StringUtil.equals(CurrencyEnum.PC.getNumber(), m.getNumber()))
                        m = virtualCurr.get(1);
                }
                sb.append(m.getNumber());
            }
        }
        return sb.toString();
    }


    /**
     * A null orgid gives an empty list, which makes combineMemberKey skip substitution. Otherwise
     * the first two records are taken in order, so index 0 stands in for EC and index 1 for PC;
     * fewer than two records throws IndexOutOfBoundsException.
     */
    public static List<DimMember> getVirtualCurr(Object orgid) {
        List<DimMember> virtualCurr = new ArrayList<>();
        if (orgid != null) {
            List<DynamicObject> virtualCurrs = VirtualCurrencyUtil.getVirtualCurr(orgid);
            Dimension currency = new Dimension(ResManager.loadKDString("币种", "FillDataUtils_0", "epm-eb-spread", new Object[0]), SysDimensionEnum.Currency.getNumber(), "");
            virtualCurr.add(new DimMember(virtualCurrs.get(0).getString("currency.name"), virtualCurrs.get(0).getString("currency.number"), "", currency));
            virtualCurr.add(new DimMember(virtualCurrs.get(1).getString("currency.name"), virtualCurrs.get(1).getString("currency.number"), "", currency));
        }
        return virtualCurr;
    }

    /**
     * Builds the same key as the overload above, without any currency substitution.
     */
    public static String combineMemberKey(Cell cell) {
        StringBuilder sb = new StringBuilder();
        for (IDimMember m : cell.getMemberFromUserObject()) {
            if (m != null)
                sb.append(m.getNumber());
        }
        return sb.toString();
    }

}
