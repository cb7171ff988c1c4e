/*
 * Manages the QuavilorIndex definitions attached to a bucket: it lists them, creates or drops a
 * single one, or drops them all at once.
 */
package info.quavilor.pluggable;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.predefined.QuavilorIndex;

import java.util.List;

public interface Index {
    List<QuavilorIndex> getIndexes(Bucket bucket);

    void createIndex(Bucket bucket, QuavilorIndex quavilorIndex);

    void dropIndex(Bucket bucket, QuavilorIndex quavilorIndex);

    void dropAllIndexes(Bucket bucket);
}
