/*
 * Builds a registry for tests. The constructor binds Schema to DefaultSchema in the module,
 * creates the schema and replaces its classes with specs(). It then hands the registry's
 * ConverterService to the shared Serializer. specs() starts from the specifications of the native
 * classes and adds an embedded Address and a Person with scalar, list, map, embedded,
 * self-reference, date-time, geo-point and underscore-prefixed fields. fill() puts a value into
 * each of those Person fields. The binding has to come first, so that moduleInstance(Schema.class)
 * gives back the DefaultSchema that the cast expects.
 */
package info.quavilor;

import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.error.SchemaNotCompatible;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.common.typesystem.GeoPoint;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.Schema;
import info.quavilor.predefined.DefaultSchema;
import info.quavilor.rest.conversion.ClassFieldSpecification;
import info.quavilor.rest.conversion.ClassSpecification;
import info.quavilor.rest.conversion.ConverterService;
import info.quavilor.rest.conversion.Serializer;
import info.quavilor.util.QuavilorRegistry;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The registry as a caller sets it up: a DefaultSchema bound in its module, holding the native classes, an embedded
 * Address{street} and a Person{name, age, tags, home, friend, scores, born, pos, _secret}; its ConverterService is
 * handed to the Serializer.
 */
public class TestRegistry extends QuavilorRegistry {
    /**
     * These bucket names are used in specs() to declare the two added classes, and in fill() to
     * look up Address.
     */
    public static final Bucket PERSON = new Bucket("Person");
    public static final Bucket ADDRESS = new Bucket("Address");

    public final DefaultSchema schema;
    public final ConverterService converters;

    public TestRegistry() throws SchemaNotCompatible {
        getModule().bind(Schema.class, DefaultSchema.class);
        schema = (DefaultSchema) getModule().moduleInstance(Schema.class);
        // A SchemaNotCompatible thrown here is passed on to whoever builds the registry.
        schema.replaceSchema(specs());
        converters = getConverterService();
        // Serializer is reached through getInstance(), so each new TestRegistry replaces the
        // converter service set on that single instance.
        Serializer.getInstance().setConverterService(converters);
    }

    public static List<ClassSpecification> specs() {
        List<ClassSpecification> specs = DBClass.NATIVE_CLASSES.values().stream()
                .map(DBClass::toSpecification).collect(Collectors.toList());
        specs.add(new ClassSpecification(ADDRESS, BucketAcl.createEmbedded(), true,
                new ClassFieldSpecification("street", Bucket.STRING)));
        // The list field passes its element bucket, and the map field passes its key and value
        // buckets; friend refers back to Person itself.
        specs.add(new ClassSpecification(PERSON, BucketAcl.createDefault(),
                new ClassFieldSpecification("name", Bucket.STRING),
                new ClassFieldSpecification("age", Bucket.INTEGER),
                new ClassFieldSpecification("tags", Bucket.LIST, Bucket.STRING),
                new ClassFieldSpecification("home", ADDRESS),
                new ClassFieldSpecification("friend", PERSON),
                new ClassFieldSpecification("scores", Bucket.MAP, Bucket.STRING, Bucket.INTEGER),
                new ClassFieldSpecification("born", Bucket.DATETIME),
                new ClassFieldSpecification("pos", Bucket.GEOPOINT),
                new ClassFieldSpecification("_secret", Bucket.STRING)));
        return specs;
    }

    /**
     * Gives the Person a value in each of its fields.
     */
    public OObject fill(OObject person) throws BucketNotFound {
        // The Address value is created through the schema, so it is an instance of the class
        // declared in specs().
        OObject home = schema.getClass(ADDRESS).newInstance();
        home.setValue("street", "Main St 1");
        person.setValue("name", "Ann");
        // The INTEGER fields are given Long values: 30L here and 2L in scores.
        person.setValue("age", 30L);
        person.setValue("tags", List.of("a", "b"));
        person.setValue("home", home);
        // friend holds a reference parsed from a path, not an embedded object like home.
        person.setValue("friend", ObjectRef.parse("/db/Person/p2"));
        person.setValue("scores", Map.of("math", 2L));
        person.setValue("born", LocalDateTime.of(1990, 5, 17, 0, 0));
        person.setValue("pos", new GeoPoint(52.5, 13.4));
        person.setValue("_secret", "s3");
        return person;
    }
}
