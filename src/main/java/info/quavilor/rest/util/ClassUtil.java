/*
 * Reflection helpers built on Guava. One scans the class path for the classes that sit directly in
 * a package. The others read the type arguments of a field's generic type, or of a generic super
 * type as seen from a concrete class, and both reduce each argument to its raw class through
 * rawTypes.
 */
package info.quavilor.rest.util;

import com.google.common.reflect.ClassPath;
import com.google.common.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClassUtil {

    /**
     * @return The classes of the package, without those of its sub-packages.
     */
    public static List<Class<?>> getPackageClasses(String packageName) {
        ClassLoader loader = ClassUtil.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        try {
            for (ClassPath.ClassInfo info : ClassPath.from(loader).getAllClasses()) {
                // The name must start with the package plus a dot, and its last dot must sit right
                // after the package name; for package a.b, a.b.C passes, but a.b.c.D fails because
                // its last dot is at index 5, not 3.
                if (info.getName().startsWith(packageName + ".")
                        && info.getName().lastIndexOf('.') == packageName.length()) {
                    classes.add(info.load());
                }
            }
        } catch (IOException e) {
            // An IOException while reading the class path is rethrown unchecked, keeping the
            // cause.
            throw new RuntimeException("The classes of " + packageName + " can't be read.", e);
        }
        return classes;
    }

    /**
     * @return The classes of the type arguments of the field's generic type.
     */
    public static Class<?>[] getGenericArguments(Field field) {
        return rawTypes(field.getGenericType());
    }

    /**
     * @return The classes of the type arguments that the concrete class gives to the generic super type.
     */
    public static Class<?>[] getGenericArguments(Class<?> genericSuperType, Class<?> concreteClass) {
        return rawTypes(superType(genericSuperType, concreteClass));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Type superType(Class genericSuperType, Class<?> concreteClass) {
        // Guava resolves the super type through the concrete class's hierarchy, so for a class
        // implementing Comparable<String>, asking for Comparable yields Comparable<String>.
        return TypeToken.of(concreteClass).getSupertype(genericSuperType).getType();
    }

    private static Class<?>[] rawTypes(Type type) {
        // A raw or non-generic type has no arguments, so the result is an empty array rather than
        // null.
        if (!(type instanceof ParameterizedType)) {
            return new Class<?>[0];
        }
        Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
        Class<?>[] classes = new Class<?>[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            // Each argument is cut down to its raw class, so List<String> becomes List, and a type
            // variable becomes the raw class of its bound.
            classes[i] = TypeToken.of(arguments[i]).getRawType();
        }
        return classes;
    }
}
