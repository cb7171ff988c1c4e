/*
 * Gathers class and field specifications in maps keyed by bucket, applies schema mutations to them
 * (create class, merge ACL, set validation code, create, rename, reorder, upcast and drop fields),
 * then builds the final DBSchema objects through a SchemaFactory. Native types are built in the
 * constructor, while classes are built lazily by createSchema, superclasses first. Fields are
 * attached only after every class object exists, so a field type may name any class. Per-class
 * fields are kept in TreeSets ordered by FieldComparator and are consumed when the schema is
 * built, so all mutations must happen before createSchema.
 */
package info.quavilor.common.typesystem;

import info.quavilor.common.error.SchemaNotCompatible;
import info.quavilor.pluggable.SchemaMutator;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.pluggable.types.data.DBClassField;
import info.quavilor.pluggable.types.data.DBSchema;
import info.quavilor.pluggable.types.data.DBType;
import info.quavilor.pluggable.types.data.SchemaFactory;
import info.quavilor.rest.conversion.ClassFieldSpecification;
import info.quavilor.rest.conversion.ClassSpecification;
import info.quavilor.rest.util.ClassUtil;

import java.lang.reflect.Array;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SchemaBuilder<C extends DBClass & SchemaFactory.DbClassInit<F>, F extends DBClassField>
        implements SchemaMutator {

    /**
     * A field name must start with a letter or underscore and continue with word characters; with
     * CASE_INSENSITIVE, "_id" and "Name2" match while "2x" and "a-b" do not.
     */
    private static final Pattern fieldNamePattern = Pattern.compile(
            "^[a-z_]\\w*$",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Holds the native types built in the constructor and, after createSchema, the finished
     * classes too; createSchema returns this same map.
     */
    private final HashMap<Bucket, DBSchema> schema = new HashMap<>();

    /**
     * The stored specifications carry no fields and no validation code; those live in
     * classFieldSpecifications and classValidationCode under the same bucket.
     */
    private final Map<Bucket, ClassSpecification> classSpecifications = new HashMap<>();
    /**
     * Entries are removed by initSchemaFields as each class gets its fields, so after createSchema
     * this map no longer holds the field lists of built classes.
     */
    private final Map<Bucket, SortedSet<ClassFieldSpecification>> classFieldSpecifications = new HashMap<>();
    private final Map<Bucket, String> classValidationCode = new HashMap<>();

    private final SchemaFactory<C, F> schemaFactory;
    /**
     * Runtime class of F, taken from the second generic argument of SchemaFactory as bound by the
     * factory's concrete class; it is needed to create the F[] passed to DbClassInit.init.
     */
    private final Class<?> schemaFieldClass;

    /**
     * A null value marks a class whose creation is in progress; createSchema rejects a bucket
     * already present, so a superclass cycle such as A to B to A ends in SchemaNotCompatible
     * instead of endless recursion.
     */
    private final HashMap<Bucket, C> createdClasses = new HashMap<>();

    public SchemaBuilder(SchemaFactory<C, F> schemaFactory) {
        this.schemaFactory = schemaFactory;
        //noinspection unchecked
        schemaFieldClass = ClassUtil.<F>getGenericArguments(SchemaFactory.class, schemaFactory.getClass())[1];

        //Add native types.
        for (DBType type : DBType.NATIVE_TYPES.values()) {
            // createNativeType looks the parent up in this map, so a parent type must come before
            // its children in NATIVE_TYPES iteration or the constructor throws.
            schema.put(type.getBucket(), createNativeType(type));
        }
    }

    /**
     * The unchecked casts bind the native class and the default value to the same T for the
     * factory call; the parent is the instance built earlier in this builder, not the static
     * DBType.
     */
    private <T> DBType createNativeType(DBType type) {
        DBType parentType = null;
        if (type.getParentType() != null) {
            parentType = (DBType) schema.get(type.getParentType().getBucket());
            if (parentType == null) {
                throw new RuntimeException("Parent type " + type.getParentType() + " is not defined.");
            }
        }
        //noinspection unchecked
        return schemaFactory.createType(
                type.getBucket(), (Class<T>) type.getNativeClass(), type.isSimple(), (T) type.getDefaultValue(), parentType,
                type.getParametrizationValidator()
        );

    }

    /**
     * A new bucket is created whole; for a known bucket the ACL is merged, the validation code is
     * replaced even with null, unknown fields are added and fields already present only get their
     * order updated, while their type and flags are ignored.
     */
    public SchemaBuilder<C, F> add(ClassSpecification specification) {
        try {
            final ClassSpecification current = classSpecifications.get(specification.getBucket());

            if (current == null) {
                createClass(null, specification);
            } else {
                updateAcl(null, specification.getBucket(), specification.getAcl());
                updateValidationCode(null, specification.getBucket(), specification.getValidationCode());
                for (ClassFieldSpecification field : specification.getFields()) {
                    if (classFieldSpecifications.get(specification.getBucket())
                            .stream().noneMatch(
                                    f -> field.getName().equals(f.getName())
                            )) {
                        createField(null, specification.getBucket(), field);
                    } else {
                        reorderField(null, specification.getBucket(), field.getName(), field.getOrder());
                    }
                }
            }
            return this;
        } catch (SchemaNotCompatible schemaNotCompatible) {
            // Checked incompatibilities are rethrown unchecked so add can be chained and used from
            // addAll.
            throw new RuntimeException(schemaNotCompatible);
        }
    }

    public SchemaBuilder<C, F> addAll(List<ClassSpecification> specifications) {
        for (ClassSpecification classSpecification : specifications) {
            add(classSpecification);
        }
        return this;
    }

    /**
     * The given specifications are loaded first as the baseline, then the update replays its
     * mutations with this builder as the mutator.
     */
    @Override
    public void mutate(
            List<ClassSpecification> schema,
            SchemaUpdate update
    ) throws SchemaNotCompatible {
        addAll(schema);
        update.apply(schema, this);
    }


    @Override
    public void createClass(
            List<ClassSpecification> schema,
            ClassSpecification spec
    ) throws SchemaNotCompatible {
        final Bucket bucket = spec.getBucket();
        final ClassSpecification currentClass = classSpecifications.get(bucket);
        if (currentClass != null) {
            throw new SchemaNotCompatible(currentClass.getBucket(), "The class exists already.");
        }
        // The copy keeps only super bucket, bucket and embedded flag; ACL, validation code and
        // fields are applied afterwards through the same checks used by later mutations.
        classSpecifications.put(bucket, new ClassSpecification(spec.getSuperBucket(), spec.getBucket(), null,
                spec.isEmbedded(), null
        ));
        // TreeSet uses the comparator for lookup and removal, so two fields that compare equal
        // (same hidden status, order and name) cannot both be stored.
        classFieldSpecifications.put(bucket, new TreeSet<>(new FieldComparator(bucket)));

        updateAcl(schema, bucket, spec.getAcl());
        // Unlike add, a class without validation code leaves classValidationCode unset rather than
        // storing null.
        if (spec.hasValidationCode()) {
            updateValidationCode(schema, bucket, spec.getValidationCode());
        }

        for (ClassFieldSpecification f : spec.getFields()) {
            createField(schema, bucket, f);
        }
    }

    @Override
    public void updateAcl(
            List<ClassSpecification> schema,
            Bucket bucket, BucketAcl acl
    ) throws SchemaNotCompatible {
        final ClassSpecification currentClass = classSpecifications.get(bucket);
        if (currentClass == null) {
            throw new SchemaNotCompatible(bucket, "Does not exists.");
        }
        final BucketAcl currentAcl = currentClass.getAcl();
        // Each of the eight permissions is merged separately, so a NONE in the current ACL
        // survives even when the incoming ACL grants it.
        final BucketAcl updatedAcl = new BucketAcl(
                updatePermission(currentAcl.getLoadPermission(), acl.getLoadPermission()),
                updatePermission(currentAcl.getUpdatePermission(), acl.getUpdatePermission()),
                updatePermission(currentAcl.getInsertPermission(), acl.getInsertPermission()),
                updatePermission(currentAcl.getDeletePermission(), acl.getDeletePermission()),
                updatePermission(currentAcl.getQueryPermission(), acl.getQueryPermission()),
                updatePermission(currentAcl.getSchemaAddPermission(), acl.getSchemaAddPermission()),
                updatePermission(currentAcl.getSchemaReplacePermission(), acl.getSchemaReplacePermission()),
                updatePermission(currentAcl.getSchemaSubclassPermission(), acl.getSchemaSubclassPermission())
        );
        // A fresh specification replaces the stored one; super bucket and embedded flag carry over
        // unchanged.
        final ClassSpecification spec = new ClassSpecification(
                currentClass.getSuperBucket(), bucket, updatedAcl, currentClass.isEmbedded(), null
        );
        classSpecifications.put(bucket, spec);
    }

    private Permission updatePermission(
            Permission currentPermission,
            Permission updatedPermission
    ) throws SchemaNotCompatible {
        // NONE is sticky: current NONE and update READ gives NONE, while any other current value
        // is simply replaced by the update.
        if (currentPermission == Permission.NONE) {
            return Permission.NONE;
        }
        return updatedPermission;
    }

    @Override
    public void updateValidationCode(
            List<ClassSpecification> schema,
            Bucket bucket, String validationCode
    ) throws SchemaNotCompatible {
        final ClassSpecification currentClass = classSpecifications.get(bucket);
        if (currentClass == null) {
            throw new SchemaNotCompatible(bucket, "Does not exists.");
        }
        // Embedded classes only accept null, and storing null clears any earlier code.
        if (currentClass.isEmbedded() && validationCode != null) {
            throw new SchemaNotCompatible(bucket, "Validation code for embedded types is not allowed.");
        }
        classValidationCode.put(bucket, validationCode);
    }

    @Override
    public void createField(
            List<ClassSpecification> schema,
            Bucket bucket, ClassFieldSpecification field
    ) throws SchemaNotCompatible {
        final SortedSet<ClassFieldSpecification> fields = classFieldSpecifications.get(bucket);
        if (fields == null) {
            throw new SchemaNotCompatible(bucket, "Does not exists.");
        }
        final String name = field.getName();
        // The duplicate check runs before the name check, so a duplicate with an invalid name
        // reports the duplicate.
        ClassFieldSpecification current = fields.stream()
                .filter(f -> f.getName().equals(name))
                .findAny().orElse(null);
        if (current != null) {
            throw new SchemaNotCompatible(bucket, name, "The field exists already.");
        }
        if (!SchemaBuilder.fieldNamePattern.matcher(name).matches()) {
            throw new SchemaNotCompatible(bucket, "The field contains invalid characters.");
        }
        fields.add(field);
    }

    /**
     * Only looks a field up by name for a modifying caller; it throws when the class or the field
     * is missing.
     */
    private ClassFieldSpecification modifyField(
            Bucket bucket,
            String name
    ) throws SchemaNotCompatible {
        final Set<ClassFieldSpecification> fields = classFieldSpecifications.get(bucket);
        if (fields == null) {
            throw new SchemaNotCompatible(bucket, "Does not exists.");
        }
        return fields.stream()
                .filter(f -> f.getName().equals(name))
                .findAny().orElseThrow(() ->
                        new SchemaNotCompatible(bucket, name, "Field does not exists.")
                );
    }

    @Override
    public void upcastField(
            List<ClassSpecification> schema,
            Bucket bucket, String name,
            Bucket type, Bucket[] typeParameters
    ) throws SchemaNotCompatible {
        // modifyField throws first if the class or field is missing, so the compatibility check
        // always sees an existing field.
        final ClassFieldSpecification field = modifyField(bucket, name);
        if (!checkCompatible(field, type, typeParameters)) {
            throw new SchemaNotCompatible(bucket, name, "The field type was changed.");
        }
        // Name, annotations, order and flags are kept; only type and type parameters change.
        final ClassFieldSpecification newField = new ClassFieldSpecification(
                name, field.getAnnotations(), field.getOrder(), type, field.getFlags(),
                typeParameters
        );
        // The old instance is removed before the new one is added, because both share name and
        // order and would compare equal in the TreeSet.
        classFieldSpecifications.get(bucket).remove(field);
        classFieldSpecifications.get(bucket).add(newField);
    }

    private boolean checkCompatible(
            Bucket bucketBefore,
            Bucket bucketAfter
    ) {

        // Rules: an identical bucket always fits; a native type may widen to any ancestor type; an
        // embedded class only to JSON_OBJECT; any other class to STRING, itself or a superclass,
        // so for B extending A, B to A is true and A to B is false.
        if (bucketBefore.equals(bucketAfter)) {
            return true;
        }

        DBType type = (DBType) schema.get(bucketBefore);
        if (type == null) {
            ClassSpecification schemaBefore = classSpecifications.get(bucketBefore);
            if (schemaBefore == null) {
                return false;
            }
            if (schemaBefore.isEmbedded()) {
                //embedded type can only be changed to json object
                return bucketAfter.equals(Bucket.JSON_OBJECT);
            }

            //upcast to string
            if (bucketAfter.equals(Bucket.STRING)) {
                return true;
            }

            do {
                //upcast to super class
                if (schemaBefore.getBucket().equals(bucketAfter)) {
                    return true;
                }
                // The walk ends when a super bucket is not among the class specifications, for
                // example the native root.
                schemaBefore = classSpecifications.get(schemaBefore.getSuperBucket());
            } while (schemaBefore != null);
            //done checking all superclasses

        } else {
            do {
                //upcast to super type
                if (bucketAfter.equals(type.getBucket())) {
                    return true;
                }
                type = type.getParentType();
            } while (type != null);
            //done checking all supertypes
        }
        //not compatible
        return false;
    }

    private boolean checkCompatible(
            ClassFieldSpecification field,
            Bucket type,
            Bucket[] typeParameters
    ) {
        if (!checkCompatible(field.getType(), type)) {
            return false;
        }

        // With an empty new parameter list the old parameters are not checked at all; otherwise
        // counts must match and each pair must pass the bucket check, e.g. old [Integer] to new
        // [String] fails unless Integer is a subtype of String.
        if (typeParameters.length > 0) {
            Bucket[] fieldParameters = field.getTypeParameters();
            if (fieldParameters.length != typeParameters.length) {
                return false;
            }
            for (int i = 0; i < fieldParameters.length; i += 1) {
                if (!checkCompatible(fieldParameters[i], typeParameters[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void renameField(
            List<ClassSpecification> schema,
            Bucket bucket, String oldName,
            String newName
    ) throws SchemaNotCompatible {
        final Set<ClassFieldSpecification> fields = classFieldSpecifications.get(bucket);
        if (fields == null) {
            throw new SchemaNotCompatible(bucket, "Does not exists.");
        }
        if (!SchemaBuilder.fieldNamePattern.matcher(newName).matches()) {
            throw new SchemaNotCompatible(bucket, "The field contains invalid characters.");
        }
        // If newName already exists and oldName is gone, the rename is treated as already done and
        // nothing happens; if both exist, it fails.
        boolean exists = fields.stream().anyMatch(f -> f.getName().equals(newName));
        if (exists) {
            if (fields.stream().anyMatch(f -> f.getName().equals(oldName))) {
                throw new SchemaNotCompatible(bucket, newName, "The field exists already.");
            }
        } else {
            // Throws when neither name exists, since modifyField cannot find oldName.
            final ClassFieldSpecification field = modifyField(bucket, oldName);
            final ClassFieldSpecification newField = new ClassFieldSpecification(
                    newName, field.getAnnotations(), field.getOrder(),
                    field.getType(), field.getFlags(), field.getTypeParameters()
            );
            fields.remove(field);
            fields.add(newField);
        }
    }

    @Override
    public void reorderField(
            List<ClassSpecification> schema,
            Bucket bucket, String name,
            int order
    ) throws SchemaNotCompatible {
        // Removal must use the old instance, whose order still matches its place in the TreeSet;
        // changing the order first would make remove miss it.
        final ClassFieldSpecification field = modifyField(bucket, name);
        final Set<ClassFieldSpecification> fields = classFieldSpecifications.get(bucket);
        fields.remove(field);
        fields.add(new ClassFieldSpecification(
                field.getName(), field.getAnnotations(), order, field.getType(),
                field.getFlags(), field.getTypeParameters()
        ));
    }

    @Override
    public void dropClass(
            List<ClassSpecification> schema,
            Bucket bucket
    ) throws SchemaNotCompatible {
        // No existence check: dropping an unknown bucket does nothing, and classes still referring
        // to it fail only later in createSchema with "Does not exists.".
        classFieldSpecifications.remove(bucket);
        classSpecifications.remove(bucket);
        classValidationCode.remove(bucket);
    }

    @Override
    public void dropField(
            List<ClassSpecification> schema,
            Bucket bucket, String name
    ) throws SchemaNotCompatible {
        final Set<ClassFieldSpecification> fields = classFieldSpecifications.get(bucket);
        if (fields == null) {
            throw new SchemaNotCompatible(bucket, "Does not exists.");
        }
        // An unknown field name is ignored silently.
        fields.removeIf(f -> f.getName().equals(name));
    }

    @Override
    public void dropNativeClass(
            List<ClassSpecification> schema,
            Bucket nativeBucket
    ) throws SchemaNotCompatible {
        // Keeps only the fields the predefined native class also declares; the bucket must already
        // have a field set here.
        final Set<ClassFieldSpecification> fields = classFieldSpecifications.get(nativeBucket);
        final DBClass nativeClass = DBClass.NATIVE_CLASSES.get(nativeBucket);
        fields.removeIf(f -> !nativeClass.hasField(f.getName()));
    }

    public Map<Bucket, DBSchema> createSchema() throws SchemaNotCompatible {

        // Phase one creates every class object, superclasses first through recursion; fields are
        // added only in phase two so that field types can refer to any class.
        for (Bucket cls : classSpecifications.keySet()) {
            getSchema(cls);
        }

        for (DBClass schema : createdClasses.values()) {
            // Also adds each built class to the schema map, which becomes the returned result.
            initSchemaFields(schema);
            this.schema.put(schema.getBucket(), schema);
        }

        return this.schema;
    }

    /**
     * Builds the schema and turns only its classes, not native types, back into specifications.
     */
    public List<ClassSpecification> createSpecification() throws SchemaNotCompatible {
        return createSchema().values().stream()
                .filter(DBSchema::isClass)
                .map(DBSchema::asClass)
                .map(DBClass::toSpecification)
                .collect(Collectors.toList());
    }

    @SuppressWarnings("WeakerAccess")
    private DBSchema getSchema(Bucket cls) throws SchemaNotCompatible {
        DBSchema classSchema = null;

        // Native buckets are resolved from the schema map first; a native bucket not found there
        // falls through to the class lookups.
        if (cls.isNative()) {
            classSchema = schema.get(cls);
        }

        if (classSchema == null) {
            classSchema = createdClasses.get(cls);
        }

        if (classSchema == null) {
            classSchema = createSchema(cls);
        }

        return classSchema;
    }

    private DBClass createSchema(Bucket type) throws SchemaNotCompatible {
        if (!classSpecifications.containsKey(type) || createdClasses.containsKey(type)) {
            throw new SchemaNotCompatible(type, "Does not exists.");
        }

        final ClassSpecification cls = classSpecifications.get(type);

        // Placeholder marking the class as in progress, see createdClasses.
        createdClasses.put(type, null);

        Bucket superType = null;
        // OBJECT and embedded classes get no superclass, whatever super bucket their specification
        // names.
        if (!type.equals(Bucket.OBJECT)
                && !cls.isEmbedded()) {
            superType = cls.getSuperBucket();
        }

        C superClass = null;
        if (superType != null) {
            DBSchema superSchema = getSchema(superType);
            // A class may only extend another class; a native type such as STRING as super bucket
            // is rejected.
            if (superSchema.isType()) {
                throw new SchemaNotCompatible(
                        superSchema.getBucket(), "Native types are not allowed as super schema."
                );
            }
            //noinspection unchecked
            superClass = (C) superSchema.asClass();
        }
        final String validationCode = classValidationCode.get(type);
        // Checked again because add and updateValidationCode may run on a class before its
        // embedded flag is known here.
        if (cls.isEmbedded() && validationCode != null) {
            throw new SchemaNotCompatible(cls.getBucket(), "Validation code for embedded types is not allowed.");
        }
        final C createdClass = schemaFactory.createClass(
                superClass, type, cls.isEmbedded(), cls.getAcl(),
                validationCode
        );
        createdClasses.put(type, createdClass);

        return createdClass;
    }

    private void initSchemaFields(DBClass schema) throws SchemaNotCompatible {
        DBClass superClass = schema.getSuperClass();
        // Superclass fields are attached first so that hasField below sees the whole parent chain.
        if (superClass != null) {
            initSchemaFields(schema.getSuperClass());
        }
        // remove makes the method run once per class even when several subclasses recurse into the
        // same parent.
        final Set<ClassFieldSpecification> fieldDescriptions = classFieldSpecifications.remove(
                schema.getBucket()
        );
        if (fieldDescriptions == null) {
            return;
        }
        //noinspection unchecked
        F[] fields = (F[]) Array.newInstance(schemaFieldClass, fieldDescriptions.size());
        // The index becomes the field order, so the final order follows FieldComparator: visible
        // before predefined hidden, then by explicit order, then unordered by name.
        int i = 0;
        for (ClassFieldSpecification field : fieldDescriptions) {
            // Only names inherited from a parent are rejected; duplicates inside the class were
            // already refused by createField.
            if (superClass != null && superClass.hasField(field.getName())) {
                throw new SchemaNotCompatible(
                        schema.getBucket(), field.getName(),
                        "One of the class parents declares already a field with the given name."
                );
            }
            fields[i] = createSchemaField(schema.getBucket(), i, field);
            i += 1;
        }
        //noinspection unchecked
        ((SchemaFactory.DbClassInit<F>) schema).init(fields);
    }

    private F createSchemaField(
            Bucket bucket, int order,
            ClassFieldSpecification field
    ) throws SchemaNotCompatible {
        // getSchema may build a referenced class on demand, so field types need not be created
        // before this call.
        DBSchema fieldSchema = getSchema(field.getType());
        Bucket[] genericParameters = field.getTypeParameters();
        DBSchema[] genericSchemas = new DBSchema[genericParameters.length];

        for (int i = 0; i < genericParameters.length; i++) {
            genericSchemas[i] = getSchema(genericParameters[i]);
        }

        // The field type decides whether the resolved parameter schemas fit it, e.g. a type
        // expecting one parameter may reject two.
        if (!fieldSchema.validateParametrization(genericSchemas)) {
            throw new SchemaNotCompatible(
                    bucket, "The provided generic arguments aren't compatible with the field type."
            );
        }

        // The predefined flag depends on both the owning bucket and the field name.
        return schemaFactory.createClassField(
                field.getName(), field.getAnnotations(),
                DBClass.isPredefined(bucket, field.getName()), order, fieldSchema,
                field.getFlags(), genericSchemas
        );
    }

    /**
     * Orders fields inside one class; the bucket is needed because whether a name is predefined
     * and hidden depends on the class.
     */
    private class FieldComparator implements Comparator<ClassFieldSpecification> {

        private Bucket bucket;

        private FieldComparator(Bucket bucket) {
            this.bucket = bucket;
        }

        @Override
        public int compare(ClassFieldSpecification o1, ClassFieldSpecification o2) {
            final boolean predefinedAndHidden = DBClass.isPredefinedAndHidden(bucket, o1.getName());
            if (predefinedAndHidden != DBClass.isPredefinedAndHidden(bucket, o2.getName())) {
                // Predefined hidden fields always sort after the other fields.
                return predefinedAndHidden ? 1 : -1;
            }
            final boolean hasOrder = o1.hasOrder();
            if (hasOrder != o2.hasOrder()) {
                // Fields with an explicit order come before those without one.
                return (hasOrder ? -1 : 1);
            }
            if (hasOrder) {
                // Explicit orders sort ascending, e.g. orders 2 and 5 give -3, so the field with
                // order 2 comes first.
                final int diff = o1.getOrder() - o2.getOrder();
                if (diff != 0) return diff;
            }
            // Remaining ties break by name, so unordered fields sort alphabetically and only
            // identical names compare as equal.
            return o1.getName().compareTo(o2.getName());
        }
    }

}
