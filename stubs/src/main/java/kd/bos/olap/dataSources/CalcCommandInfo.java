// Stand-in for the host platform's OLAP calculation command: rules (the member written, the
// expression written there) calculated within a scope of members per dimension, on one measure;
// members of the main dimension are named without their dimension.
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalcCommandInfo extends CommandInfo {
    private final String mainDimension;
    private final String measure;
    private final List<DimensionFilterItem> filter = new ArrayList<>();
    private final List<String[]> rules = new ArrayList<>();

    public CalcCommandInfo(String mainDimension, String measure) {
        this.mainDimension = mainDimension;
        this.measure = measure;
    }

    public void addFilter(String dim, String[] members) {
        filter.add(new DimensionFilterItem(dim, new ArrayList<>(Arrays.asList(members))));
    }

    public void addRule(String left, String right) {
        rules.add(new String[]{left, right});
    }

    public String getMainDimension() {
        return mainDimension;
    }

    public String getMeasure() {
        return measure;
    }

    public List<DimensionFilterItem> getFilter() {
        return filter;
    }

    public List<String[]> getRules() {
        return rules;
    }
}
