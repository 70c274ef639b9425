/*
 * Holds a grid of dimension members: an ordered list of dimensions and, per row, an array with one
 * member slot per dimension, plus a sort-info list and a total-format list for that row. The three
 * row lists are parallel, so index i means the same row in each, and the methods that add, delete
 * or move rows update all three together. Adding or removing a dimension resizes or compacts every
 * row array, so each array's length stays equal to the dimension count.
 */
package kd.epm.eb.spread.template.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kd.epm.eb.common.reportprocess.entity.dto.FixReportSortDiminfoDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportTotalTitleFormatDto;

/**
 * @description 分录和组合维度的行成员
 */
public class BatchMembEntity implements Serializable {

    private List<IDimension> dimensions = new ArrayList<>();

    public List<RowColDimMember[]> getMemberRows() {
        return memberRows;
    }

    /**
     * A slot stays null until something writes into the array reached through getMemberRows.
     */
    private List<RowColDimMember[]> memberRows = new ArrayList<>();

    public List<List<FixReportSortDiminfoDto>> getSortInfoList() {
        return sortInfoList;
    }

    private List<List<FixReportSortDiminfoDto>> sortInfoList = new ArrayList<>();

    /**
     * 行总名称维度成员保存
     */
    private List<List<FixReportTotalTitleFormatDto>> totalRowForamtList = new ArrayList<>();

    public List<List<FixReportTotalTitleFormatDto>> getTotalRowFormatList(){
        return totalRowForamtList;
    }

    public void addDimension(long id, String number, String name, int dseq, String membModel) {
        //添加维度
        IDimension dimension = new DefaultDimension(id, name, number, dseq, membModel);
        dimensions.add(dimension);
        int dimSize = dimensions.size();
        // Arrays.copyOf pads each existing row with one null slot at the end for the new
        // dimension.
        for (int i = 0; i < memberRows.size(); i++) {
            memberRows.set(i, Arrays.copyOf(memberRows.get(i), dimSize));
        }
    }

    public void addDimension(IDimension dimension){
        dimensions.add(dimension);
        int dimSize = dimensions.size();
        for (int i = 0; i < memberRows.size(); i++) {
            memberRows.set(i,Arrays.copyOf(memberRows.get(i), dimSize));
        }
    }

    public void addRow() {
        int dimSize = dimensions.size();
        // With no dimensions there is no row width, so no list gets a new row.
        if(dimSize == 0) {
            return;
        }
        RowColDimMember[] newRow = new RowColDimMember[dimSize];
        memberRows.add(newRow);
        sortInfoList.add(new ArrayList<>(16));
        totalRowForamtList.add(new ArrayList<>(16));
    }

    public void delRows(int[] rowIndexs) {
        // Marks first and removes afterwards, so every index refers to the row's position before
        // the call and duplicate indexes are harmless; each index must be within range.
        for (int index : rowIndexs) {
            memberRows.set(index, null);
            sortInfoList.set(index, null);
            totalRowForamtList.set(index, null);
        }
        memberRows.removeIf(row -> row == null);
        sortInfoList.removeIf(row -> row == null);
        totalRowForamtList.removeIf(row -> row == null);
    }

    /**
     * Matches the number case-insensitively and drops that column from every row. Removing the
     * last dimension clears the rows. Returns null if nothing matches.
     */
    public IDimension delDimension(String dimNum) {
        int index = getDimIndex(dimNum);
        IDimension dim = null;
        if(index > -1) {
            dim = dimensions.get(index);
            dimensions.remove(index);
            RowColDimMember[] vals, oldVals;
            int dimSize = dimensions.size();
            if(dimSize == 0) {
                memberRows.clear();
                sortInfoList.clear();
                totalRowForamtList.clear();
                return dim;
            }
            for (int i = 0; i < memberRows.size(); i++) {
                vals = new RowColDimMember[dimSize];
                oldVals = memberRows.get(i);
                // Copies every slot except the removed column, e.g. deleting index 1 from [a,b,c]
                // gives [a,c].
                for (int j = 0, z = 0; z < oldVals.length; z++) {
                    if(z != index) {
                        vals[j++] = oldVals[z];
                    }
                }
                memberRows.set(i, vals);
            }
        }
        return dim;
    }

    private int getDimIndex(String dimNum) {
        // Both sides are lowercased with the default locale, and the first match wins.
        dimNum = dimNum.toLowerCase(Locale.getDefault());
        int index = -1;
        for (int i = 0; i < dimensions.size(); i++) {
            if (dimensions.get(i).getNumber().toLowerCase(Locale.getDefault()).equals(dimNum)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void moveRow(int[] rowIndexs, boolean isUp) {
        int sign;
        if(isUp) {
            sign = -1;
        } else {
            sign = 1;
        }
        // Each index is swapped with its neighbour, List.set returning the old value that
        // completes the swap. The swaps run in the given order: moving rows 2 and 3 of A0..A4 down
        // with [3,2] gives A0 A1 A4 A2 A3, while [2,3] gives A0 A1 A3 A4 A2. A neighbour outside
        // the list throws.
        for (int index : rowIndexs) {
            //memberRows、sortInfoList、totalRowForamtList三个集合要同步处理
            RowColDimMember[] row = memberRows.set(index + sign, memberRows.get(index));
            memberRows.set(index, row);
            List<FixReportSortDiminfoDto> sort = sortInfoList.set(index + sign, sortInfoList.get(index));
            sortInfoList.set(index, sort);
            List<FixReportTotalTitleFormatDto> totalRowFormat = totalRowForamtList.set(index + sign, totalRowForamtList.get(index));
            totalRowForamtList.set(index, totalRowFormat);
        }
    }

    public void changeDimSeq(int oldSeq, int newSeq) {
        if(oldSeq < 0 || oldSeq >= dimensions.size()) {
            return;
        }
        if(oldSeq == newSeq) {
            return;
        }
        if(newSeq < 0 || newSeq >= dimensions.size()) {
            return;
        }
        int index, sign;
        if(newSeq > oldSeq) {
            sign = 1;
        } else {
            sign = -1;
        }
        // Rotates rather than swaps: the dimension at oldSeq lands at newSeq and those between
        // shift one step toward oldSeq, e.g. [a,b,c,d] moved from 0 to 2 becomes [b,c,a,d];
        // out-of-range or equal positions returned above with no change.
        IDimension movedDim = dimensions.set(newSeq, dimensions.get(oldSeq));
        for (index = oldSeq + sign; index != newSeq; index+=sign) {
            dimensions.set(index - sign, dimensions.get(index));
        }
        dimensions.set(newSeq - sign, movedDim);
        // Each row array gets the same rotation in place, so member slots keep lining up with
        // their dimensions; the per-row sort and format lists are left as they are.
        memberRows.forEach(row -> {
            RowColDimMember movedHie = row[newSeq];
            row[newSeq] = row[oldSeq];
            for (int i = oldSeq + sign; i != newSeq; i+=sign) {
                row[i - sign] = row[i];
            }
            row[newSeq - sign] = movedHie;
        });
    }

    /**
     * Returns the live list; adding to it directly skips the row padding done by addDimension.
     */
    public List<IDimension> getDimensions() {
        return dimensions;
    }
}
