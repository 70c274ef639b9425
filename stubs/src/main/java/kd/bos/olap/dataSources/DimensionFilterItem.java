// Stand-in for the host platform's OLAP filter on one dimension: the member numbers kept.
package kd.bos.olap.dataSources;

import java.util.Collection;

public class DimensionFilterItem {
    private final String name;
    private final Collection<String> values;

    public DimensionFilterItem(String name, Collection<String> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public Collection<String> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return name + values;
    }
}
