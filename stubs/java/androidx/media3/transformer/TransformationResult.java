// Stand-in for media3's androidx.media3.transformer.TransformationResult (1.0 API).
package androidx.media3.transformer;

/** What a finished transformation wrote: the output file's size in bytes. */
public final class TransformationResult {
    public final long fileSizeBytes;

    TransformationResult(long fileSizeBytes) {
        this.fileSizeBytes = fileSizeBytes;
    }
}
