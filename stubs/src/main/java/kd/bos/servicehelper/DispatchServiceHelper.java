// Stand-in for the host platform's micro-service dispatch: the app's registry
// kd.<cloud>.<app>.service.ServiceFactory gives the service by name, and the method of that name
// taking the arguments is called, each argument turned into its parameter type as the host's
// serialisation between services would (a whole number read into an Object place is a Long, as ids are).
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DispatchServiceHelper {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true);

    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        try {
            Object service = Class.forName("kd." + cloudId + "." + appId + ".service.ServiceFactory")
                    .getMethod("getService", String.class).invoke(null, serviceName);
            if (service == null) {
                throw new IllegalArgumentException("no service " + serviceName + " in app " + appId);
            }
            for (Method method : service.getClass().getMethods()) {
                if (!method.getName().equals(methodName) || method.getParameterCount() != params.length) {
                    continue;
                }
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    args[i] = params[i] == null || type.isInstance(params[i]) ? params[i]
                            : MAPPER.convertValue(params[i], MAPPER.getTypeFactory().constructType(method.getGenericParameterTypes()[i]));
                }
                return (T) method.invoke(service, args);
            }
            throw new IllegalArgumentException("no method " + methodName + " of service " + serviceName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
