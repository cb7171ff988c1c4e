/*
 * Describes one class field for the REST layer: its name, a type bucket with optional generic
 * parameter buckets, annotations, an optional order and flags. It converts this description to and
 * from Gson JSON. The type travels as a single string, a bucket path optionally followed by
 * comma-separated parameter paths in square brackets. createClassString builds that string and
 * parseTypeString splits it back into buckets, main type first. toJson leaves out order,
 * annotations and flags when they are absent, and fromJson fills in the same defaults when those
 * keys are missing.
 */
package info.quavilor.rest.conversion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.predefined.QuavilorAnnotation;
import info.quavilor.predefined.QuavilorClassField;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ClassFieldSpecification {
    /**
     * Group 1 is the text before the last opening bracket and group 2 the text up to the final
     * closing bracket; a string without brackets does not match and is parsed as one plain bucket.
     */
    private final static Pattern TYPE_PATTERN = Pattern.compile("(.*)\\s*\\[\\s*(.*)\\s*\\]\\s*");

    /**
     * With no parameters the result is just the type's path. With parameters P and Q on type T it
     * is T's path, then an opening bracket, P's path, a comma, Q's path and a closing bracket,
     * with no spaces.
     */
    public static String createClassString(Bucket type, Bucket[] typeParameters) {
        if (typeParameters.length == 0)
            return type.getAsDbPath();
        return Stream.of(typeParameters).map(Bucket::getAsDbPath).collect(Collectors.joining(",", type.getAsDbPath() + "[", "]"));
    }


    /**
     * Returns the main type first, followed by its parameters in order. For T[P, Q], group 2 is
     * split on commas with any surrounding spaces into two pieces, giving three buckets: T, P and
     * Q.
     */
    public static Bucket[] parseTypeString(String typeString) {
        final Matcher matcher = TYPE_PATTERN.matcher(typeString);
        Bucket[] result;
        if (matcher.matches()) {
            String[] splits = matcher.group(2).split("\\s*,\\s*");
            result = new Bucket[splits.length + 1];
            result[0] = Bucket.parse(matcher.group(1));
            for (int i = 0; i < splits.length; i++) {
                result[i + 1] = Bucket.parse(splits[i]);
            }
        } else {
            result = new Bucket[]{Bucket.parse(typeString)};
        }
        return result;
    }

    private final String name;
    private final Bucket type;
    private final Bucket[] typeParameters;
    private final QuavilorAnnotation[] annotations;
    /**
     * A negative order means no explicit order; the constructors without an order argument, and
     * JSON without an "order" key, use -1.
     */
    private final int order;

    /**
     * Never null after construction, because a null argument is replaced by an empty immutable
     * set.
     */
    private final Set<QuavilorClassField.QuavilorClassFieldFlag> flags;

    public ClassFieldSpecification(String name, Bucket typeBucket, Bucket... genericTypeBuckets) {
        this(name, null, -1, typeBucket, null, genericTypeBuckets);
    }

    public ClassFieldSpecification(String name, Bucket typeBucket, Set<QuavilorClassField.QuavilorClassFieldFlag> flags, Bucket... genericTypeBuckets) {
        this(name, null, -1, typeBucket, flags, genericTypeBuckets);
    }

    public ClassFieldSpecification(String name, int order, Bucket typeBucket, Bucket... genericTypeBuckets) {
        this(name, null, order, typeBucket, null, genericTypeBuckets);
    }

    public ClassFieldSpecification(String name, QuavilorAnnotation[] annotations, Bucket typeBucket, Bucket... genericTypeBuckets) {
        this(name, annotations, -1, typeBucket, null, genericTypeBuckets);
    }

    /**
     * Name, type and the parameter array are required. Annotations may stay null, which toJson
     * treats as having no annotations.
     */
    public ClassFieldSpecification(String name, QuavilorAnnotation[] annotations, int order, Bucket typeBucket, Set<QuavilorClassField.QuavilorClassFieldFlag> flags, Bucket... typeParameters) {
        this.name = Objects.requireNonNull(name);
        this.type = Objects.requireNonNull(typeBucket);
        this.annotations = annotations;
        this.order = order;
        this.typeParameters = Objects.requireNonNull(typeParameters);
        this.flags = Objects.isNull(flags) ? Collections.emptySet() : flags;
    }

    public boolean hasOrder() {
        return order >= 0;
    }

    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public Bucket getType() {
        return type;
    }

    public Bucket[] getTypeParameters() {
        return typeParameters;
    }

    public boolean isHidden() {
        // Names beginning with an underscore count as hidden.
        return name.startsWith("_");
    }

    public Set<QuavilorClassField.QuavilorClassFieldFlag> getFlags() {
        return flags;
    }

    public QuavilorAnnotation[] getAnnotations() {
        return annotations;
    }


    public static ClassFieldSpecification fromJson(JsonObject jsonField) {
        // The "type" and "name" keys must be present; for a missing key, get returns null and the
        // getAsString call throws.
        final String typeString = jsonField.get("type").getAsString();

        final Bucket[] types = parseTypeString(typeString);

        final Bucket type = types[0];
        // Everything after the main type becomes the generic parameters, which is an empty array
        // when the type string has no brackets.
        final Bucket[] generics = Arrays.copyOfRange(types, 1, types.length);
        QuavilorAnnotation[] annotations = null;
        // Each annotation key becomes a tag and its value the parameter, with JSON null mapped to
        // a null parameter. An empty annotations object yields an empty array rather than null,
        // and equals treats these two cases as different.
        if (jsonField.has("annotations")) {
            final JsonObject obj = jsonField.getAsJsonObject("annotations");
            annotations = new QuavilorAnnotation[obj.entrySet().size()];
            int i = 0;
            for (Map.Entry<String, JsonElement> item : obj.entrySet()) {
                final String param = item.getValue().isJsonNull() ? null : item.getValue().getAsString();
                annotations[i++] = new QuavilorAnnotation(item.getKey(), param);
            }
        }
        final int order = jsonField.has("order") ? jsonField.get("order").getAsInt() : -1;

        final Set<QuavilorClassField.QuavilorClassFieldFlag> flags = new HashSet<>();
        if (jsonField.has("flags")) {
            // Each entry must be the exact name of a QuavilorClassFieldFlag constant, otherwise
            // valueOf throws IllegalArgumentException.
            jsonField.getAsJsonArray("flags").forEach(o -> flags.add(QuavilorClassField.QuavilorClassFieldFlag.valueOf(o.getAsString())));
        }

        return new ClassFieldSpecification(jsonField.get("name").getAsString(), annotations, order, type, flags, generics);

    }

    public JsonObject toJson() {
        JsonObject jsonField = new JsonObject();
        jsonField.addProperty("name", getName());
        jsonField.addProperty("type", createClassString(getType(), getTypeParameters()));
        if (hasOrder())
            jsonField.addProperty("order", getOrder());
        if (getAnnotations() != null) {
            final JsonObject annotations = new JsonObject();
            for (QuavilorAnnotation a : getAnnotations()) {
                // A null parameter is written as JSON null, which fromJson turns back into a null
                // parameter.
                annotations.addProperty(a.getTag(), a.getParam());
            }
            jsonField.add("annotations", annotations);
        }
        if (getFlags() != null && !getFlags().isEmpty()) {
            final JsonArray flags = new JsonArray();
            // The order of flags in the array follows the set's iteration order.
            getFlags().forEach(o -> flags.add(o.name()));
            jsonField.add("flags", flags);
        }

        return jsonField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClassFieldSpecification that = (ClassFieldSpecification) o;
        // Arrays are compared element by element and the flag set regardless of order. A null
        // annotations array equals only another null one.
        return Objects.equals(order, that.order) &&
                Objects.equals(name, that.name) &&
                Objects.equals(type, that.type) &&
                Objects.equals(flags, that.flags) &&
                Arrays.equals(typeParameters, that.typeParameters) &&
                Arrays.equals(annotations, that.annotations);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, using content hashes for the arrays so that
        // equal specifications hash alike.
        return Objects.hash(name, type, Arrays.hashCode(typeParameters), Arrays.hashCode(annotations), order, flags);
    }
}
