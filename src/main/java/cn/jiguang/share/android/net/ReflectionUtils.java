/*
 * Field access by name walks up the class chain from the receiver's runtime class, so private and
 * inherited fields are found; static access loads the class by name first. Method calls go only
 * through public methods.
 */
package cn.jiguang.share.android.net;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Plain reflection helpers; failures are thrown to the caller.
 */
public class ReflectionUtils {

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // Searches the class and then each superclass, making the first match accessible, so a
        // field hidden by a subclass resolves to the subclass's field.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object getField(Object receiver, String name) throws Exception {
        return findField(receiver.getClass(), name).get(receiver);
    }

    public static void setField(Object receiver, String name, Object value) throws Exception {
        findField(receiver.getClass(), name).set(receiver, value);
    }

    public static Object getStaticField(String className, String name) throws Exception {
        return findField(loadClass(className), name).get(null);
    }

    public static void setStaticField(String className, String name, Object value) throws Exception {
        findField(loadClass(className), name).set(null, value);
    }

    public static Object invokeMethod(Object receiver, String name, Object[] args) throws Exception {
        // Matches by name and argument count only, taking the first fitting public method,
        // inherited ones included; argument types are left for invoke to check.
        for (Method method : receiver.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return method.invoke(receiver, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
