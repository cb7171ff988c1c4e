/*
 * Keeps a sorted set of health statuses for a service and treats the service as healthy only when
 * every entry is available. It converts to and from a JSON object whose single "serviceStatus" key
 * holds an array of each entry's JSON.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public class ServiceStatus {
    /**
     * Uses the elements' natural ordering, so entries that compare as equal collapse into one.
     */
    private SortedSet<HealthStatus> serviceStatus;

    public ServiceStatus() {
        this.serviceStatus = new TreeSet<>();
    }

    public ServiceStatus(Collection<HealthStatus> healthStatuses) {
        this.serviceStatus = new TreeSet<>(healthStatuses);
    }

    public boolean isHealthy() {
        // An empty set yields true, because allMatch on an empty stream succeeds.
        return serviceStatus.stream().allMatch(HealthStatus::isAvailable);
    }

    /**
     * Returns the live set, not a copy; fromJson fills a new instance through it.
     */
    public SortedSet<HealthStatus> getServiceStatus() {
        return serviceStatus;
    }

    public JsonElement toJson() {
        JsonArray statuses = new JsonArray();
        for (HealthStatus healthStatus : getServiceStatus()) {
            statuses.add(healthStatus.toJson());
        }
        JsonObject serviceStatus = new JsonObject();
        serviceStatus.add("serviceStatus", statuses);
        return serviceStatus;
    }

    public static ServiceStatus fromJson(JsonElement jsonObject) {
        JsonArray statuses = jsonObject.getAsJsonObject().getAsJsonArray("serviceStatus");
        ServiceStatus serviceStatus = new ServiceStatus();
        for (JsonElement status : statuses) {
            serviceStatus.getServiceStatus().add(HealthStatus.fromJson(status.getAsJsonObject()));
        }
        return serviceStatus;
    }
}
