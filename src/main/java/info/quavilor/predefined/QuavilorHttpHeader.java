/*
 * Lists the custom and standard HTTP header names used in responses and requests. Each constant
 * carries its exact wire name, which toString returns, so string concatenation yields the header
 * text, while name() still yields the constant's Java name.
 */
package info.quavilor.predefined;

public enum QuavilorHttpHeader {
    BUCKET_READ_ALLOW("Baqend-Bucket-Read-Allow"),
    BUCKET_READ_DENY("Baqend-Bucket-Read-Deny"),
    OBJECT_READ_ALLOW("Baqend-Object-Read-Allow"),
    OBJECT_READ_DENY("Baqend-Object-Read-Deny"),
    AUTHORIZATION_TOKEN("Baqend-Authorization-Token"),
    QUAVILOR_LOCATION("Quavilor-Location"),
    FILE_READ_ALLOW("Quavilor-File-Read-Allow"),
    FILE_READ_DENY("Quavilor-File-Read-Deny"),
    FILE_WRITE_ALLOW("Quavilor-File-Write-Allow"),
    FILE_WRITE_DENY("Quavilor-File-Write-Deny"),
    TRANSACTION("Transaction"),
    SURROGATE_CONTROL("Surrogate-Control"),
    SURROGATE_KEY("Surrogate-Key"),
    APPLICATION_ERROR("Application-Error"),
    P3P("P3P");

    private final String name;

    QuavilorHttpHeader(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
