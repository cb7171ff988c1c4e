/*
 * Checks the file I/O helpers: a fixed-size ChunkBuffer filled from one stream and drained to
 * another, and metadata paths. It also checks that a file built from a ReadableStream or from an
 * InputStream gives back only the kind it was made with.
 */
package info.quavilor.files;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.Version;
import info.quavilor.rest.conversion.ContentType;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/** ChunkBuffer, ReadableStream.of, QuavilorFile and QuavilorFileMetadata paths. */
class ChunkBufferTest {
    static final Bucket IMG = new Bucket("img");

    static InputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void buffersChunks() throws Exception {
        ChunkBuffer buffer = new ChunkBuffer(8);
        // readFrom returns the count read, here five of eight bytes. flip is called between
        // reading and writing, and after writeTo nothing remains.
        assertEquals(5, buffer.readFrom(bytes("hello")));
        buffer.flip();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        buffer.writeTo(out);
        assertEquals("hello", out.toString(StandardCharsets.UTF_8));
        assertEquals(0, buffer.remaining());
        buffer.clear();
        // Position 9 lies past the capacity of 8 and is refused.
        assertThrows(IllegalArgumentException.class, () -> buffer.position(9));
    }

    @Test
    void fileFromStream() throws Exception {
        QuavilorFileMetadata meta = new QuavilorFileMetadata(IMG, new ObjectId("a b"), new Version(1), 3,
                ContentType.parse("image/png"));
        // The metadata path keeps the raw space, while the ref path encodes it as a plus sign.
        assertEquals("/file/img/a b", meta.getAsPath());
        assertEquals("/file/img/a+b", meta.getRef().getAsPath());

        QuavilorFile file = new QuavilorFile(meta, ReadableStream.of(bytes("abc")));
        ChunkBuffer buffer = new ChunkBuffer(8);
        file.getReadableStream().read(buffer);
        assertEquals(3, buffer.position());
        // A file built from a ReadableStream won't give an InputStream, and one built from an
        // InputStream won't give a ReadableStream.
        assertThrows(IllegalStateException.class, file::getInputStream);
        assertThrows(IllegalStateException.class, new QuavilorFile(meta, bytes("abc"))::getReadableStream);
        // Once the id is NEW, the metadata can no longer build a ref.
        meta.setId(ObjectId.NEW);
        assertThrows(IllegalArgumentException.class, meta::getRef);
    }
}
