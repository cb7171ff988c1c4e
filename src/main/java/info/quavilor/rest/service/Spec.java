package info.quavilor.rest.service;

import java.util.Iterator;
import java.util.List;

/**
 * The description of a REST API: its groups of methods.
 */
public class Spec implements Iterable<MethodGroup> {
    private final List<MethodGroup> groups;

    public Spec(List<MethodGroup> groups) {
        this.groups = groups;
    }

    @Override
    public Iterator<MethodGroup> iterator() {
        return groups.iterator();
    }
}
