// The start: does the host's part for one job. It starts the stand-in (schema, entity mapping, the
// seed files given), sets the request context, calls the entry as the host would and prints the
// result as JSON, then the tables asked for.
//
//   run [--data seed.sql]... [--user id] [--lang en_US] <class> [<method> '<json array of args>']...
//       [--dump table]...
//
// The first method is called on the class: statically, or on getInstance(), or on get(stats), or on
// a new instance.
// Each further method is called on the result before it (a void method's result is the object it
// was called on), or on result k when written "@k.method", or on another class when written
// "<class>.method";
// an argument "@k" is result k itself (results count from 1); an entity object is given as
// {"entity": name, "id": id} and loaded (a new object when no row has that id), any further fields
// being set on it; a request context parameter (as a scheduled task's execute takes) gets the current
// one, whatever is given.
// A method "new" (the first, or "<class>.new") calls the constructor with the arguments. On an AbstractValidator,
// "validate" '[<entity object or array of them>, {"option": "value"}]' runs the validator on those
// entities as the host's operation does and gives the errors and the entities.
package kd.bos.stub;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.lang.Lang;

public final class Runner {
    static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .enable(SerializationFeature.INDENT_OUTPUT)
            .registerModule(new SimpleModule().addSerializer(new ObjectSerializer()).setSerializerModifier(new SafeProperties()));

    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        List<String> dumps = new ArrayList<>();
        List<String> call = new ArrayList<>();
        Host.start();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--data":
                    Host.seed(args[++i]);
                    break;
                case "--user":
                    RequestContext.get().setCurrUserId(Long.parseLong(args[++i]));
                    break;
                case "--lang":
                    RequestContext.get().setLang(Lang.valueOf(args[++i]));
                    break;
                case "--dump":
                    dumps.add(args[++i]);
                    break;
                default:
                    call.add(args[i]);
            }
        }
        if (call.isEmpty()) {
            System.err.println("usage: run [--data seed.sql]... [--user id] [--lang en_US] <class> [<method> '<json args>']... [--dump table]...");
            System.exit(2);
        }
        try {
            Object result = run(call);
            System.out.println(JSON.writeValueAsString(result));
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            System.out.println(JSON.writeValueAsString(java.util.Map.of("error", cause.getClass().getName(),
                    "message", String.valueOf(cause.getMessage()))));
        }
        for (String table : dumps) {
            System.out.println("-- " + table);
            try (DataSet ds = DB.query("select * from " + table, null)) {
                for (Row row : ds) {
                    java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
                    for (int c = 0; c < ds.getRowMeta().getFieldCount(); c++) {
                        map.put(ds.getRowMeta().getField(c).getName(), row.get(c));
                    }
                    System.out.println(JSON.writer().without(SerializationFeature.INDENT_OUTPUT).writeValueAsString(map));
                }
            }
        }
    }

    static Object run(List<String> call) throws Exception {
        Class<?> type = Class.forName(call.get(0));
        List<Object> results = new ArrayList<>();
        if (call.size() == 1) {
            return type.getDeclaredConstructor().newInstance();
        }
        Object target = null;
        for (int i = 1; i < call.size(); i += 2) {
            String name = call.get(i);
            JsonNode argsNode = JSON.readTree(i + 1 < call.size() ? call.get(i + 1) : "[]");
            Class<?> on = results.isEmpty() ? type : target == null ? null : target.getClass();
            boolean fresh = results.isEmpty();
            if (name.startsWith("@")) {
                int dot = name.indexOf('.');
                target = results.get(Integer.parseInt(name.substring(1, dot)) - 1);
                name = name.substring(dot + 1);
                on = target.getClass();
            } else if (name.contains(".")) {
                type = Class.forName(name.substring(0, name.lastIndexOf('.')));
                name = name.substring(name.lastIndexOf('.') + 1);
                on = type;
                fresh = true;
            }
            if (on == null) {
                throw new IllegalStateException("no object to call " + name + " on");
            }
            if (fresh && "new".equals(name)) {
                target = construct(type, argsNode, results);
                results.add(target);
                continue;
            }
            if (fresh && "validate".equals(name) && AbstractValidator.class.isAssignableFrom(type)) {
                target = validate((AbstractValidator) instance(type), argsNode);
                results.add(target);
                continue;
            }
            Object[] converted = new Object[argsNode.size()];
            Method method = find(on, name, argsNode, results, converted);
            if (fresh && !Modifier.isStatic(method.getModifiers())) {
                target = instance(type);
            }
            method.setAccessible(true);
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, converted);
            target = method.getReturnType() == void.class ? target : result;
            results.add(target);
        }
        return target;
    }

    static Object instance(Class<?> type) throws Exception {
        try {
            Method getInstance = type.getMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers())) {
                return getInstance.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // no singleton: a factory get(stats) taking a log collector made from a prefix, or a new instance
        }
        for (Method get : type.getMethods()) {
            if (get.getName().equals("get") && Modifier.isStatic(get.getModifiers()) && get.getParameterCount() == 1
                    && get.getReturnType() == type) {
                return get.invoke(null, get.getParameterTypes()[0].getConstructor(String.class).newInstance("run:"));
            }
        }
        java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    static Object construct(Class<?> type, JsonNode args, List<Object> results) throws Exception {
        for (java.lang.reflect.Constructor<?> c : type.getConstructors()) {
            if (c.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                try {
                    for (int a = 0; a < values.length; a++) {
                        values[a] = arg(args.get(a), c.getParameterTypes()[a], c.getGenericParameterTypes()[a], results);
                    }
                } catch (IllegalArgumentException e) {
                    continue;
                }
                return c.newInstance(values);
            }
        }
        throw new IllegalArgumentException("no public constructor of " + type.getName() + " takes " + args);
    }

    /** The host's save operation: the validator on the entities, with the options; its errors. */
    static Object validate(AbstractValidator validator, JsonNode args) {
        List<ExtendedDataEntity> entities = new ArrayList<>();
        JsonNode list = args.get(0).isArray() ? args.get(0) : JSON.createArrayNode().add(args.get(0));
        for (JsonNode node : list) {
            entities.add(new ExtendedDataEntity(entity(node)));
        }
        OperateOption option = OperateOption.create();
        if (args.size() > 1) {
            args.get(1).fields().forEachRemaining(f -> option.setVariableValue(f.getKey(), f.getValue().asText()));
        }
        validator.initialize(entities.get(0).getDataEntity().getDataEntityType().getName(),
                entities.toArray(new ExtendedDataEntity[0]), option);
        validator.validate();
        Map<String, Object> out = new java.util.LinkedHashMap<>();
        out.put("errors", validator.getErrorMessages());
        out.put("entities", entities.stream().map(ExtendedDataEntity::getDataEntity).toArray());
        return out;
    }

    /** An entity object: the row of that id, or a new object; the other fields set on it. */
    static DynamicObject entity(JsonNode node) {
        Orm.Entity e = Orm.entity(node.get("entity").asText());
        DynamicObject loaded = node.has("id") ? Orm.loadById(e, node.get("id").asLong()) : null;
        DynamicObject o = loaded != null ? loaded : Orm.newObject(e);
        node.fields().forEachRemaining(f -> {
            if (!"entity".equals(f.getKey())) {
                o.set(f.getKey(), JSON.convertValue(f.getValue(), Object.class));
            }
        });
        return o;
    }

    /** The public method of that name whose parameters take the JSON arguments best. */
    static Method find(Class<?> type, String name, JsonNode args, List<Object> results, Object[] out) {
        Method best = null;
        int bestScore = -1;
        Object[] bestArgs = null;
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            int score = 0;
            try {
                for (int a = 0; a < args.size(); a++) {
                    JsonNode node = args.get(a);
                    Class<?> p = m.getParameterTypes()[a];
                    values[a] = arg(node, p, m.getGenericParameterTypes()[a], results);
                    if (node.isTextual() && node.asText().matches("@\\d+") || p == DynamicObject.class && node.has("entity")) {
                        score += 2;
                    } else if (node.isTextual() == (p == String.class) && node.isNumber() == (Number.class.isAssignableFrom(p) || p.isPrimitive() && p != boolean.class)) {
                        score++;
                    }
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (score > bestScore) {
                best = m;
                bestScore = score;
                bestArgs = values;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no public method " + name + " of " + type.getName() + " takes " + args);
        }
        System.arraycopy(bestArgs, 0, out, 0, out.length);
        return best;
    }

    /** A JSON argument as a value of the parameter type: result k for "@k", an entity object, or converted. */
    static Object arg(JsonNode node, Class<?> p, Type generic, List<Object> results) {
        if (node.isTextual() && node.asText().matches("@\\d+")) {
            Object value = results.get(Integer.parseInt(node.asText().substring(1)) - 1);
            if (!p.isPrimitive() && value != null && !p.isInstance(value)) {
                throw new IllegalArgumentException(node.asText() + " is no " + p.getName());
            }
            return value;
        }
        if (p == DynamicObject.class && node.has("entity")) {
            return entity(node);
        }
        if (p == RequestContext.class) {
            return RequestContext.get();
        }
        if (node.isArray() && (p.isArray() || p == List.class || p == Object.class) && node.toString().contains("\"@")) {
            Type item = p.isArray() ? p.getComponentType() : generic instanceof ParameterizedType
                    ? ((ParameterizedType) generic).getActualTypeArguments()[0] : Object.class;
            List<Object> items = new ArrayList<>();
            for (JsonNode e : node) {
                items.add(arg(e, item instanceof Class ? (Class<?>) item : Object.class, item, results));
            }
            return p.isArray() ? items.toArray((Object[]) java.lang.reflect.Array.newInstance(p.getComponentType(), 0)) : items;
        }
        return JSON.convertValue(node, JSON.getTypeFactory().constructType(generic));
    }

    /** Leaves out a property whose getter throws, or whose value is an object being written. */
    static final class SafeProperties extends BeanSerializerModifier {
        private static final ThreadLocal<Map<Object, Boolean>> PATH = ThreadLocal.withInitial(IdentityHashMap::new);

        @Override
        public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription desc, List<BeanPropertyWriter> props) {
            List<BeanPropertyWriter> safe = new ArrayList<>();
            for (BeanPropertyWriter p : props) {
                safe.add(new BeanPropertyWriter(p) {
                    @Override
                    public void serializeAsField(Object bean, JsonGenerator gen, SerializerProvider prov) throws Exception {
                        Map<Object, Boolean> path = PATH.get();
                        boolean entered = path.put(bean, Boolean.TRUE) == null;
                        try {
                            Object value;
                            try {
                                value = get(bean);
                            } catch (Exception e) {
                                return;
                            }
                            if (value == null || !path.containsKey(value)) {
                                super.serializeAsField(bean, gen, prov);
                            }
                        } finally {
                            if (entered) {
                                path.remove(bean);
                            }
                        }
                    }
                });
            }
            return safe;
        }
    }

    /** An entity object as its properties; a reference as its id. */
    static final class ObjectSerializer extends StdSerializer<DynamicObject> {
        ObjectSerializer() {
            super(DynamicObject.class);
        }

        @Override
        public void serialize(DynamicObject o, JsonGenerator gen, SerializerProvider provider) throws java.io.IOException {
            gen.writeStartObject();
            for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
                Object v = p instanceof Orm.Prop && ((Orm.Prop) p).getRefEntity() != null
                        ? o.get(p.getName() + "_id") : o.get(p.getName());
                gen.writeObjectField(p.getName(), v);
            }
            gen.writeEndObject();
        }
    }
}
