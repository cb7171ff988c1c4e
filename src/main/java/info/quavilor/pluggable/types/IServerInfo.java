package info.quavilor.pluggable.types;

/**
 * Collecting static information about the server.
 */
public interface IServerInfo {

    /**
     * The Quavilor server version.
     */
    public static final String SERVER_VERSION = "v1.0.0";
}
