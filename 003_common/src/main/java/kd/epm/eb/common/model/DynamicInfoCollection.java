package kd.epm.eb.common.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of infos, each a map of property name to value (for example one custom dimension:
 * its number and the control key of its field on a bill).
 */
public class DynamicInfoCollection extends ArrayList<Map<String, Object>> {

    private static final long serialVersionUID = 1L;

    /**
     * The value of the property in each info, in the order of the list.
     */
    public List<Object> getAllValOfOneProp(String prop) {
        // There is one entry per info, in list order; an info without the property gives null in
        // its place.
        List<Object> values = new ArrayList<>(size());
        for (Map<String, Object> info : this) {
            values.add(info.get(prop));
        }
        return values;
    }
}
