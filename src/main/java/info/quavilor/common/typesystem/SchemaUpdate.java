/*
 * Schema changes are modeled as command objects: each is read from JSON, written back to JSON, and
 * applied to a list of ClassSpecification through a SchemaMutator. The static fromJson dispatches
 * on the "operation" key, defaulting to addClass, and turns a JSON array into a bulk update. Most
 * apply methods first check the change against the current schema or the predefined native classes
 * and throw SchemaNotCompatible before handing the change to the mutator. AddClass on an existing
 * class breaks down into UpdateValidationCode and AddField steps, and AddField on an existing
 * field breaks down into a ReorderField step.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.error.SchemaNotCompatible;
import info.quavilor.pluggable.SchemaMutator;
import info.quavilor.pluggable.types.data.DBClass;
import info.quavilor.rest.conversion.ClassFieldSpecification;
import info.quavilor.rest.conversion.ClassSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * Base of all schema changes; holds the target bucket shared by the JSON writer and the
 * subclasses' checks.
 */
public abstract class SchemaUpdate {
    /**
     * Constant names are the wire format: toJson writes name() and fromJson reads them with
     * valueOf, so renaming a constant makes older JSON unreadable.
     */
    public enum Operation {
        bulk,
        addClass,
        deleteClass,
        addField,
        renameField,
        deleteField,
        reorderField,
        upcastField,
        updateClassAcl,
        updateValidationCode
    }

    /**
     * An array always becomes a BulkUpdate. An object without "operation" is taken as addClass. An
     * unknown operation name makes valueOf throw IllegalArgumentException, and a JSON primitive
     * makes getAsJsonObject throw.
     */
    public static SchemaUpdate fromJson(JsonElement json){
        if(json.isJsonArray()){
            return BulkUpdate.fromJson(json.getAsJsonArray());
        }
        JsonObject obj = json.getAsJsonObject();
        Operation operation = obj.has("operation") ? Operation.valueOf(obj.get("operation").getAsString()) : Operation.addClass;
        switch (operation){
            case addField:
                return AddField.fromJson(obj);
            case renameField:
                return RenameField.fromJson(obj);
            case deleteField:
                return DeleteField.fromJson(obj);
            case reorderField:
                return ReorderField.fromJson(obj);
            case upcastField:
                return UpcastField.fromJson(obj);
            case updateClassAcl:
                return UpdateClassAcl.fromJson(obj);
            case updateValidationCode:
                return UpdateValidationCode.fromJson(obj);
            case deleteClass:
                return DeleteClass.fromJson(obj);
            // The default branch catches both addClass and bulk, so an object labeled "bulk" is
            // parsed as an AddClass; bulk is recognized only from an array.
            default:
                return AddClass.fromJson(obj);
        }
    }

    /**
     * May be null for a BulkUpdate that is empty or whose updates target different buckets.
     */
    private final Bucket bucket;

    protected SchemaUpdate(Bucket bucket) {
        this.bucket = bucket;
    }

    public Bucket getBucket() {
        return bucket;
    }

    public abstract Operation getOperation();

    public abstract void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible;

    /**
     * Writes the fields common to every object-shaped update; subclasses add their own properties
     * to the returned object. BulkUpdate overrides this, so its possibly null bucket never reaches
     * getAsSchemaPath here.
     */
    public JsonElement toJson(){
        JsonObject json = new JsonObject();
        json.addProperty("operation", getOperation().name());
        json.addProperty("bucket", getBucket().getAsSchemaPath());
        return json;
    }

    public static class AddClass extends SchemaUpdate {

        /**
         * The whole object, including any "operation" key, is handed to
         * ClassSpecification.fromJson, so the class fields sit at the top level rather than under
         * a nested key.
         */
        public static SchemaUpdate.AddClass fromJson(JsonObject json){
            return new AddClass(ClassSpecification.fromJson(json));
        }

        private ClassSpecification classSpecification;

        public AddClass(ClassSpecification classSpecification) {
            super(classSpecification.getBucket());
            this.classSpecification = classSpecification;
        }

        public ClassSpecification getClassSpecification() {
            return classSpecification;
        }

        @Override
        public Operation getOperation() {
            return Operation.addClass;
        }

