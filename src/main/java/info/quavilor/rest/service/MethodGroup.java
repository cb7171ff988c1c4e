/*
 * Bundles a name and description with a list of REST methods, and lets callers walk those methods
 * with a for-each loop through the list's own iterator.
 */
package info.quavilor.rest.service;

import java.util.Iterator;
import java.util.List;

/**
 * A named group of REST methods.
 */
public class MethodGroup implements Iterable<RestMethod> {
    private final String name;
    private final String description;
    private final List<RestMethod> methods;

    public MethodGroup(String name, String description, List<RestMethod> methods) {
        this.name = name;
        this.description = description;
        // The list is stored as given, not copied, so later changes the caller makes to it show up
        // in iteration.
        this.methods = methods;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Iterator<RestMethod> iterator() {
        return methods.iterator();
    }
}
