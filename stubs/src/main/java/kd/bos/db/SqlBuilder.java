// Stand-in for the host platform's parameterised SQL builder: the pieces are joined as written.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... args) {
        sql.append(text);
        if (args != null) {
            params.addAll(Arrays.asList(args));
        }
        return this;
    }

    public SqlBuilder appendIn(String column, Object... values) {
        sql.append(' ').append(column).append(" IN (");
        if (values == null || values.length == 0) {
            sql.append("NULL");
        } else {
            sql.append(String.join(",", Collections.nCopies(values.length, "?")));
            params.addAll(Arrays.asList(values));
        }
        sql.append(") ");
        return this;
    }

    public String getSQL() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