        @Override
        public void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible {
            // Finds the existing class with the same bucket, if any; the result decides between
            // merging into it and creating a new class.
            ClassSpecification currentSpec = schema.stream().filter(s ->
                    s.getBucket().equals(classSpecification.getBucket())
            ).findAny().orElse(null);

            // For an existing class this merges rather than replaces. The parent and the embedded
            // flag must be unchanged, and fields are only added or reordered, never removed.
            // Fields present in the schema but absent from the new spec are left in place.
            if (currentSpec != null) {
                if(!Objects.equals(currentSpec.getSuperBucket(), classSpecification.getSuperBucket())){
                    throw new SchemaNotCompatible(classSpecification.getBucket(), "The parent class has been changed.");
                } else if (currentSpec.isEmbedded() != classSpecification.isEmbedded()) {
                    throw new SchemaNotCompatible(classSpecification.getBucket(), "The class embedded flag has been changed.");
                }
                // Without validation code in the incoming spec, the class's current validation
                // code is kept.
                if(classSpecification.hasValidationCode()){
                    new UpdateValidationCode(classSpecification.getBucket(),
                            classSpecification.getValidationCode()).apply(
                            schema,
                            mutator
                    );
                }
                // Each field goes through AddField, so an existing field with a changed type
                // aborts the whole class update, while an identical field only has its order
                // applied.
                for (ClassFieldSpecification field : classSpecification.getFields()) {
                    new AddField(classSpecification.getBucket(), field).apply(
                            schema,
                            mutator
                    );
                }
            } else {
                // An unknown bucket is created in one step with all its fields; none of the
                // per-field checks above run.
                mutator.createClass(schema, classSpecification);
            }
        }

        /**
         * Returns the spec's own JSON without an "operation" key. This still round-trips, because
         * fromJson treats a missing operation as addClass.
         */
        @Override
        public JsonObject toJson() {
            return classSpecification.toJson();
        }
    }

    public static class DeleteClass extends SchemaUpdate {

        public static SchemaUpdate.DeleteClass fromJson(JsonObject json){
            Bucket cls = Bucket.parse(json.get("bucket").getAsString());
            return new DeleteClass(cls);
        }

        public DeleteClass(Bucket bucket) {
            super(bucket);
        }

        @Override
        public Operation getOperation() {
            return Operation.deleteClass;
        }

        /**
         * A native bucket can be dropped only when it is registered in DBClass.NATIVE_CLASSES, and
         * then it goes through the separate dropNativeClass path. Other buckets are dropped
         * through dropClass with no check here.
         */
        @Override
        public void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible {
            if(getBucket().isNative()){
                if(!DBClass.NATIVE_CLASSES.containsKey(getBucket())){
                    throw new SchemaNotCompatible(getBucket(), "The "+ getBucket()+" can't be dropped.");
                }
                mutator.dropNativeClass(schema,getBucket());
            } else {
                mutator.dropClass(schema,getBucket());
            }
        }
    }

    public static class AddField extends SchemaUpdate {
        public static SchemaUpdate.AddField fromJson( JsonObject json){
            Bucket bucket = Bucket.parse(json.get("bucket").getAsString());
            ClassFieldSpecification field = ClassFieldSpecification.fromJson(json.get("field").getAsJsonObject());
            return new AddField(bucket,field);
        }

        private ClassFieldSpecification field;

        public AddField(Bucket bucket, ClassFieldSpecification field) {
            super(bucket);
            this.field = field;
        }

        public ClassFieldSpecification getClassFieldSpecification() {
            return field;
        }

        @Override
        public Operation getOperation() {
            return Operation.addField;
        }

        @Override
        public void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible {
            // Searches the fields of the class with this bucket for one of the same name. If the
            // class itself is absent, current is null and the create branch runs.
            ClassFieldSpecification current = schema.stream().filter(s -> getBucket().equals(s.getBucket())
            ).flatMap(s ->  s.getFields().stream()).filter(
                    f -> field.getName().equals(f.getName())
            ).findAny().orElse(null);

            if(current != null){
                // An existing field must match exactly. Base type, number of type parameters and
                // each parameter in position are compared, so even a widening change fails here;
                // that belongs to UpcastField.
                if(!current.getType().equals(field.getType())){
                    throw new SchemaNotCompatible(getBucket(),field.getName(),"The field type has been changed.");
                }
                Bucket[] fieldTypeParameters = field.getTypeParameters();
                Bucket[] currentTypeParameters = current.getTypeParameters();
                if(fieldTypeParameters.length != currentTypeParameters.length ){
                    throw new SchemaNotCompatible(getBucket(),field.getName(),"The generic parameters has been changed.");
                }
                // The index in the message is zero-based. For example, an existing field with
                // parameters [A] and a new one with [B] fails at i = 0, giving "The 0. field type
                // parameter has been changed."
                for(int i =0; i < fieldTypeParameters.length; ++i){
                    if(!currentTypeParameters[i].equals(fieldTypeParameters[i])){
                        throw new SchemaNotCompatible(getBucket(),field.getName(),"The "+i+". field type parameter has been changed.");
                    }
                }
                // An identical field is not recreated; only its requested order is passed on.
                // ReorderField silently skips predefined hidden fields.
                new ReorderField(getBucket(), field.getName(), field.getOrder()).apply(
                        schema,
                        mutator
                );
            } else {
                // Log buckets reject only new fields; an existing, unchanged field on a log bucket
                // still reaches the reorder step above.
                if(getBucket().isLog()){
                    throw new SchemaNotCompatible(getBucket(), field.getName(), "No fields can be added to log classes.");
                }
                mutator.createField(schema,getBucket(),field);
            }
        }

