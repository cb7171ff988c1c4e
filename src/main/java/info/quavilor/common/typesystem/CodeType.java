package info.quavilor.common.typesystem;

/**
 * The possible scripts supported by the quavilor backend.
 * These are later extended with the correspondent bucket name.
 */
public enum CodeType {

    INSERT("insert"),
    VALIDATE("validate"),
    UPDATE("update"),
    PARTIAL("partial"),
    DELETE("delete"),
    MODULE("module");

    /**
     * Gets the code type of the given type string.
     *
     * @param type The type string.
     * @return The corresponding code type.
     * @throws IllegalArgumentException Thrown of the given type does not correspond to a code type.
     */
    public static CodeType of(String type) {
        for (CodeType codeType : values()) {
            if (codeType.getType().equals(type)) return codeType;
        }
        throw new IllegalArgumentException(type + " is not an valid script type.");
    }

    /**
     * Gets the correspondent bucket of the given code key.
     *
     * @param codeKey The code key.
     * @return The correspondent bucket.
     */
    public static Bucket getBucketOfKey(String codeKey) {
        int index = codeKey.lastIndexOf("/");
        if (index == -1) throw new IllegalArgumentException("Code key " + codeKey + " is invalid.");
        return Bucket.parse(codeKey.substring(0, index));
    }

    /**
     * Gets the code type of the given code key.
     *
     * @param codeKey The code key.
     * @return The script type.
     */
    public static CodeType getScriptTypeOfKey(String codeKey) {
        int index = codeKey.lastIndexOf("/");
        if (index == -1) throw new IllegalArgumentException("Code key " + codeKey + " is invalid.");
        return of(codeKey.substring(index + 1));
    }

    /**
     * The type name for paths.
     */
    private final String type;

    /**
     * Constructs an code type object.
     *
     * @param type The type name for paths.
     */
    CodeType(String type) {
        this.type = type;
    }

    /**
     * Gets the type name for paths.
     *
     * @return The type name for paths.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the code path for the given code type and bucket.
     *
     * @param classBucket The bucket of the object class.
     * @return The code path for the given code type and bucket.
     */
    public String getCodeKey(Bucket classBucket) {
        return classBucket.getAsCodePath() + "/" + getType();
    }

    @Override
    public String toString() {
        return type;
    }
}
