// Stand-in for media3's androidx.media3.transformer.TransformationException (1.0 API).
package androidx.media3.transformer;

/** A failed transformation, with media3's error code (2000 for an unspecified I/O error). */
public final class TransformationException extends Exception {
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;

    public final int errorCode;

    TransformationException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
