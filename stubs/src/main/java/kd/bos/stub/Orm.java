// Stand-in for the host platform's ORM: entities mapped on the tables of the H2 database.
//
// The mapping ships with the main code as schema/*.orm.properties beside the DDL:
//   <entity>=<table>                        the entity's header table (primary key fid)
//   <entity>.<prop>=<column>                a property stored under another column
//   <entity>.<prop>=<column>><entity>       a reference to another entity, by its id
//   <entity>.<entry>=[<table>]              an entry collection: rows keyed fentryid (or fpkid, as
//                                           for multiple base data), parent fid
//   <entity>.<entry>.<prop>=...             a property of the entry, same forms
// Every other column f<name> of the table is the property <name>; the columns of <table>_l
// (keyed fid, flocaleid) are localised properties in the request language (a column both tables
// hold reads the row's own text, or the language table's when the row's is null).
package kd.bos.stub;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public final class Orm {
    private static Properties mapping = new Properties();
    private static final Map<String, Entity> ENTITIES = new HashMap<>();
    /** The key columns of a language table, which hold no localised property. */
    private static final List<String> LANG_KEYS = List.of("fid", "fpkid", "flocaleid");

    private Orm() {
    }

    static synchronized void reset(Properties newMapping) {
        mapping = newMapping;
        ENTITIES.clear();
        COLUMNS.clear();
    }

    /** A property of an entity: its column, or the entity it refers to, or its entry rows. */
    public static final class Prop implements IDataEntityProperty {
        final String name;
        final String column;
        final String ref;
        final Entity entry;
        final boolean lang;
        final int sqlType;

        Prop(String name, String column, String ref, Entity entry, boolean lang, int sqlType) {
            this.name = name;
            this.column = column;
            this.ref = ref;
            this.entry = entry;
            this.lang = lang;
            this.sqlType = sqlType;
        }

        @Override
        public String getName() {
            return name;
        }

        public String getRefEntity() {
            return ref;
        }

        /** The type of the rows of an entry collection; null for other properties. */
        public DynamicObjectType getEntryType() {
            return entry == null ? null : entry.type;
        }

    }

    /** An entity (or an entry of one) and its table. */
    public static final class Entity {
        final String name;
        final String table;
        final String pk;
        final boolean isEntry;
        final Map<String, Prop> props = new LinkedHashMap<>();
        DynamicObjectType type;

        Entity(String name, String table, boolean isEntry, boolean pkid) {
            this.name = name;
            this.table = table;
            this.isEntry = isEntry;
            this.pk = !isEntry ? "fid" : pkid ? "fpkid" : "fentryid";
        }

        Prop prop(String propName) {
            return props.get(propName.toLowerCase(Locale.ROOT));
        }

        public DynamicObjectType getType() {
            return type;
        }

        Map<String, Integer> langColumns() {
            return columns(table + "_l");
        }

        /** A column of the row that the language table holds too: its text there stands in while the row's is null. */
        boolean localised(Prop p) {
            return p.column != null && !p.lang && p.ref == null && !LANG_KEYS.contains(p.column)
                    && langColumns().containsKey(p.column);
        }
    }

    public static synchronized Entity entity(String name) {
        Entity e = ENTITIES.get(name);
        if (e == null) {
            String table = mapping.getProperty(name);
            if (table == null) {
                throw new KDBizException("entity " + name + " is not mapped");
            }
            e = build(name, table.trim(), false);
            ENTITIES.put(name, e);
        }
        return e;
    }

    private static Entity build(String key, String table, boolean isEntry) {
        Map<String, Integer> cols = columns(table);
        Entity e = new Entity(key, table, isEntry, isEntry && !cols.containsKey("fentryid") && cols.containsKey("fpkid"));
        if (cols.isEmpty()) {
            throw new KDBizException("table " + table + " of entity " + key + " does not exist");
        }
        Set<String> claimed = new LinkedHashSet<>();
        List<Prop> explicit = new ArrayList<>();
        for (String k : mapping.stringPropertyNames()) {
            if (!k.startsWith(key + ".") || k.indexOf('.', key.length() + 1) >= 0) {
                continue;
            }
            String propName = k.substring(key.length() + 1);
            String value = mapping.getProperty(k).trim();
            if (value.startsWith("[")) {
                Entity entry = build(k, value.substring(1, value.length() - 1).trim(), true);
                explicit.add(new Prop(propName, null, null, entry, false, Types.OTHER));
            } else {
                int arrow = value.indexOf('>');
                String column = (arrow < 0 ? value : value.substring(0, arrow)).trim().toLowerCase(Locale.ROOT);
                String ref = arrow < 0 ? null : value.substring(arrow + 1).trim();
                claimed.add(column);
                explicit.add(new Prop(propName, column, ref, null, false, cols.getOrDefault(column, Types.OTHER)));
            }
        }
        e.props.put("id", new Prop("id", e.pk, null, null, false, cols.getOrDefault(e.pk, Types.BIGINT)));
        claimed.add(e.pk);
        if (isEntry) {
            claimed.add("fid");
        }
        for (Map.Entry<String, Integer> c : cols.entrySet()) {
            if (!claimed.contains(c.getKey())) {
                String name = propName(c.getKey());
                e.props.put(name, new Prop(name, c.getKey(), null, null, false, c.getValue()));
            }
        }
        for (Prop p : explicit) {
            e.props.put(p.name.toLowerCase(Locale.ROOT), p);
        }
        for (Map.Entry<String, Integer> c : e.langColumns().entrySet()) {
            String col = c.getKey();
            if (!LANG_KEYS.contains(col)) {
                e.props.putIfAbsent(propName(col), new Prop(propName(col), col, null, null, true, c.getValue()));
            }
        }
        e.type = new DynamicObjectType(key, new ArrayList<>(e.props.values()), e);
        return e;
    }

    private static String propName(String column) {
        return column.startsWith("f") ? column.substring(1) : column;
    }

    private static final Map<String, Map<String, Integer>> COLUMNS = new HashMap<>();

    /** Column name (lower case) to SQL type; empty when the table does not exist. */
    static synchronized Map<String, Integer> columns(String table) {
        Map<String, Integer> cached = COLUMNS.get(table);
        if (cached != null) {
            return cached;
        }
        Map<String, Integer> cols = new LinkedHashMap<>();
        try {
            DatabaseMetaData md = Host.connection().getMetaData();
            try (ResultSet rs = md.getColumns(null, null, table.toUpperCase(Locale.ROOT), null)) {
                while (rs.next()) {
                    cols.put(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT), rs.getInt("DATA_TYPE"));
                }
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
        COLUMNS.put(table, cols);
        return cols;
    }

    private static String lang() {
        return RequestContext.get().getLang().name();
    }

    // ---------------------------------------------------------------- SQL over property paths

    /** Turns property paths into columns, joining the tables that the paths go through. */
    static final class Sql {
        final Entity root;
        final StringBuilder joins = new StringBuilder();
        final List<Object> joinParams = new ArrayList<>();
        final List<Object> whereParams = new ArrayList<>();
        final Map<String, String> aliases = new HashMap<>();

        Sql(Entity root) {
            this.root = root;
        }

        private String join(String path, String table, String on, Object param) {
            String alias = aliases.get(path);
            if (alias == null) {
                alias = "t" + (aliases.size() + 1);
                aliases.put(path, alias);
                joins.append(" left join ").append(table).append(' ').append(alias).append(" on ")
                        .append(on.replace("%s", alias));
                if (param != null) {
                    joinParams.add(param);
                }
            }
            return alias;
        }

        /** The alias of the language table row, in the request language, of the row of cur at alias. */
        private String langJoin(String prefix, Entity cur, String alias) {
            return join(prefix.substring(0, prefix.lastIndexOf('.')) + "#l", cur.table + "_l",
                    "%s.fid = " + alias + "." + cur.pk + " and %s.flocaleid = ?", lang());
        }

        /** The column of a property path such as "viewentry.dimension.number" or "model.id". */
        String column(String path) {
            String[] segs = path.trim().split("\\.");
            Entity cur = root;
            String alias = "t0";
            String prefix = "";
            for (int i = 0; i < segs.length; i++) {
                String seg = segs[i];
                boolean last = i == segs.length - 1;
                Prop p = cur.prop(seg);
                if (p == null && last && seg.toLowerCase(Locale.ROOT).endsWith("_id")) {
                    Prop r = cur.prop(seg.substring(0, seg.length() - 3));
                    if (r != null && r.ref != null) {
                        return alias + "." + r.column;
                    }
                }
                if (p == null) {
                    throw new KDBizException("property " + seg + " of entity " + cur.name + " does not exist");
                }
                prefix = prefix + "." + p.name;
                if (p.entry != null) {
                    alias = join(prefix, p.entry.table, "%s.fid = " + alias + "." + cur.pk, null);
                    cur = p.entry;
                    if (last) {
                        return alias + "." + cur.pk;
                    }
                } else if (p.lang) {
                    String l = langJoin(prefix, cur, alias);
                    return l + "." + p.column;
                } else if (p.ref != null && !last) {
                    if (i + 2 == segs.length && "id".equalsIgnoreCase(segs[i + 1])) {
                        return alias + "." + p.column;
                    }
                    Entity target = entity(p.ref);
                    alias = join(prefix, target.table, "%s." + target.pk + " = " + alias + "." + p.column, null);
                    cur = target;
                } else if (!last) {
                    throw new KDBizException("property " + seg + " of entity " + cur.name + " is not a reference");
                } else if (cur.localised(p)) {
                    String l = langJoin(prefix, cur, alias);
                    return "coalesce(" + alias + "." + p.column + ", " + l + "." + p.column + ")";
                } else {
                    return alias + "." + p.column;
                }
            }
            throw new KDBizException("empty property path");
        }

        String where(QFilter[] filters) {
            if (filters == null) {
                return "";
            }
            List<String> parts = new ArrayList<>();
            for (QFilter f : filters) {
                if (f != null) {
                    parts.add(condition(f));
                }
            }
            return parts.isEmpty() ? "" : " where " + String.join(" and ", parts);
        }

        private String condition(QFilter f) {
            StringBuilder sb = new StringBuilder("(").append(simple(f));
            for (QFilter.QFilterNest nest : f.getNests(true)) {
                sb.append(' ').append(nest.getOp()).append(' ').append(condition(nest.getFilter()));
            }
            return sb.append(')').toString();
        }

        private String simple(QFilter f) {
            String property = f.getProperty();
            if (property.matches("\\d+")) {
                whereParams.add(f.getValue());
                return property + " " + f.getCP() + " ?";
            }
            String col = column(property);
            String cp = f.getCP().trim().toLowerCase(Locale.ROOT);
            Object value = f.getValue();
            switch (cp) {
                case "in":
                case "not in":
                    List<Object> values = list(value);
                    if (values.isEmpty()) {
                        return "in".equals(cp) ? "1 = 0" : "1 = 1";
                    }
                    whereParams.addAll(values);
                    return col + " " + cp + " (" + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
                case "is null":
                case "is not null":
                    return col + " " + cp;
                case "=":
                case "!=":
                case "<>":
                    if (value == null) {
                        return col + ("=".equals(cp) ? " is null" : " is not null");
                    }
                    whereParams.add(value);
                    return col + ("=".equals(cp) ? " = ?" : " <> ?");
                case "ftlike":
                case "like":
                case "not like":
                    whereParams.add(value);
                    return col + ("not like".equals(cp) ? " not like ?" : " like ?");
                default:
                    whereParams.add(value);
                    return col + " " + cp + " ?";
            }
        }

        String orderBy(String orderBy) {
            if (orderBy == null || orderBy.trim().isEmpty()) {
                return "";
            }
            List<String> parts = new ArrayList<>();
            for (String item : orderBy.split(",")) {
                String[] words = item.trim().split("\\s+");
                parts.add(column(words[0]) + (words.length > 1 ? " " + words[1] : ""));
            }
            return " order by " + String.join(",", parts);
        }

        Object[] params() {
            List<Object> all = new ArrayList<>(joinParams);
            all.addAll(whereParams);
            return all.toArray();
        }
    }

    static List<Object> list(Object value) {
        List<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                values.add(java.lang.reflect.Array.get(value, i));
            }
        } else if (value != null) {
            values.add(value);
        }
        return values;
    }

    // ---------------------------------------------------------------- queries

    /** Flat query: one row per match (per entry row when an entry field is selected). */
    public static DataSet queryDataSet(String entityName, String fields, QFilter[] filters, String orderBy, int top) {
        Entity e = entity(entityName);
        Sql sql = new Sql(e);
        List<String> selects = new ArrayList<>();
        List<Field> out = new ArrayList<>();
        for (String item : fields.split(",")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            String[] parts = item.split("(?i)\\s+as\\s+");
            selects.add(sql.column(parts[0]) + " as c" + selects.size());
            out.add(new Field(parts.length > 1 ? parts[1].trim() : parts[0].trim(), null));
        }
        String where = sql.where(filters);
        String order = sql.orderBy(orderBy);
        String text = "select " + String.join(", ", selects) + " from " + e.table + " t0" + sql.joins + where + order
                + (top > 0 ? " limit " + top : "");
        DataSet raw = DB.query(text, sql.params());
        List<Object[]> rows = new ArrayList<>();
        for (Row r : raw) {
            Object[] values = new Object[out.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = r.get(i);
            }
            rows.add(values);
        }
        return new DataSet(new RowMeta(out.toArray(new Field[0])), rows);
    }

    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters, String orderBy, int top) {
        DataSet ds = queryDataSet(entityName, fields, filters, orderBy, top);
        List<IDataEntityProperty> props = new ArrayList<>();
        for (Field f : ds.getRowMeta().getFields()) {
            props.add(new Prop(f.getName(), null, null, null, false, Types.OTHER));
        }
        DynamicObjectType type = new DynamicObjectType(entityName, props, null);
        DynamicObjectCollection result = new DynamicObjectCollection(type);
        for (Row r : ds) {
            DynamicObject o = new DynamicObject(type);
            for (int i = 0; i < props.size(); i++) {
                o.set(props.get(i).getName(), r.get(i));
            }
            result.add(o);
        }
        return result;
    }

    /** Ids of the entity rows that the filters select, in order, each once. */
    public static List<Object> ids(String entityName, QFilter[] filters, String orderBy) {
        Entity e = entity(entityName);
        Sql sql = new Sql(e);
        String where = sql.where(filters);
        String order = sql.orderBy(orderBy);
        DataSet ds = DB.query("select t0." + e.pk + " from " + e.table + " t0" + sql.joins + where + order, sql.params());
        Set<Object> ids = new LinkedHashSet<>();
        for (Row r : ds) {
            ids.add(r.get(0));
        }
        return new ArrayList<>(ids);
    }

    // ---------------------------------------------------------------- whole objects

    public static DynamicObject newObject(Entity e) {
        DynamicObject o = new DynamicObject(e.type);
        for (Prop p : e.props.values()) {
            if (p.entry != null) {
                o.set(p.name, new DynamicObjectCollection(p.entry.type));
            }
        }
        return o;
    }

    public static List<DynamicObject> load(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object id : ids(entityName, filters, orderBy)) {
            DynamicObject o = loadById(entity(entityName), id);
            if (o != null) {
                result.add(o);
            }
        }
        return result;
    }

    public static DynamicObject loadById(Entity e, Object id) {
        if (id == null) {
            return null;
        }
        DataSet ds = DB.query("select * from " + e.table + " where " + e.pk + " = ?", new Object[]{id});
        if (!ds.hasNext()) {
            return null;
        }
        return fill(e, ds.next());
    }

    private static DynamicObject fill(Entity e, Row row) {
        DynamicObject o = newObject(e);
        for (Prop p : e.props.values()) {
            if (p.column != null && !p.lang) {
                o.set(p.name, row.get(p.column));
            }
        }
        Object pk = row.get(e.pk);
        if (!e.langColumns().isEmpty()) {
            DataSet l = DB.query("select * from " + e.table + "_l where fid = ? and flocaleid = ?", new Object[]{pk, lang()});
            if (l.hasNext()) {
                Row lr = l.next();
                for (Prop p : e.props.values()) {
                    if (p.lang || e.localised(p) && o.get(p.name) == null) {
                        o.set(p.name, lr.get(p.column));
                    }
                }
            }
        }
        for (Prop p : e.props.values()) {
            if (p.entry != null) {
                String order = columns(p.entry.table).containsKey("fseq") ? " order by fseq" : "";
                DataSet rows = DB.query("select * from " + p.entry.table + " where fid = ?" + order, new Object[]{pk});
                DynamicObjectCollection entries = o.getDynamicObjectCollection(p.name);
                for (Row r : rows) {
                    entries.add(fill(p.entry, r));
                }
            }
        }
        return o;
    }

    /** Inserts the object, its localised texts and its entry rows; or updates those set on it. */
    public static void save(DynamicObject o) {
        Entity e = o.getDataEntityType().getEntity();
        if (e == null) {
            throw new KDBizException("object of " + o.getDataEntityType().getName() + " is not an entity");
        }
        write(e, o, null);
    }

    private static void write(Entity e, DynamicObject o, Object parentId) {
        Object pk = o.getPkValue();
        boolean textKey = pk instanceof String && !((String) pk).trim().matches("-?\\d*");
        if (pk == null || !textKey && (Values.toLong(pk) == null || Values.toLong(pk) == 0L)) {
            pk = DB.genGlobalLongId();
            o.set("id", pk);
        }
        boolean exists = !isNew(e, pk);
        List<String> cols = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (Prop p : e.props.values()) {
            if (p.column != null && !p.lang && !p.column.equals(e.pk) && (!exists || o.isSet(p.name))) {
                cols.add(p.column);
                vals.add(columnValue(p, o.get(p.name)));
            }
        }
        if (e.isEntry) {
            cols.add("fid");
            vals.add(parentId);
        }
        if (exists) {
            List<String> sets = new ArrayList<>();
            for (String c : cols) {
                sets.add(c + " = ?");
            }
            vals.add(pk);
            if (!sets.isEmpty()) {
                DB.update("update " + e.table + " set " + String.join(", ", sets) + " where " + e.pk + " = ?", vals.toArray());
            }
        } else {
            for (int i = cols.size() - 1; i >= 0; i--) {
                if (vals.get(i) == null) {
                    cols.remove(i);
                    vals.remove(i);
                }
            }
            cols.add(0, e.pk);
            vals.add(0, pk);
            DB.update("insert into " + e.table + " (" + String.join(", ", cols) + ") values ("
                    + String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")", vals.toArray());
        }
        if (!exists || e.props.values().stream().anyMatch(p -> p.lang && o.isSet(p.name))) {
            writeLang(e, o, pk);
        }
        for (Prop p : e.props.values()) {
            if (p.entry != null && (!exists || o.isSet(p.name))) {
                deleteEntries(p.entry, pk);
                int seq = 0;
                boolean hasSeq = p.entry.prop("seq") != null;
                for (DynamicObject row : o.getDynamicObjectCollection(p.name)) {
                    seq++;
                    if (hasSeq && row.get("seq") == null) {
                        row.set("seq", seq);
                    }
                    write(p.entry, row, pk);
                }
            }
        }
    }

    private static boolean isNew(Entity e, Object pk) {
        return !DB.query("select 1 from " + e.table + " where " + e.pk + " = ?", new Object[]{pk}).hasNext();
    }

    private static void writeLang(Entity e, DynamicObject o, Object pk) {
        Map<String, Integer> langCols = e.langColumns();
        if (langCols.isEmpty()) {
            return;
        }
        DB.update("delete from " + e.table + "_l where fid = ? and flocaleid = ?", new Object[]{pk, lang()});
        List<String> cols = new ArrayList<>(List.of("fid", "flocaleid"));
        List<Object> vals = new ArrayList<>(List.of(pk, lang()));
        if (langCols.containsKey("fpkid")) {
            cols.add("fpkid");
            vals.add(langCols.get("fpkid") == Types.BIGINT ? (Object) DB.genGlobalLongId() : DB.genStringIds(e.table, 1)[0]);
        }
        for (Prop p : e.props.values()) {
            if (p.lang) {
                cols.add(p.column);
                vals.add(columnValue(p, o.get(p.name)));
            }
        }
        DB.update("insert into " + e.table + "_l (" + String.join(", ", cols) + ") values ("
                + String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")", vals.toArray());
    }

    private static void deleteEntries(Entity entry, Object parentId) {
        for (Prop p : entry.props.values()) {
            if (p.entry != null) {
                for (Row r : DB.query("select " + entry.pk + " from " + entry.table + " where fid = ?", new Object[]{parentId})) {
                    deleteEntries(p.entry, r.get(0));
                }
            }
        }
        DB.update("delete from " + entry.table + " where fid = ?", new Object[]{parentId});
    }

    private static Object columnValue(Prop p, Object value) {
        Object v = Values.plain(value);
        if (v instanceof Boolean && (p.sqlType == Types.CHAR || p.sqlType == Types.VARCHAR)) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof String && ((String) v).isEmpty() && (p.sqlType == Types.BIGINT || p.sqlType == Types.INTEGER)) {
            return 0L;
        }
        return v;
    }

    /** Deletes the selected rows with their texts and entries; the count of rows deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        Entity e = entity(entityName);
        int count = 0;
        for (Object id : ids(entityName, filters, null)) {
            for (Prop p : e.props.values()) {
                if (p.entry != null) {
                    deleteEntries(p.entry, id);
                }
            }
            if (!e.langColumns().isEmpty()) {
                DB.update("delete from " + e.table + "_l where fid = ?", new Object[]{id});
            }
            count += DB.update("delete from " + e.table + " where fid = ?", new Object[]{id});
        }
        return count;
    }
}
