/*
 * Looks up bucket schemas and builds derived views on top of the two abstract lookups, get and
 * getAll. Every default method funnels through them, so an implementation only has to supply those
 * two. Class-only results keep the schemas whose isClass is true and convert them with asClass.
 * The Acl contract is met by reading the ACL of the schema found for a bucket.
 */
package info.quavilor.pluggable.types.data;

import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.BucketAcl;
import info.quavilor.pluggable.Acl;
import info.quavilor.rest.conversion.ClassSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface Schema extends Acl {
    DBSchema get(Bucket bucket) throws BucketNotFound;

    List<? extends DBSchema> getAll();

    /**
     * A bucket whose schema exists but is not a class is reported the same way as an unknown
     * bucket, with BucketNotFound.
     */
    default DBClass getClass(Bucket bucket) throws BucketNotFound {
        DBSchema schema = get(bucket);
        if (schema.isClass()) {
            return schema.asClass();
        } else {
            throw new BucketNotFound(bucket);
        }
    }

    /**
     * Answers by calling get and treating BucketNotFound as absence, so the lookup is done once
     * and its result is thrown away.
     */
    default boolean contains(Bucket bucket) {
        try {
            get(bucket);
            return true;
        } catch (BucketNotFound e) {
            return false;
        }
    }

    /**
     * Results follow the iteration order of the given collection. The first unknown bucket aborts
     * the whole call, so no partial list is returned.
     */
    default List<? extends DBSchema> getAll(Collection<Bucket> buckets) throws BucketNotFound {
        List<DBSchema> schemas = new ArrayList<>(buckets.size());

        for (Bucket bucket : buckets) {
            schemas.add(get(bucket));
        }

        return schemas;
    }

    /**
     * Non-class schemas are skipped, so the result can be shorter than getAll.
     */
    default List<? extends DBClass> getAllClasses() {
        List<? extends DBSchema> all = getAll();
        List<DBClass> list = new ArrayList<>(all.size());

        for (DBSchema schema : all) {
            if (schema.isClass()) {
                list.add(schema.asClass());
            }
        }

        return list;
    }

    /**
     * Unlike getAllClasses(), a non-class bucket here is not skipped: getClass throws
     * BucketNotFound for it.
     */
    default List<? extends DBClass> getAllClasses(Collection<Bucket> buckets) throws BucketNotFound {
        List<DBClass> schemas = new ArrayList<>(buckets.size());

        for (Bucket bucket : buckets) {
            schemas.add(getClass(bucket));
        }

        return schemas;
    }

    /**
     * Converts only class schemas, in getAll order, to their specifications.
     */
    default List<ClassSpecification> getSpecification() {
        List<? extends DBSchema> all = getAll();
        List<ClassSpecification> list = new ArrayList<>(all.size());

        for (DBSchema schema : all) {
            if (schema.isClass()) {
                list.add(schema.asClass().toSpecification());
            }
        }

        return list;
    }

    /**
     * Throws BucketNotFound for an unknown bucket, because get does.
     */
    @Override
    default BucketAcl getBucketAcl(Bucket bucket) throws BucketNotFound {
        return get(bucket).getAcl();
    }
}
