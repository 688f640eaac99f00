// Stand-in for media3's androidx.media3.transformer.Transformer (1.0 API): copies the input, no transcoding.
package androidx.media3.transformer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * No encoder is to be had here, so startTransformation copies the input media (any URI the
 * ContentResolver opens) to the output path unchanged, on a worker thread, then calls the
 * listeners on the thread that built the Transformer: onTransformationCompleted with the output
 * size, or onTransformationError with ERROR_CODE_IO_UNSPECIFIED. The request (codec, height) and
 * the clipping window are not applied.
 */
public final class Transformer {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Transformer stand-in");
        thread.setDaemon(true);
        return thread;
    });

    /** Called when a transformation ends. */
    public interface Listener {
        default void onTransformationCompleted(MediaItem inputMediaItem, TransformationResult transformationResult) {
        }

        default void onTransformationError(MediaItem inputMediaItem, TransformationException exception) {
        }
    }

    private final Context context;
    private final List<Listener> listeners;
    private final Handler handler;

    private Transformer(Context context, List<Listener> listeners, Looper looper) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listeners = listeners;
        this.handler = new Handler(looper);
    }

    /**
     * Media3 throws IllegalStateException when a transformation is already in progress or the call
     * comes from a thread other than the Transformer's looper thread; this stub checks neither, so
     * a second call is queued and its copy runs after the first on the shared worker.
     */
    public void startTransformation(MediaItem mediaItem, String path) {
        WORKER.execute(() -> {
            long size;
            try (InputStream in = context.getContentResolver().openInputStream(mediaItem.uri);
                 OutputStream out = new FileOutputStream(new File(path))) {
                if (in == null) {
                    throw new IOException("cannot open " + mediaItem.uri);
                }
                byte[] buffer = new byte[64 * 1024];
                int read;
                size = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    size += read;
                }
            } catch (IOException | RuntimeException e) {
                TransformationException exception = new TransformationException(
                        "Copying " + mediaItem.uri + " failed", e, TransformationException.ERROR_CODE_IO_UNSPECIFIED);
                handler.post(() -> {
                    for (Listener listener : listeners) {
                        listener.onTransformationError(mediaItem, exception);
                    }
                });
                return;
            }
            TransformationResult result = new TransformationResult(size);
            handler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onTransformationCompleted(mediaItem, result);
                }
            });
        });
    }

    public static final class Builder {
        private final Context context;
        private final List<Listener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTransformationRequest(TransformationRequest transformationRequest) {
            return this;
        }

        public Builder addListener(Listener listener) {
            listeners.add(listener);
            return this;
        }

        public Transformer build() {
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            return new Transformer(context, new ArrayList<>(listeners), looper);
        }
    }
}
