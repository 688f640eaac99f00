package cz.pritanex.pritanex.video.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Reads what the trimmer needs from a video: its length, a frame and its file extension.
 */
public class TrimmerUtils {

    private TrimmerUtils() {
    }

    /**
     * The frame at the given second, or null when the video cannot be read.
     */
    public static Bitmap getFrameBySec(Activity context, Uri videoUri, long second) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
            return retriever.getFrameAtTime(second * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            LogMessage.e("getFrameBySec: " + e.getMessage());
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * Length of the video in whole seconds, 0 when it cannot be read.
     */
    public static long getDuration(Activity context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long millis = time == null ? 0 : Long.parseLong(time);
            return millis / 1000;
        } catch (Exception e) {
            LogMessage.e("getDuration: " + e.getMessage());
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Extension of the video ("mp4" when none can be found): from the content type of a content
     * address, otherwise from the end of the path.
     */
    public static String getFileExtension(Context context, Uri uri) {
        String extension = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            if (type != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
        }
        if (extension == null && uri.getPath() != null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
            if (extension == null || extension.isEmpty()) {
                int dot = uri.getPath().lastIndexOf('.');
                extension = dot >= 0 ? uri.getPath().substring(dot + 1) : null;
            }
        }
        if (extension == null || extension.isEmpty() || extension.contains("/")) {
            return "mp4";
        }
        return extension.toLowerCase(Locale.ROOT);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // Nothing is left to free.
        }
    }
}
