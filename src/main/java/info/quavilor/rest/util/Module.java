/*
 * Keeps a map from requested classes to implementation classes and a cache of built objects, both
 * guarded by the instance lock. moduleInstance follows bindings until it reaches a concrete class
 * and builds it through a public constructor. It fills each parameter by a recursive
 * moduleInstance call and caches the result under every class on the way. bind drops only that
 * class's cached object, so objects built earlier keep what they were given.
 */
package info.quavilor.rest.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * A small injector: binds classes to implementations or instances and holds one instance per bound class.
 */
public class Module {
    private final Map<Class<?>, Class<?>> bindings = new HashMap<>();
    private final Map<Class<?>, Object> instances = new HashMap<>();

    public synchronized <T> void bind(Class<T> iface, Class<? extends T> impl) {
        bindings.put(iface, impl);
        // Dropping the cached object makes the next request build from the new implementation.
        instances.remove(iface);
    }

    public synchronized <T> void bindInstance(Class<T> cls, T instance) {
        // Binding the class to itself makes isBound report it, while the stored instance is what
        // moduleInstance returns.
        bindings.put(cls, cls);
        instances.put(cls, instance);
    }

    public synchronized boolean isBound(Class<?> cls) {
        return bindings.containsKey(cls);
    }

    /**
     * Returns the instance of a class: the bound instance, or one built once through the {@link Inject} constructor
     * (or the no-arg constructor) of the bound implementation, or of the class itself when it is concrete.
     */
    public synchronized <T> T moduleInstance(Class<T> cls) {
        Object instance = instances.get(cls);
        if (instance == null) {
            // An unbound class maps to itself, so without a binding only a concrete class can be
            // built.
            Class<?> impl = bindings.getOrDefault(cls, cls);
            if (impl != cls) {
                // The recursive call also caches under the implementation, so two interfaces bound
                // to one class share one object.
                instance = moduleInstance(impl);
            } else if (impl.isInterface() || Modifier.isAbstract(impl.getModifiers())) {
                throw new IllegalStateException("No implementation is bound for " + cls.getName());
            } else {
                instance = newInstance(impl);
            }
            instances.put(cls, instance);
        }
        return cls.cast(instance);
    }

    private Object newInstance(Class<?> impl) {
        Constructor<?> constructor = null;
        for (Constructor<?> c : impl.getConstructors()) {
            // An @Inject constructor replaces any earlier pick, and otherwise only the first
            // public no-arg constructor is kept; with two @Inject constructors, the later one in
            // getConstructors order wins.
            if (c.isAnnotationPresent(Inject.class) || (constructor == null && c.getParameterCount() == 0)) {
                constructor = c;
            }
        }
        if (constructor == null) {
            throw new IllegalStateException("No injectable constructor found for " + impl.getName());
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each parameter is resolved by its class alone through the same cache, so a shared
            // dependency is built once.
            args[i] = moduleInstance(types[i]);
        }
        try {
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the constructor, so the cause shows what failed
            // there.
            throw new IllegalStateException("Construction of " + impl.getName() + " failed.", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Construction of " + impl.getName() + " failed.", e);
        }
    }
}
