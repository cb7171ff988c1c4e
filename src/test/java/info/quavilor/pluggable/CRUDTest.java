/*
 * Checks the default batch helpers of CRUD against OneObjectCRUD, which holds one stored Person p1
 * at version 3 and loads nothing else. loadAll and revalidateAll complete each message's future
 * with the object or with an exception. revalidate returns a ref at the stored version or throws.
 */
package info.quavilor.pluggable;

import info.quavilor.TestRegistry;
import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.error.ObjectNotFound;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.Message;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.UserInfo;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.VersionedRef;
import info.quavilor.util.QuavilorRegistryTest;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import static info.quavilor.TestRegistry.PERSON;
import static org.junit.jupiter.api.Assertions.*;

/** The CRUD default batch helpers loadAll, revalidate and revalidateAll. */
class CRUDTest {
    static final ObjectId P1 = new ObjectId("p1");
    /**
     * Key zz is never stored, so loading or revalidating this ref fails with ObjectNotFound.
     */
    static final ObjectRef MISSING = ObjectRef.of(PERSON, new ObjectId("zz"), new Version(1));

    final OObject stored;
    final CRUD crud;

    CRUDTest() throws Exception {
        // A fresh registry supplies the Person class, so each test instance gets its own stored
        // object.
        stored = new TestRegistry().schema.getClass(PERSON).newInstance(P1, new Version(3));
        crud = new OneObjectCRUD(stored);
    }

    @Test
    void loadAllCompletesEachMessage() throws Exception {
        Message<Void, OObject> found = new Message<>(UserInfo.ROOT, ObjectRef.of(PERSON, P1));
        Message<Void, OObject> missing = new Message<>(UserInfo.ROOT, MISSING);
        // A failing message does not stop the batch: found completes with the stored object and
        // missing completes exceptionally.
        crud.loadAll(Stream.of(found, missing));
        assertSame(stored, found.getCompletableFuture().get());
        assertTrue(missing.getCompletableFuture().isCompletedExceptionally());
    }

    @Test
    void revalidatesRefs() throws Exception {
        // Revalidating a ref that lists versions 2 and 3 returns an ObjectRef at the stored
        // version 3.
        ObjectRef twoVersions = ObjectRef.of(PERSON, P1, List.of(new Version(2), new Version(3)));
        VersionedRef valid = crud.revalidate(twoVersions, UserInfo.ROOT);
        assertInstanceOf(ObjectRef.class, valid);
        assertEquals(new Version(3), valid.getVersion());

        Message<Void, VersionedRef> outdated = new Message<>(UserInfo.ROOT, ObjectRef.of(PERSON, P1, new Version(1)));
        Message<Void, VersionedRef> missing = new Message<>(UserInfo.ROOT, MISSING);
        // The outdated version 1 still completes with the stored object itself.
        crud.revalidateAll(Stream.of(outdated, missing));
        assertSame(stored, outdated.getCompletableFuture().get());
        // The failure reaches the caller wrapped in ExecutionException, with ObjectNotFound as its
        // cause.
        assertInstanceOf(ObjectNotFound.class,
                assertThrows(ExecutionException.class, missing.getCompletableFuture()::get).getCause());
    }

    @Test
    void revalidateErrors() {
        assertThrows(ObjectNotFound.class, () -> crud.revalidate(MISSING, UserInfo.ROOT));
        ObjectRef car = ObjectRef.of(new Bucket("Car"), new ObjectId("c1"), new Version(1));
        // A ref in an unknown bucket surfaces as a RuntimeException whose cause is BucketNotFound,
        // while a missing object throws ObjectNotFound directly.
        assertInstanceOf(BucketNotFound.class,
                assertThrows(RuntimeException.class, () -> crud.revalidate(car, UserInfo.ROOT)).getCause());
    }

    /**
     * Overrides load of the in-memory MemCRUD so the default helpers run against one fixed object.
     */
    static class OneObjectCRUD extends QuavilorRegistryTest.MemCRUD {
        final OObject object;

        OneObjectCRUD(OObject object) {
            this.object = object;
        }

        @Override
        public OObject load(ObjectRef ref, UserInfo user) throws ObjectNotFound, BucketNotFound {
            // The bucket is checked first, so a ref into another bucket gets BucketNotFound even
            // if its key matches.
            if (!ref.getBucket().equals(object.getBucket())) {
                throw new BucketNotFound(ref.getBucket());
            }
            // Equality with the stored ref decides a hit. Any other ref in the same bucket is not
            // found, with its path as the message.
            if (!ref.equals(object.getRef())) {
                throw new ObjectNotFound(ref.getAsPath());
            }
            return object;
        }
    }
}