        @Override
        public JsonObject toJson() {
            // super.toJson() is declared as JsonElement, but the base class builds a JsonObject,
            // so the cast is needed before adding "field".
            JsonObject json = super.toJson().getAsJsonObject();
            json.add("field",field.toJson());
            return json;
        }
    }

    public static class RenameField extends SchemaUpdate {
        public static SchemaUpdate.RenameField fromJson( JsonObject json){
            Bucket bucket = Bucket.parse(json.get("bucket").getAsString());
            String from = json.get("from").getAsString();
            String to = json.get("to").getAsString();
            return new RenameField(bucket,from,to);
        }

        private String from;
        private String to;

        public RenameField(Bucket bucket, String from, String to) {
            super(bucket);
            this.from = from;
            this.to = to;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        @Override
        public Operation getOperation() {
            return Operation.renameField;
        }

        @Override
        public void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible {
            // Only the source name is checked against the predefined fields. The target name is
            // passed straight to the mutator.
            if(DBClass.isPredefined(getBucket(),getFrom())){
                throw new SchemaNotCompatible(getBucket(),getFrom(),"The "+ getBucket()+" field "+getFrom()+" is protected.");
            }
            mutator.renameField(schema,getBucket(),getFrom(),to);
        }

        @Override
        public JsonObject toJson() {
            JsonObject json = super.toJson().getAsJsonObject();
            json.addProperty("from",from);
            json.addProperty("to",to);
            return json;
        }
    }

    public static class DeleteField extends SchemaUpdate {
        public static SchemaUpdate.DeleteField fromJson( JsonObject json){
            Bucket bucket = Bucket.parse(json.get("bucket").getAsString());
            String name = json.get("name").getAsString();
            return new DeleteField(bucket,name);
        }

        private String name;

        public DeleteField(Bucket bucket, String name) {
            super(bucket);
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public Operation getOperation() {
            return Operation.deleteField;
        }

        @Override
        public void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible {
            // Predefined fields of the bucket can't be dropped; anything else is left to the
            // mutator, including a name that doesn't exist.
            if(DBClass.isPredefined(getBucket(),getName())){
                throw new SchemaNotCompatible(getBucket(),getName(),"The "+ getBucket()+" field "+getName()+" is protected.");
            }
            mutator.dropField(schema,getBucket(),getName());
        }

        @Override
        public JsonObject toJson() {
            JsonObject json = super.toJson().getAsJsonObject();
            json.addProperty("name",name);
            return json;
        }
    }

    public static class ReorderField extends SchemaUpdate {
        public static SchemaUpdate.ReorderField fromJson( JsonObject json){
            Bucket bucket = Bucket.parse(json.get("bucket").getAsString());
            String name = json.get("name").getAsString();
            int order = json.get("order").getAsInt();
            return new ReorderField(bucket,name,order);
        }

        private String name;
        private int order;

        public ReorderField(Bucket bucket, String name, int order) {
            super(bucket);
            this.name = name;
            this.order = order;
        }

        public String getName() {
            return name;
        }

        public int getOrder() {
            return order;
        }

        @Override
        public Operation getOperation() {
            return Operation.reorderField;
        }

        @Override
        public void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible {
            // Predefined hidden fields are skipped without an error, unlike the rename, delete and
            // upcast checks. This lets AddClass and AddField replay a full field list that
            // includes them.
            if(!DBClass.isPredefinedAndHidden(getBucket(), getName())) {
                mutator.reorderField(schema, getBucket(), name, order);
            }
        }

        @Override
        public JsonObject toJson() {
            JsonObject json = super.toJson().getAsJsonObject();
            json.addProperty("name",name);
            json.addProperty("order",order);
            return json;
        }
    }

