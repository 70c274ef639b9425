// Stand-in for the host platform's database access: runs the SQL as written, with its parameters,
// on the one H2 database (kd.bos.stub.Host).
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.exception.KDException;
import kd.bos.stub.Host;
import kd.bos.stub.Values;

/**
 * Every method here runs its SQL on the one database and ignores the route and algo key, unlike
 * the host platform, where the route picks the database to use.
 */
public class DB {
    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000L);

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSQL(), sql.getParams());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(sql, params);
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSQL(), sql.getParams());
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        update(sql, params);
        return true;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        synchronized (Host.class) {
            try (PreparedStatement ps = Host.connection().prepareStatement(sql)) {
                for (Object[] row : params) {
                    bind(ps, row);
                    ps.addBatch();
                }
                return ps.executeBatch();
            } catch (SQLException e) {
                throw error(sql, e);
            }
        }
    }

    public static long genGlobalLongId() {
        return IDS.incrementAndGet();
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genGlobalLongId();
        }
        return ids;
    }

    public static String[] genStringIds(String table, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Long.toString(genGlobalLongId(), 36).toUpperCase();
        }
        return ids;
    }

    /** The host's SQL pages a query with "select top <count>,<offset> ..."; H2 takes limit and offset. */
    private static final java.util.regex.Pattern TOP = java.util.regex.Pattern.compile("(?is)\\s*select\\s+top\\s+(\\d+)\\s*,\\s*(\\d+)\\s+(.*)");

    /** Runs a query and reads all its rows; column names are the lower-cased labels. */
    public static DataSet query(String sql, Object[] params) {
        java.util.regex.Matcher top = TOP.matcher(sql);
        String run = top.matches() ? "select " + top.group(3) + " limit " + top.group(1) + " offset " + top.group(2) : sql;
        synchronized (Host.class) {
            try (PreparedStatement ps = Host.connection().prepareStatement(run)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    int n = md.getColumnCount();
                    Field[] fields = new Field[n];
                    for (int i = 0; i < n; i++) {
                        fields[i] = new Field(md.getColumnLabel(i + 1).toLowerCase(), null);
                    }
                    List<Object[]> rows = new ArrayList<>();
                    while (rs.next()) {
                        Object[] row = new Object[n];
                        for (int i = 0; i < n; i++) {
                            row[i] = Values.plain(rs.getObject(i + 1));
                        }
                        rows.add(row);
                    }
                    return new DataSet(new RowMeta(fields), rows);
                }
            } catch (SQLException e) {
                throw error(sql, e);
            }
        }
    }

    /** Runs a statement; the count of rows it touched. */
    public static int update(String sql, Object[] params) {
        synchronized (Host.class) {
            try (PreparedStatement ps = Host.connection().prepareStatement(sql)) {
                bind(ps, params);
                return ps.executeUpdate();
            } catch (SQLException e) {
                throw error(sql, e);
            }
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object v = Values.plain(params[i]);
            if (v instanceof Date && !(v instanceof java.sql.Timestamp)) {
                v = new java.sql.Timestamp(((Date) v).getTime());
            } else if (v instanceof Boolean) {
                v = (Boolean) v ? "1" : "0";
            } else if (v instanceof Character) {
                v = v.toString();
            }
            ps.setObject(i + 1, v);
        }
    }

    private static KDException error(String sql, SQLException e) {
        return new KDException(e, new kd.bos.exception.ErrorCode("db", e.getMessage()), sql);
    }
}
