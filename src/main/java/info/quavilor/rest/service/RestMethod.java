package info.quavilor.rest.service;

import java.util.List;
import java.util.Map;

/**
 * One method of a REST API: its HTTP action, path, headers, entity types and expected results.
 */
public class RestMethod {
    private final String action;
    private final String name;
    private final String description;
    private final String[] longDescription;
    private final List<PathElement> pathSignature;
    private final Map<Integer, String> expectedResults;
    private final Map<String, HeaderElement> requestHeader;
    private final EntityType<?> requestType;
    private final EntityType<?> responseType;

    /**
     * @param requestType  The type of the request body, or null when it has none.
     * @param responseType The type of the response body, or null when it has none.
     */
    public RestMethod(String action, String name, String description, String[] longDescription,
                      List<PathElement> pathSignature, Map<Integer, String> expectedResults,
                      Map<String, HeaderElement> requestHeader, EntityType<?> requestType, EntityType<?> responseType) {
        this.action = action;
        this.name = name;
        this.description = description;
        this.longDescription = longDescription;
        this.pathSignature = pathSignature;
        this.expectedResults = expectedResults;
        this.requestHeader = requestHeader;
        this.requestType = requestType;
        this.responseType = responseType;
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getLongDescription() {
        return longDescription;
    }

    public List<PathElement> getPathSignature() {
        return pathSignature;
    }

    public Map<Integer, String> getExpectedResults() {
        return expectedResults;
    }

    public Map<String, HeaderElement> getRequestHeader() {
        return requestHeader;
    }

    public EntityType<?> getRequestType() {
        return requestType;
    }

    public EntityType<?> getResponseType() {
        return responseType;
    }
}
