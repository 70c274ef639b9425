// Stand-in for the host platform's OLAP select: the dimensions of the result rows, the measures,
// and the members kept per dimension.
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectCommandInfo extends CommandInfo {
    private final List<String> dimensions = new ArrayList<>();
    private final List<String> measures = new ArrayList<>();
    private final List<DimensionFilterItem> filter = new ArrayList<>();

    public void addDims(String... dims) {
        dimensions.addAll(Arrays.asList(dims));
    }

    public void addMeasures(String... names) {
        measures.addAll(Arrays.asList(names));
    }

    public void addFilter(String dim, String[] members) {
        filter.add(new DimensionFilterItem(dim, new ArrayList<>(Arrays.asList(members))));
    }

    public List<String> getDimensions() {
        return dimensions;
    }

    public List<String> getMeasures() {
        return measures;
    }

    public List<DimensionFilterItem> getFilter() {
        return filter;
    }
}
