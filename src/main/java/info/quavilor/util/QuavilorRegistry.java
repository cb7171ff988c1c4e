/*
 * Keeps, for every interface class found in the pluggable package, a map from implementation name
 * to implementation class, and wires registered classes or instances into a Module so they can be
 * created on demand. The constructor binds default services and the registry itself, then creates
 * an empty name map per interface; register then fills those maps for each interface the
 * implementation matches. Lookups read the maps and ask the module for an instance of the stored
 * class, while isAvailable falls back to module bindings for classes outside the interface set.
 */
package info.quavilor.util;

import info.quavilor.pluggable.types.data.SchemaFactory;
import info.quavilor.predefined.QuavilorSchemaFactory;
import info.quavilor.rest.conversion.ConverterService;
import info.quavilor.rest.util.ClassUtil;
import info.quavilor.rest.util.Module;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds all data that has been loaded based on the quavilor interfaces.
 */
public class QuavilorRegistry {
	public static final Set<Class<?>> QUAVILOR_INTERFACES;

	private final Map<Class<?>, Map<String, Class<?>>> registeredImplementations;
	private final Module module;

	static {
		// Computed once per class load; membership in this set decides which classes get name maps
		// and how isAvailable answers.
		QUAVILOR_INTERFACES = new HashSet<>(ClassUtil.getPackageClasses("info.quavilor.pluggable"));
	}

	{
		// Initialised before the constructor body runs, which uses both fields.
		registeredImplementations = new HashMap<>();
		module = new Module();
	}

	protected QuavilorRegistry() {
		getModule().bind(SchemaFactory.class, QuavilorSchemaFactory.class);
		getModule().bind(ConverterService.class, ConverterService.class);
		getModule().bindInstance(QuavilorRegistry.class, this);
		// Only these keys exist in the map, so getRegisteredMap returns null for any other class.
		for (Class<?> cls : QUAVILOR_INTERFACES) {
			registeredImplementations.put(cls, new HashMap<String, Class<?>>());
		}
	}

	@SuppressWarnings("unchecked")
	public ConverterService getConverterService() {
		return getModule().moduleInstance(ConverterService.class);
	}

	public Module getModule() {
		return module;
	}

	@SuppressWarnings("unchecked")
	private <T> Map<String, Class<? extends T>> getRegisteredMap(Class<T> quavilorInterface) {
		Map registry = registeredImplementations.get(quavilorInterface);
		return registry;
	}

	public boolean isAvailable(Class<?> iface) {
		if (QUAVILOR_INTERFACES.contains(iface)) {
			return !getRegisteredMap(iface).isEmpty();
		} else {
			return module.isBound(iface);
		}
	}

	/**
	 * Callers must pass a class from QUAVILOR_INTERFACES, since other classes have no map here.
	 */
	public <T> Set<String> getAvailableImplementations(Class<T> quavilorInterface) {
		return Collections.unmodifiableSet(getRegisteredMap(quavilorInterface).keySet());
	}

	public <T> T getImplementation(Class<T> quavilorInterface, String name) {
		Class<? extends T> cls = getRegisteredMap(quavilorInterface).get(name);
		if (cls == null) {
			throw new IllegalArgumentException(
					"The " + name + " implementation of " + quavilorInterface + " is not available.");
		}
		return getModule().moduleInstance(cls);
	}

	public <T> T getAnyImplementation(Class<T> quavilorInterface) {
		Collection<Class<? extends T>> implementations = getRegisteredMap(quavilorInterface).values();
		if (implementations.size() < 1) {
			throw new IllegalStateException("No implementation is available for the interface " + quavilorInterface);
		}
		if (implementations.size() > 1) {
			throw new IllegalStateException(
					"Multiple implementations are available for the interface " + quavilorInterface);
		}
		return getModule().moduleInstance(implementations.iterator().next());
	}

	public void register(String name, Class<?> quavilorImplementation) {
		// An implementation matching several interfaces is registered under the same name for
		// each; a name clash throws after earlier interfaces have already been recorded.
		for (Class<?> iface : QUAVILOR_INTERFACES) {
			if (iface.isAssignableFrom(quavilorImplementation)) {
				register(name, iface, quavilorImplementation);
			}
		}
	}

	public void register(String name, Object quavilorImplementation) {
		for (Class<?> iface : QUAVILOR_INTERFACES) {
			if (iface.isInstance(quavilorImplementation)) {
				register(name, iface, quavilorImplementation);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected <I, T> void register(String name, Class<I> iface, Class<T> impl) {
		Map<String, Class<? extends I>> registry = getRegisteredMap(iface);
		if (registry.containsKey(name)) {
			throw new IllegalArgumentException("The interface " + iface.getName() + " is already bound.");
		}
		final Class<? extends I> quavilorImplementation = impl.asSubclass(iface);
		registry.put(name, quavilorImplementation);
		// The class is bound to itself so moduleInstance can later construct it.
		getModule().bind(impl, impl);
	}

	@SuppressWarnings("unchecked")
	protected <I, T> void register(String name, Class<I> iface, T impl) {
		Map<String, Class<? extends I>> registry = getRegisteredMap(iface);
		if (registry.containsKey(name)) {
			throw new IllegalArgumentException("Ihe interface " + iface.getName() + " is already bound.");
		}
		Class<T> cls = (Class<T>) impl.getClass();
		final Class<? extends I> quavilorImplementation = cls.asSubclass(iface);
		registry.put(name, quavilorImplementation);
		// Binds the given object under its runtime class rather than binding the class to itself.
		getModule().bindInstance(cls, impl);
	}
}
