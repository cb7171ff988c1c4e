/*
 * Checks that the singleton Serializer turns an ObjectUpdate and a StreamingQuery into byte arrays
 * and back, for a single value and for a stream. It also checks that a null blob reads back as
 * null.
 */
package info.quavilor.rest.conversion;

import info.quavilor.events.pubsub.MatchType;
import info.quavilor.events.pubsub.ObjectUpdate;
import info.quavilor.events.pubsub.Operation;
import info.quavilor.events.pubsub.StreamingQuery;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** Binary blobs through Serializer.toBlob/fromBlob. */
class SerializerBlobTest {
    @Test
    void blobsRoundTrip() {
        Serializer serializer = Serializer.getInstance();
        ObjectUpdate update = new ObjectUpdate(Operation.insert, "Person", "p1", "{\"name\":\"Ann\"}", 3L);
        byte[] bytes = serializer.toBlob(update, ObjectUpdate.class);
        // The update must encode to exactly 32 bytes, so any change to its binary layout fails
        // here.
        assertEquals(32, bytes.length);
        assertEquals(update, serializer.fromBlob(bytes, ObjectUpdate.class));

        StreamingQuery query = StreamingQuery.create().bucket("Person").query("{\"age\":1}")
                .operations(Operation.insert).matchTypes(MatchType.add, MatchType.remove).queryPartition(11).build();
        Stream<byte[]> blobs = serializer.toBlob(Stream.of(query), StreamingQuery.class);
        List<StreamingQuery> back = serializer.fromBlob(blobs, StreamingQuery.class).collect(Collectors.toList());
        assertEquals(List.of(query), back);
        // Partition 11 spread over 8 partitions gives 3, the remainder of 11 divided by 8.
        assertEquals(3, back.get(0).computePartition(8));

        assertNull(serializer.fromBlob((byte[]) null, ObjectUpdate.class));
    }
}
