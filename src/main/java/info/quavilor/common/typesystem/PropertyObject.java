/*
 * Keeps string properties by name in insertion order, and every accessor and iteration works
 * straight on one shared map.
 */
package info.quavilor.common.typesystem;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyObject implements Iterable<Map.Entry<String, String>> {

	private final LinkedHashMap<String, String> properties = new LinkedHashMap<>();

	/**
	 * Returns the live map, so changes callers make to it show in this object.
	 */
	public LinkedHashMap<String, String> getProperties() {
		return properties;
	}

	@Override
	public Iterator<Map.Entry<String, String>> iterator() {
		return getProperties().entrySet().iterator();
	}

	public boolean has(String propertyName) {
		return getProperties().containsKey(propertyName);
	}

	public String get(String propertyName) {
		return getProperties().get(propertyName);
	}

	public void set(String propertyName, String propertyValue) {
		getProperties().put(propertyName, propertyValue);
	}

	/**
	 * True only when the name held a non-null value; a name mapped to null is still removed but
	 * reports false.
	 */
	public boolean remove(String propertyName) {
		return getProperties().remove(propertyName) != null;
	}
}
