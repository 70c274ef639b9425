// Stand-in for a connection to a cube of the OLAP server. The stand-in server aggregates on every
// read (a parent member stands for the cells below it), so an aggregation leaves nothing to store:
// it checks that the cube has the dimensions and members it names.
package kd.bos.olap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;

public class OlapConnection {
    private final String model;
    private final String cube;

    public OlapConnection(String model, String cube) {
        this.model = model;
        this.cube = cube;
    }

    public void aggregate(Map<String, ? extends Collection<String>> members) {
        List<String> dims = OlapEngine.dimensions(model, cube);
        for (Map.Entry<String, ? extends Collection<String>> dim : members.entrySet()) {
            if (!dims.contains(dim.getKey())) {
                throw new KDBizException("dimension " + dim.getKey() + " is not in cube " + cube);
            }
            Set<String> known = OlapEngine.members(model, cube, dim.getKey());
            for (String member : dim.getValue()) {
                if (!known.contains(member)) {
                    throw new KDBizException("member " + member + " of " + dim.getKey() + " is not in cube " + cube);
                }
            }
        }
    }
}
