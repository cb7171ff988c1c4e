/*
 * The transaction contract for the object store. beginTransaction yields a string id. commit takes
 * that id together with refs to check, objects to write, partial updates and refs to delete, plus
 * the user and the REST request and response, and returns ObjectRefs. Both begin and commit also
 * have a CompletableFuture form.
 */
package info.quavilor.pluggable;

import info.quavilor.common.error.ObjectOutOfDate;
import info.quavilor.common.error.TransactionAborted;
import info.quavilor.common.error.TransactionUnavailable;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.UserInfo;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.rest.Request;
import info.quavilor.rest.Response;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface Transactions {
    String beginTransaction();
    CompletableFuture<String> beginTransactionAsync();

    List<ObjectRef> commit(String id,
                           List<ObjectRef> checkObjects,
                           List<OObject> writeObject,
                           List<info.quavilor.common.typesystem.PartialUpdate> partialUpdates,
                           List<ObjectRef> deleteObject,
                           UserInfo userInfo,
                           Request requestData,
                           Response responseData) throws ObjectOutOfDate, TransactionAborted, TransactionUnavailable;

    /**
     * Unlike commit, this declares no checked exceptions, so ObjectOutOfDate, TransactionAborted
     * and TransactionUnavailable cannot be thrown by the call itself.
     */
    CompletableFuture<List<ObjectRef>> commitAsync(String id,
                                                   List<ObjectRef> checkObjects,
                                                   List<OObject> writeObject,
                                                   List<info.quavilor.common.typesystem.PartialUpdate> partialUpdates,
                                                   List<ObjectRef> deleteObject,
                                                   UserInfo userInfo,
                                                   Request request,
                                                   Response response);

    OObject loadExplicitVersion(ObjectRef objectRef, Version version, UserInfo userInfo);
}
