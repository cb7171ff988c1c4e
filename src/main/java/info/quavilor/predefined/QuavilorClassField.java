/*
 * Describes a single field of a class schema: its name, its type schema with generic parameters,
 * annotations, a predefined flag, a declared order and flags. The position starts at -1 and is
 * assigned once by the owning class during its init, while the order is fixed at construction. The
 * shorter constructors mark the field predefined and give it no annotations.
 */
package info.quavilor.predefined;

import info.quavilor.pluggable.types.data.DBClassField;
import info.quavilor.pluggable.types.data.DBSchema;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public class QuavilorClassField implements DBClassField {
    private final String name;
    private final DBSchema typeSchema;
    private final DBSchema[] genericParameterSchemas;
    private final QuavilorAnnotation[] annotations;
    private final boolean isPredefined;
    private final int order;
    private final Set<QuavilorClassFieldFlag> flags;
    /**
     * -1 means "no position yet"; init accepts a new position only while this value is still in
     * place.
     */
    private int position = -1;

    public enum QuavilorClassFieldFlag {
        /**
         * READONLY is the flag that QuavilorClass checks through isReadOnly to set hasReadOnly.
         */
        READONLY
    }

    public QuavilorClassField(String name, int order, DBSchema typeSchema, DBSchema... typeParameters) {
        // With no type arguments the varargs array is empty rather than null, so the non-null
        // check on the parameter schemas passes.
        this(name, null, true, order, typeSchema, typeParameters, null);
    }

    public QuavilorClassField(String name, int order, DBSchema typeSchema, Set<QuavilorClassFieldFlag> flags, DBSchema... typeParameters) {
        this(name, null, true, order, typeSchema, typeParameters, flags);
    }

    public QuavilorClassField(String name, QuavilorAnnotation[] annotations, boolean isPredefined, int order, DBSchema typeSchema, DBSchema[] genericParameterSchemas) {
        this(name, annotations, isPredefined, order, typeSchema, genericParameterSchemas, null);
    }

    public QuavilorClassField(String name, QuavilorAnnotation[] annotations, boolean isPredefined, int order, DBSchema typeSchema, DBSchema[] genericParameterSchemas, Set<QuavilorClassFieldFlag> flags) {
        this.name = Objects.requireNonNull(name);
        this.typeSchema = Objects.requireNonNull(typeSchema);
        // Name, type and parameter schemas are required, but annotations may stay null.
        this.genericParameterSchemas = Objects.requireNonNull(genericParameterSchemas);
        this.annotations = annotations;
        this.isPredefined = isPredefined;
        // A null flag set is replaced by an empty one, so getFlags never returns null.
        this.flags = Objects.isNull(flags) ? Collections.emptySet() : flags;
        this.order = order;
    }

    public void init(int position) {
        // Because -1 is the sentinel, passing -1 here leaves the field open to a second init.
        if (this.position != -1) {
            throw new IllegalStateException("This field is already initialized.");
        }
        this.position = position;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public DBSchema getType() {
        return typeSchema;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBSchema[] getTypeParameters() {
        return genericParameterSchemas;
    }

    @Override
    public QuavilorAnnotation[] getAnnotations() {
        return annotations;
    }

    @Override
    public boolean isPredefined() {
        return isPredefined;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public Set<QuavilorClassFieldFlag> getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        // Prints the name, position and type, for example "title[3]:" followed by the type schema;
        // an uninitialized field shows [-1].
        return getName() + "[" + getPosition() + "]:" + getType();
    }

}
