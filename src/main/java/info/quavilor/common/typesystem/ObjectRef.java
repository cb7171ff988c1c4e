/*
 * Identifies a stored object by bucket and id, with either one version or a list of versions
 * attached. Refs are built through the static factories and read back from "/db/bucket/key" or
 * "/transaction/tid/dbview/bucket/key" paths. User and role refs also have a compact six-character
 * URL-safe Base64 form: encodeTo writes it and decodeRef or decodeRefs reads it. Equality ignores
 * versions, while same also compares them.
 */
package info.quavilor.common.typesystem;

import info.quavilor.pluggable.types.data.Ref;
import info.quavilor.pluggable.types.data.VersionedRef;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ObjectRef implements VersionedRef {

    /**
     * These four fixed refs use ids from RESERVED_IDS in special buckets, so isReserved is true
     * for each of them.
     */
    public static final ObjectRef ANONYMOUS = ObjectRef.of(Bucket.USER, new ObjectId("0"));

    public static final ObjectRef ROOT = ObjectRef.of(Bucket.USER, new ObjectId("1"));

    public static final ObjectRef ADMIN = ObjectRef.of(Bucket.ROLE, new ObjectId("1"));

    public static final ObjectRef NODE = ObjectRef.of(Bucket.ROLE, new ObjectId("2"));

    public static final List<Bucket> SPECIAL_BUCKETS = Collections.unmodifiableList(Arrays.asList(Bucket.USER, Bucket.ROLE, Bucket.ACCESS_LOG, Bucket.APP_LOG));

    public static final List<Bucket> PROTECTED_BUCKETS = Collections.unmodifiableList(Arrays.asList(Bucket.USER, Bucket.DEVICE));

    /**
     * Ids "0" through "9", built with the int constructor; the match is on the key string, so "01"
     * is not reserved.
     */
    public static final List<ObjectId> RESERVED_IDS =
            Collections.unmodifiableList(IntStream.range(0, 10).mapToObj(ObjectId::new).collect(Collectors.toList()));

    /**
     * Six Base64 characters carry 36 bits: the role flag nibble followed by the 32-bit id.
     */
    public static final int REF_LENGTH = 6;
    private static final Base64.Encoder b64URLEncoder = Base64.getUrlEncoder().withoutPadding();
    private static final Base64.Decoder b64URLDecoder = Base64.getUrlDecoder();

    public static ObjectRef of(VersionedRef ref) {
        // An ObjectRef is returned as is; any other ref is copied through its single getVersion.
        return ref instanceof ObjectRef ? (ObjectRef) ref : of(ref.getBucket(), ref.getId(), ref.getVersion());
    }

    public static ObjectRef unversionedRef(Ref ref) {
        return of(ref.getBucket(), ref.getId());
    }

    public static ObjectRef create(Bucket bucket) {
        return of(bucket, ObjectId.NEW, Version.NONE);
    }

    public static ObjectRef of(Bucket bucket, ObjectId id) {
        return of(bucket, id, Version.NONE);
    }

    public static ObjectRef of(Bucket bucket, ObjectId id, Version version) {
        return new ObjectRef(bucket, id, version, null);
    }

    public static ObjectRef of(Bucket bucket, ObjectId id, List<Version> versions) {
        return new ObjectRef(bucket, id, null, versions);
    }

    /**
     * Returns true only when the bucket is in SPECIAL_BUCKETS and the id matches a reserved id.
     * The match is signalled by throwing NumberFormatException, which the catch turns into true.
     */
    public static boolean isReserved(Ref ref) {
        if (SPECIAL_BUCKETS.contains(ref.getBucket())) {
            try {
                if (RESERVED_IDS.contains(ref.getId())) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                return true;
            }
        }
        return false;
    }

    /**
     * URLEncoder turns any "/" in the key into %2F, so parse can safely split the key off at the
     * last slash.
     */
    public static String getAsPath(Ref ref) {
        if (ref.getId().isNew()) {
            throw new IllegalStateException("The ObjectId is new and can't be serialized.");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("/db/");
        sb.append(ref.getBucket().getName());
        sb.append("/");
        sb.append(ref.getId().getAsString());

        return sb.toString();
    }

    public static ObjectRef parse(String encodedRef) {
        return parse(encodedRef, Version.NONE);
    }

    /**
     * Example: "/db/foo/a%20b" splits into key "a%20b", decoded to "a b", and prefix "/db/foo".
     * For "/transaction/t1/dbview/foo/k", split with limit 5 gives ["", "transaction", "t1",
     * "dbview", "foo"]. A missing slash or too few segments raises IndexOutOfBoundsException,
     * rethrown as IllegalArgumentException. Any other prefix, or a fourth segment other than
     * "dbview", reaches the final throw.
     */
    public static ObjectRef parse(String encodedRef, Version version) {
        try {

            int keyIndex = encodedRef.lastIndexOf("/");
            String key = encodedRef.substring(keyIndex + 1);
            encodedRef = encodedRef.substring(0, keyIndex);

            if (encodedRef.startsWith("/db/")) {
                return ObjectRef.of(Bucket.parse(encodedRef), ObjectId.parse(key), version);
            } else if (encodedRef.startsWith("/transaction/")) {
                String[] splits = encodedRef.split("/", 5);
                if (splits[2].isEmpty()) {
                    throw new IllegalArgumentException("The tid is empty.");
                }
                Bucket bucket = Bucket.parse(splits[4]);
                if (splits[3].equals("dbview")) {
                    return ObjectRef.of(bucket, ObjectId.parse(key), version);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("The formatted objectId is invalid.", e);
        }

        throw new IllegalArgumentException("The objectId is invalid.");
    }

    public static ObjectRef decodeRef(String b64encodedRef) {
        if (b64encodedRef.length() != REF_LENGTH) {
            throw new IllegalArgumentException("The encoded ref must has a length of six chars.");
        }
        // the appended zero char completes the 40 bit block of five bytes
        byte[] data = b64URLDecoder.decode(b64encodedRef + "A");

        Bucket bucket = Bucket.USER;
        // The top bit is the role flag set by encodeTo.
        if ((data[0] & 0x80) == 0x80) {
            bucket = Bucket.ROLE;
        }

        long id = 0;
        // This reverses the packing in encodeTo. The flag and the three zero bits land in bits 32
        // to 35 of the long, and the int cast drops them. Example: role 2 decodes to the bytes 80
        // 00 00 00 20, giving (1<<35)|2, which casts to 2.
        id |= (((long) (data[0]) & 0xFF) << 28);
        id |= (((long) (data[1]) & 0xFF) << 20);
        id |= (((long) (data[2]) & 0xFF) << 12);
        id |= (((long) (data[3]) & 0xFF) << 4);
        id |= (((long) (data[4]) & 0xFF) >> 4);

        return ObjectRef.of(bucket, new ObjectId((int) id));
    }

    /**
     * The input is split into consecutive six-character slices: 12 characters give two refs, at
     * offsets 0 and 6, and an empty string gives an empty array.
     */
    public static ObjectRef[] decodeRefs(String b64EncodedRefs) {
        if (b64EncodedRefs.length() % REF_LENGTH != 0) {
            throw new IllegalArgumentException("Invalid token");
        }

        ObjectRef[] roles = new ObjectRef[b64EncodedRefs.length() / REF_LENGTH];

        for (int i = 0, offset = 0; i < roles.length; offset += REF_LENGTH, i++) {
            roles[i] = ObjectRef.decodeRef(b64EncodedRefs.substring(offset, offset + REF_LENGTH));
        }

        return roles;
    }

    private final Bucket bucket;

    private final ObjectId id;

    private final Version version;

    /**
     * This field is not final because getVersions fills it in lazily.
     */
    private List<Version> versions;

    private ObjectRef(Bucket bucket, ObjectId id, Version version, List<Version> versions) {
        this.bucket = Objects.requireNonNull(bucket);
        if (id.isNew()) {
            // The factories set exactly one of version and versions. A new id may carry only none
            // versions. Special buckets keep NEW, while other buckets get a random UUID key at
            // once, so their new refs already report isNew as false.
            if (version != null ? !version.isNone() : !versions.stream().allMatch(Version::isNone)) {
                throw new IllegalArgumentException("A new id can only be associated with the none version.");
            }
            if (SPECIAL_BUCKETS.contains(bucket)) {
                id = ObjectId.NEW;
            } else {
                id = new ObjectId(UUID.randomUUID().toString());
            }
        } else {
            if (versions != null) {
                if (versions.isEmpty()) {
                    throw new IllegalArgumentException("No version is provided.");
                }
                versions.forEach(Objects::requireNonNull);
            } else {
                Objects.requireNonNull(version);
            }
        }
        this.id = id;
        this.version = version;
        this.versions = versions;
    }

    @Override
    public String getType() {
        return "db";
    }

    @Override
    public Bucket getBucket() {
        return bucket;
    }

    @Override
    public ObjectId getId() {
        return id;
    }

    @Override
    public Version getVersion() {
        if (version == null) {
            throw new IllegalStateException("The object info contains more than one version.");
        }
        return version;
    }

    /**
     * A single version is wrapped in a one-element list, so single-version and list refs compare
     * the same way in same.
     */
    public List<Version> getVersions() {
        if (versions == null) {
            versions = Arrays.asList(version);
        }
        return versions;
    }

    @Override
    public String getAsPath() {
        return getAsPath(this);
    }

    @Override
    public String toString() {
        // New refs are printed without getAsPath, which would throw for them.
        return "ObjectRef: " + (id.isNew() ? "/db/" + bucket.getName() + " (new)" : getAsPath());
    }

    /**
     * Compares bucket and id through equals, then the versions. If either side holds a list, the
     * lists are compared, so a single version v matches a list containing only v.
     */
    public boolean same(ObjectRef ref) {
        if (!this.equals(ref)) {
            return false;
        }
        if (version != null && ref.version != null) {
            return getVersion().equals(ref.getVersion());
        }
        return getVersions().equals(ref.getVersions());
    }

    /**
     * Versions are ignored here, so refs that differ only by version are equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ObjectRef objectRef = (ObjectRef) o;

        if (!bucket.equals(objectRef.bucket)) return false;
        if (!id.equals(objectRef.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = bucket.hashCode();
        result = 31 * result + id.hashCode();
        return result;
    }

    public void encodeTo(ByteBuffer buffer) {
        // The key must parse as an int, or getAsInt throws NumberFormatException.
        if (!getBucket().equals(Bucket.USER) && !getBucket().equals(Bucket.ROLE)) {
            throw new IllegalStateException("This reference type can't be encoded.");
        }

        long id = Integer.toUnsignedLong(getId().getAsInt());

        // the 32 bit id is packed into the first 36 bits, the top bit marks a role
        byte[] data = new byte[5];
        data[0] = ((byte) (id >>> 28));
        data[1] = ((byte) (id >>> 20));
        data[2] = ((byte) (id >>> 12));
        data[3] = ((byte) (id >>> 4));
        data[4] = ((byte) (id << 4));

        if (getBucket().equals(Bucket.ROLE)) {
            data[0] |= 0x80;
        }

        // The five bytes encode to seven unpadded characters. Only the first six are written,
        // which drops the final four zero bits, and the buffer needs six bytes remaining.
        buffer.put(b64URLEncoder.encode(data), 0, REF_LENGTH);
    }
}
