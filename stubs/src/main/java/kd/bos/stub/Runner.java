// The start: does the host's part for one job. It starts the stand-in (schema, entity mapping, the
// seed files given), sets the request context, calls the entry as the host would and prints the
// result as JSON, then the tables asked for.
//
//   run [--data seed.sql]... [--user id] [--lang en_US] <class> [<method> '<json array of args>']...
//       [--dump table]...
//
// The first method is called on the class: statically, or on getInstance(), or on a new instance.
// Each further method is called on the result before it (a void method's result is the object it
// was called on), or on result k when written "@k.method", or on another class when written
// "<class>.method";
// an argument "@k" is result k itself (results count from 1); an entity object is given as
// {"entity": name, "id": id} and loaded; a request context parameter (as a scheduled task's
// execute takes) gets the current one, whatever is given. A step "new:<class>" creates an object
// of that class from the arguments, as the host creates an object it hands to the project's code.
package kd.bos.stub;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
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
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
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
            } else if (name.contains(".") && !name.startsWith("new:")) {
                type = Class.forName(name.substring(0, name.lastIndexOf('.')));
                name = name.substring(name.lastIndexOf('.') + 1);
                on = type;
                fresh = true;
            }
            Object[] converted = new Object[argsNode.size()];
            if (name.startsWith("new:")) {
                java.lang.reflect.Constructor<?> c = (java.lang.reflect.Constructor<?>) find(
                        Class.forName(name.substring(4)).getConstructors(), name, argsNode, results, converted);
                target = c.newInstance(converted);
                results.add(target);
                continue;
            }
            if (on == null) {
                throw new IllegalStateException("no object to call " + name + " on");
            }
            Method method = (Method) find(on.getMethods(), name, argsNode, results, converted);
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
            // no singleton: a new instance
        }
        java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** The public method of that name (or constructor) whose parameters take the JSON arguments best. */
    static java.lang.reflect.Executable find(java.lang.reflect.Executable[] candidates, String name, JsonNode args, List<Object> results, Object[] out) {
        java.lang.reflect.Executable best = null;
        int bestScore = -1;
        Object[] bestArgs = null;
        for (java.lang.reflect.Executable m : candidates) {
            if (!(m instanceof java.lang.reflect.Constructor || m.getName().equals(name)) || m.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            int score = 0;
            try {
                for (int a = 0; a < args.size(); a++) {
                    JsonNode node = args.get(a);
                    Class<?> p = m.getParameterTypes()[a];
                    Type generic = m.getGenericParameterTypes()[a];
                    if (node.isTextual() && node.asText().matches("@\\d+")) {
                        values[a] = results.get(Integer.parseInt(node.asText().substring(1)) - 1);
                        if (!p.isPrimitive() && values[a] != null && !p.isInstance(values[a])) {
                            throw new IllegalArgumentException(node.asText() + " is no " + p.getName());
                        }
                        score += 2;
                        continue;
                    }
                    if (p == RequestContext.class) {
                        values[a] = RequestContext.get();
                        score += 2;
                        continue;
                    }
                    if (p == DynamicObject.class && node.has("entity")) {
                        values[a] = Orm.loadById(Orm.entity(node.get("entity").asText()), node.get("id").asLong());
                        score += 2;
                        continue;
                    }
                    values[a] = JSON.convertValue(node, JSON.getTypeFactory().constructType(generic));
                    if (node.isTextual() == (p == String.class) && node.isNumber() == (Number.class.isAssignableFrom(p) || p.isPrimitive() && p != boolean.class)) {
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
            throw new IllegalArgumentException("no public method or constructor " + name + " takes " + args);
        }
        System.arraycopy(bestArgs, 0, out, 0, out.length);
        return best;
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
