/*
 * Bundles a user, an object reference and an optional payload of type T with a future that the
 * receiver settles with a result of type R or an exception. The sender keeps the future from
 * getCompletableFuture, and the receiver settles it with complete or completeExceptionally.
 */
package info.quavilor.common.typesystem;

import java.util.concurrent.CompletableFuture;

public class Message<T, R> {

    private final T data;
    private final UserInfo userInfo;
    private final ObjectRef objectRef;
    private final CompletableFuture<R> completableFuture;

    /**
     * Messages built this way carry a null payload.
     */
    public Message(UserInfo userInfo, ObjectRef objectRef) {
        this(userInfo, objectRef, null);
    }

    public Message(UserInfo userInfo, ObjectRef objectRef, T data) {
        this.data = data;
        this.objectRef = objectRef;
        this.userInfo = userInfo;
        this.completableFuture = new CompletableFuture<>();
    }

    public T getData() {
        return data;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ObjectRef getObjectRef() {
        return objectRef;
    }

    public CompletableFuture<R> getCompletableFuture() {
        return completableFuture;
    }

    /**
     * Only the first complete or completeExceptionally call on the future takes effect; later
     * calls are ignored.
     */
    public void complete(R result) {
        getCompletableFuture().complete(result);
    }

    public void completeExceptionally(Throwable e) {
        getCompletableFuture().completeExceptionally(e);
    }

}