    public static class UpcastField extends SchemaUpdate {
        public static SchemaUpdate.UpcastField fromJson( JsonObject json){
            Bucket bucket = Bucket.parse(json.get("bucket").getAsString());
            String name = json.get("name").getAsString();
            // The parsed type array is split positionally: element 0 is the base type and the rest
            // are its parameters. A two-element result gives type = types[0] and typeParameters =
            // [types[1]]. An empty result would fail on types[0].
            Bucket[] types = ClassFieldSpecification.parseTypeString(json.get("type").getAsString());

            return new UpcastField(bucket,name,types[0], Arrays.copyOfRange(types,1,types.length));
        }

        private String name;
        private Bucket type;
        private Bucket[] typeParameters;

        /**
         * The varargs array is stored as given. With no parameters passed, it is an empty array,
         * not null.
         */
        public UpcastField(Bucket bucket, String name, Bucket type, Bucket... typeParameters) {
            super(bucket);
            this.name = name;
            this.type = type;
            this.typeParameters = typeParameters;
        }

        public String getName() {
            return name;
        }

        public Bucket getType() {
            return type;
        }

        @Override
        public Operation getOperation() {
            return Operation.upcastField;
        }

        @Override
        public void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible {
            // Protection uses isPredefined, the same rule as rename and delete. The actual type
            // compatibility of the upcast is left to the mutator.
            if(DBClass.isPredefined(getBucket(), getName())){
                throw new SchemaNotCompatible(getBucket(),getName(),"The "+ getBucket()+" field "+getName()+" is protected.");
            }
            mutator.upcastField(schema,getBucket(),name,type, typeParameters);
        }

        @Override
        public JsonObject toJson() {
            JsonObject json = super.toJson().getAsJsonObject();
            json.addProperty("name",name);
            // The base type and parameters are rebuilt into the single "type" string that fromJson
            // splits with parseTypeString.
            json.addProperty("type", ClassFieldSpecification.createClassString(type, this.typeParameters));
            return json;
        }
    }

    public static class BulkUpdate extends SchemaUpdate {
        public static SchemaUpdate.BulkUpdate fromJson(JsonArray json){
            List<SchemaUpdate> updates = new ArrayList<>(json.size());
            for(JsonElement el: json){
                // Each element must be a JSON object; a nested array makes getAsJsonObject throw,
                // so bulks can't be nested.
                updates.add(SchemaUpdate.fromJson(el.getAsJsonObject()));
            }
            return new BulkUpdate(updates);
        }

        private List<SchemaUpdate> updates;

        public BulkUpdate(List<SchemaUpdate> updates) {
            // The bulk's bucket is the one shared by all its updates, or null otherwise. Two
            // AddField updates on bucket A give A; updates on A and B, or an empty list, give
            // null.
            super(updates.isEmpty() ? null : updates.stream().allMatch(u -> u.getBucket().equals(updates.get(0).getBucket())) ? updates.get(0).getBucket() : null);
            this.updates = updates;
        }

        public List<SchemaUpdate> getUpdates() {
            return updates;
        }

        @Override
        public Operation getOperation() {
            return Operation.bulk;
        }

        @Override
        public void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible {
           // An empty bulk does nothing. The operation check runs over every update before any is
           // applied, so a mixed batch is rejected without touching the mutator. A failure inside
           // a later same-typed update still comes after earlier updates have reached the mutator.
           if(!updates.isEmpty()){
               SchemaUpdate.Operation operation = updates.get(0).getOperation();
               for (SchemaUpdate update : updates) {
                   if(!operation.equals(update.getOperation())){
                       // The exception reports the bucket of the first update whose operation
                       // differs from the first update's.
                       throw new SchemaNotCompatible(update.getBucket(), "Only the same type of schema update can be bulked.");
                   }
               }
               for (SchemaUpdate update : updates) {
                   update.apply(schema,mutator);
               }
           }
        }

        /**
         * Written as a plain array of the members' JSON with no bucket or operation, so the array
         * branch of SchemaUpdate.fromJson reads it back.
         */
        @Override
        public JsonElement toJson() {
            JsonArray updates = new JsonArray();
            for(SchemaUpdate update : getUpdates()){
                updates.add(update.toJson());
            }
            return updates;
        }
    }

    public static class UpdateClassAcl extends SchemaUpdate {
        public static SchemaUpdate.UpdateClassAcl fromJson(JsonObject json){
            Bucket bucket = Bucket.parse(json.get("bucket").getAsString());
            BucketAcl acl = BucketAcl.fromJson(json.get("acl"));

            return new UpdateClassAcl(bucket,acl);
        }

        private BucketAcl acl;

        public UpdateClassAcl(Bucket bucket, BucketAcl acl) {
            super(bucket);
            this.acl = acl;
        }

        public BucketAcl getAcl() {
            return acl;
        }

        @Override
        public Operation getOperation() {
            return Operation.updateClassAcl;
        }

