// Stand-in for media3's androidx.media3.transformer.TransformationRequest (1.0 API).
package androidx.media3.transformer;

/** The output wanted (video MIME type, height); not applied: the stand-in Transformer copies the input. */
public final class TransformationRequest {
    private TransformationRequest() {
    }

    public static final class Builder {
        public Builder setVideoMimeType(String videoMimeType) {
            return this;
        }

        public Builder setResolution(int outputHeight) {
            return this;
        }

        public TransformationRequest build() {
            return new TransformationRequest();
        }
    }
}
