/*
 * Checks a registry that binds implementations to names, either as a class or as a ready instance,
 * and finds them again by interface. Registering a class makes its interface available. Every
 * lookup of that name returns the same instance. getAnyImplementation works only when exactly one
 * name is bound. A name that is already used is rejected. The constructor binds some things before
 * any test registers: SchemaFactory, the converter service and the registry itself.
 */
package info.quavilor.util;

import info.quavilor.common.error.BucketNotFound;
import info.quavilor.common.error.ObjectNotFound;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.UserInfo;
import info.quavilor.pluggable.CRUD;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.pluggable.types.data.Ref;
import info.quavilor.pluggable.types.data.Schema;
import info.quavilor.pluggable.types.data.SchemaFactory;
import info.quavilor.rest.conversion.ConverterService;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** Registering and looking up plug-in implementations. */
public class QuavilorRegistryTest {
    /**
     * Each test gets a new registry, so registrations do not carry over between tests.
     */
    private final QuavilorRegistry reg = new QuavilorRegistry() {
    };

    @Test
    void registersClassAndLooksItUp() {
        assertFalse(reg.isAvailable(CRUD.class));
        // Only the class is given, yet CRUD becomes available, so the registry finds the interface
        // through what MemCRUD implements.
        reg.register("mem", MemCRUD.class);
        assertTrue(reg.isAvailable(CRUD.class));
        assertEquals(Set.of("mem"), reg.getAvailableImplementations(CRUD.class));
        CRUD crud = reg.getImplementation(CRUD.class, "mem");
        assertInstanceOf(MemCRUD.class, crud);
        // A class binding gives one shared instance, so both lookups return the very object
        // fetched above.
        assertSame(crud, reg.getAnyImplementation(CRUD.class));
        assertSame(crud, reg.getImplementation(CRUD.class, "mem"));
    }

    @Test
    void registersInstance() {
        MemCRUD instance = new MemCRUD();
        // The instance is bound as it is, and lookups return that same object.
        reg.register("inst", instance);
        assertSame(instance, reg.getImplementation(CRUD.class, "inst"));
        assertSame(instance, reg.getAnyImplementation(CRUD.class));
    }

    @Test
    void lookupErrors() {
        // With nothing bound, getAnyImplementation throws IllegalStateException, not
        // IllegalArgumentException.
        assertTrue(assertThrows(IllegalStateException.class, () -> reg.getAnyImplementation(CRUD.class))
                .getMessage().startsWith("No implementation is available"));
        reg.register("mem", MemCRUD.class);
        // Binding "mem" a second time is rejected, whether by class or by instance, and the
        // message names the interface.
        assertEquals("The interface info.quavilor.pluggable.CRUD is already bound.",
                assertThrows(IllegalArgumentException.class, () -> reg.register("mem", MemCRUD.class)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> reg.register("mem", new MemCRUD()));
        assertThrows(IllegalArgumentException.class, () -> reg.getImplementation(CRUD.class, "x"));
        // A second name is accepted, but after that getAnyImplementation cannot choose between the
        // two and throws.
        reg.register("other", MemCRUD.class);
        assertTrue(assertThrows(IllegalStateException.class, () -> reg.getAnyImplementation(CRUD.class))
                .getMessage().startsWith("Multiple implementations"));
    }

    @Test
    void moduleBindingsOfTheConstructor() {
        // The constructor binds SchemaFactory but not Schema.
        assertTrue(reg.isAvailable(SchemaFactory.class));
        assertFalse(reg.isAvailable(Schema.class));
        ConverterService cs = reg.getConverterService();
        // getConverterService returns the module's own instance and gives the same object on every
        // call.
        assertSame(reg.getModule().moduleInstance(ConverterService.class), cs);
        assertSame(cs, reg.getConverterService());
        assertSame(reg, reg.getModule().moduleInstance(QuavilorRegistry.class));
    }

    /**
     * Serves only as a binding target. Every method throws UnsupportedOperationException, and no
     * test here calls any of them.
     */
    public static class MemCRUD implements CRUD {
        public List<? extends Ref> list(Bucket bucket, int start, int limit) {
            throw new UnsupportedOperationException();
        }

        public OObject load(ObjectRef ref, UserInfo user) throws ObjectNotFound, BucketNotFound {
            throw new UnsupportedOperationException();
        }

        public OObject insert(ObjectRef ref, OObject o, UserInfo user) {
            throw new UnsupportedOperationException();
        }

        public OObject update(ObjectRef ref, OObject o, UserInfo user) {
            throw new UnsupportedOperationException();
        }

        public void delete(ObjectRef ref, UserInfo user) {
            throw new UnsupportedOperationException();
        }

        public void truncateBucket(Bucket bucket) {
            throw new UnsupportedOperationException();
        }

        public Stream<OObject> exportBucket(Bucket bucket) {
            throw new UnsupportedOperationException();
        }

        public void importBucket(Bucket bucket, Stream<OObject> objects, UserInfo user) {
            throw new UnsupportedOperationException();
        }
    }
}