        @Override
        public void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible {
            // All eight permissions are checked in this fixed order before updateAcl runs, and the
            // first failing one names itself in the message. A failed check leaves the ACL
            // unchanged.
            if (!validatePermissionUpdate(BaseBucketAcl::getLoadPermission)) {
                throw new SchemaNotCompatible(getBucket(), "Load permissions can't be changed.");
            }
            if (!validatePermissionUpdate(BaseBucketAcl::getQueryPermission)) {
                throw new SchemaNotCompatible(getBucket(), "Query permissions can't be changed.");
            }
            if (!validatePermissionUpdate(BaseBucketAcl::getInsertPermission)) {
                throw new SchemaNotCompatible(getBucket(), "Insert permissions can't be changed.");
            }
            if (!validatePermissionUpdate(BaseBucketAcl::getUpdatePermission)) {
                throw new SchemaNotCompatible(getBucket(), "Update permissions can't be changed.");
            }
            if (!validatePermissionUpdate(BaseBucketAcl::getDeletePermission)) {
                throw new SchemaNotCompatible(getBucket(), "Delete permissions can't be changed.");
            }
            if (!validatePermissionUpdate(BucketAcl::getSchemaAddPermission)) {
                throw new SchemaNotCompatible(getBucket(), "Schema add permissions can't be changed.");
            }
            if (!validatePermissionUpdate(BucketAcl::getSchemaSubclassPermission)) {
                throw new SchemaNotCompatible(getBucket(), "Schema subclass permissions can't be changed.");
            }
            if (!validatePermissionUpdate(BucketAcl::getSchemaReplacePermission)) {
                throw new SchemaNotCompatible(getBucket(), "Schema replace permissions can't be changed.");
            }
            mutator.updateAcl(schema, getBucket(), getAcl());
        }

        /**
         * Returns false only for a native bucket whose predefined permission is NONE when the
         * update asks for something other than NONE or the default value. For example, if a native
         * class's predefined insert permission is NONE, the update may set NONE or exactly the
         * default insert permission. Buckets absent from NATIVE_CLASSES pass every check.
         */
        private boolean validatePermissionUpdate(
                Function<BucketAcl, Permission> accessor
        ) {
            DBClass nativeClass = DBClass.NATIVE_CLASSES.get(getBucket());
            if (nativeClass == null) {
                return true;
            }

            // A predefined permission other than NONE puts no limit on the update.
            Permission predefinedPermission = accessor.apply(nativeClass.getAcl());
            if (predefinedPermission != Permission.NONE) {
                return true;
            }

            Permission permissionUpdate = accessor.apply(getAcl());
            if (permissionUpdate == Permission.NONE) {
                return true;
            }

            // Compares against a freshly created default ACL on each call, using equals rather
            // than identity.
            Permission defaultPermission = accessor.apply(BucketAcl.createDefault());
            if (defaultPermission.equals(permissionUpdate)) {
                return true;
            }

            return false;
        }

        @Override
        public JsonObject toJson() {
            JsonObject json = super.toJson().getAsJsonObject();
            json.add("acl",acl.toJson());
            return json;
        }
    }

    public static class UpdateValidationCode extends SchemaUpdate {
        public static SchemaUpdate.UpdateValidationCode fromJson(JsonObject json){
            Bucket bucket = Bucket.parse(json.get("bucket").getAsString());
            JsonElement jsonValidationCode = json.get("validationCode");
            // The "validationCode" key must be present: a missing key makes json.get return null,
            // and isJsonNull then throws NullPointerException. An explicit JSON null becomes a
            // null validation code, which is passed to the mutator unchanged.
            String validationCode = jsonValidationCode.isJsonNull() ? null : jsonValidationCode.getAsString();

            return new UpdateValidationCode(bucket,validationCode);
        }

        private String validationCode;

        public UpdateValidationCode(Bucket bucket, String validationCode) {
            super(bucket);
            this.validationCode = validationCode;
        }

        public String getValidationCode() {
            return validationCode;
        }

        @Override
        public Operation getOperation() {
            return Operation.updateValidationCode;
        }

        @Override
        public void apply(List<ClassSpecification> schema, SchemaMutator mutator) throws SchemaNotCompatible {
            // No compatibility check is made here; AddClass also delegates to this method when a
            // merged class spec carries validation code.
            mutator.updateValidationCode(schema, getBucket(), getValidationCode());
        }

        @Override
        public JsonObject toJson() {
            JsonObject json = super.toJson().getAsJsonObject();
            // Gson writes a null string as JSON null, which fromJson reads back as null, so a null
            // code round-trips.
            json.addProperty("validationCode",validationCode);
            return json;
        }
    }
}
