/*
 * Describes one class in a schema: its bucket, optional super bucket, whether it is embedded, an
 * optional ACL, optional validation code and its field specifications. Every constructor overload
 * ends in the six-argument one, which enforces the shape rules. Embedded classes have no super
 * bucket and no validation code. Non-embedded classes need a super bucket unless they are
 * Bucket.OBJECT. fromJson and toJson map this to one JSON object with fields keyed by name, and
 * filtered() makes a copy without hidden fields.
 */
package info.quavilor.rest.conversion;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ClassSpecification {
    private final Bucket bucket;
    private final Bucket superBucket;
    private final boolean embedded;
    private final BucketAcl acl;
    private final String validationCode;
    private final List<ClassFieldSpecification> fields;

    public ClassSpecification(Bucket bucket, BucketAcl acl, String validationCode, ClassFieldSpecification... fields) {
        this(bucket, acl, false, validationCode, fields);
    }

    public ClassSpecification(Bucket bucket, BucketAcl acl, ClassFieldSpecification... fields) {
        this(bucket, acl, false, null, fields);
    }

    public ClassSpecification(Bucket bucket, BucketAcl acl, boolean embedded, String validationCode, ClassFieldSpecification... fields) {
        // Without an explicit super bucket, a non-embedded class extends Bucket.OBJECT and an
        // embedded one gets null, which passes the embedded checks below.
        this((embedded) ? null : Bucket.OBJECT, bucket, acl, embedded, validationCode, fields);
    }

    public ClassSpecification(Bucket bucket, BucketAcl acl, boolean embedded, ClassFieldSpecification... fields) {
        this(bucket, acl, embedded, null, fields);
    }

    public ClassSpecification(Bucket superBucket, Bucket bucket, BucketAcl acl, String validationCode, ClassFieldSpecification... fields) {
        this(superBucket, bucket, acl, false, validationCode, fields);
    }

    public ClassSpecification(Bucket superBucket, Bucket bucket, BucketAcl acl, ClassFieldSpecification... fields) {
        this(superBucket, bucket, acl, null, fields);
    }

    public ClassSpecification(Bucket superBucket, Bucket bucket, BucketAcl acl, boolean embedded, String validationCode, ClassFieldSpecification... fields) {
        this.bucket = Objects.requireNonNull(bucket);
        if (embedded) {
            if (superBucket != null)
                throw new IllegalArgumentException("Embedded classes can't extend other classes.");
            if (validationCode != null)
                throw new IllegalArgumentException("Embedded classes can't have validation code.");
            this.superBucket = null;
            this.embedded = true;
            this.validationCode = null;
        } else {
            // Bucket.OBJECT is the only non-embedded bucket allowed to have a null super bucket;
            // any other throws NullPointerException here.
            if (!bucket.equals(Bucket.OBJECT))
                Objects.requireNonNull(superBucket);
            this.superBucket = superBucket;
            this.embedded = false;
            this.validationCode = validationCode;
        }
        this.acl = acl;
        // The list wraps the varargs array without copying it, and callers cannot add to it or
        // remove from it through getFields.
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public Bucket getBucket() {
        return bucket;
    }

    public boolean hasAcl() {
        return acl != null;
    }

    /**
     * When no ACL was given, a fresh default is built on each call, embedded or normal by the
     * embedded flag; hasAcl still reports false, so toJson does not write the default.
     */
    public BucketAcl getAcl() {
        if (acl == null) {
            if (embedded) {
                return BucketAcl.createEmbedded();
            } else {
                return BucketAcl.createDefault();
            }
        }
        return acl;
    }

    public List<ClassFieldSpecification> getFields() {
        return fields;
    }

    public Bucket getSuperBucket() {
        return superBucket;
    }

    public boolean hasValidationCode() {
        return validationCode != null;
    }

    public String getValidationCode() {
        return validationCode;
    }


    public static List<ClassSpecification> filtered(List<ClassSpecification> specs) {
        return specs.stream().map(ClassSpecification::filtered).collect(Collectors.toList());
    }

    public static ClassSpecification fromJson(JsonElement jsonElement) {
        final JsonObject root = jsonElement.getAsJsonObject();
        final Bucket type = Bucket.parse(root.get("class").getAsString());
        Bucket superType = null;
        if (root.has("superClass"))
            superType = Bucket.parse(root.get("superClass").getAsString());
        final BucketAcl classAcl = root.has("acl") ? BucketAcl.fromJson(root.get("acl")) : null;
        // A missing "embedded" key means a normal class.
        final boolean embedded = root.has("embedded") && root.get("embedded").getAsBoolean();
        final String validationCode = root.has("validationCode") ? root.get("validationCode").getAsString() : null;
        // "fields" is required; each entry's key becomes the field name unless the field object
        // already has "name", so {"age":{...}} yields a field named "age". The parsed JSON object
        // is changed in place by this step.
        ClassFieldSpecification[] fields = root.getAsJsonObject("fields").entrySet().stream().map(entry -> {
            final JsonObject field = entry.getValue().getAsJsonObject();
            if (!field.has("name")) field.addProperty("name", entry.getKey());
            return field;
        }).map(ClassFieldSpecification::fromJson).toArray(ClassFieldSpecification[]::new);
        // The full constructor applies the shape rules to the parsed values: a non-embedded class
        // other than OBJECT without "superClass" throws NullPointerException, and an embedded
        // class with "superClass" or "validationCode" throws IllegalArgumentException.
        return new ClassSpecification(superType, type, classAcl, embedded, validationCode, fields);
    }

    public ClassSpecification filtered() {
        // The raw acl, possibly null, is passed on, so the copy keeps "no explicit ACL" and not
        // the generated default; only fields whose isHidden is true are dropped.
        return new ClassSpecification(superBucket, bucket, acl, embedded, validationCode, fields.stream().filter(f -> !f.isHidden()).toArray(ClassFieldSpecification[]::new));
    }

    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("class", getBucket().getAsDbPath());
        if (getSuperBucket() != null)
            root.addProperty("superClass", getSuperBucket().getAsDbPath());
        if (hasAcl())
            root.add("acl", getAcl().toJson(isEmbedded()));
        if (isEmbedded())
            root.addProperty("embedded", true);
        if (hasValidationCode())
            root.addProperty("validationCode", getValidationCode());

        final JsonObject fields = new JsonObject();
        for (ClassFieldSpecification field : getFields()) {
            // Fields are keyed by getName, so a later field with the same name replaces the
            // earlier entry in the JSON.
            fields.add(field.getName(), field.toJson());
        }
        root.add("fields", fields);

        return root;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClassSpecification that = (ClassSpecification) o;
        // The stored acl is compared, not getAcl(), so a spec with no ACL differs from one given
        // an ACL equal to the default; fields must also match in order.
        return Objects.equals(embedded, that.embedded) &&
                Objects.equals(bucket, that.bucket) &&
                Objects.equals(superBucket, that.superBucket) &&
                Objects.equals(acl, that.acl) &&
                Objects.equals(validationCode, that.validationCode) &&
                Objects.equals(fields, that.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bucket, superBucket, embedded, acl, validationCode, fields);
    }
}
