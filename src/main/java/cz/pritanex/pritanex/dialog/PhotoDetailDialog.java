/*
 * Shows one image from a URL kept in the fragment arguments, full screen on a black window, in a
 * zoomable DetailPhotoView. newInstance stores the URL, onCreate reads it back into a field,
 * onStart sizes the window, and onViewCreated either loads the bitmap through Glide or falls back
 * to the bundled avatar drawable. The progress bar stays visible until one of those paths hides
 * it. getAnalyticsScreenName gives the base class the name it reports for this screen.
 */
package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.view.DetailPhotoView;

/**
 * Full-screen view of one photo (a profile picture) on black, which can be zoomed; closed by its
 * close button or back.
 */
public class PhotoDetailDialog extends BaseDialogFragment {
    private final static String ARG_URL = "url";

    private String url;

    /**
     * The URL travels in the arguments bundle rather than a constructor, so it comes back with the
     * fragment when the system recreates it.
     */
    public static PhotoDetailDialog newInstance(String url) {
        PhotoDetailDialog dialog = new PhotoDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments url stays null, which onViewCreated handles like an empty URL by
        // showing the avatar.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested on the freshly built dialog, before any content is put in
        // its window, which Window.requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Runs in onStart, once the dialog window exists; MATCH_PARENT in both directions
            // makes the dialog fill the screen instead of wrapping its layout.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_photo_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.photo_detail_close).setOnClickListener(v -> dismiss());

        final DetailPhotoView image = view.findViewById(R.id.photo_detail_image);
        final ProgressBar progress = view.findViewById(R.id.photo_detail_progress);
        // Caps how far the user can zoom in at a scale of 8.
        image.setMaxScale(8);

        // A null or empty URL skips the network load entirely: the spinner is hidden and the
        // avatar shown at once.
        if (url == null || url.isEmpty()) {
            progress.setVisibility(View.GONE);
            image.setImage(ImageSource.resource(R.drawable.profile_avatar));
            return;
        }

        // Glide is bound to this fragment, so the request follows the fragment's lifecycle.
        GlideApp.with(this)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        progress.setVisibility(View.GONE);
                        // The view keeps its own copy, apart from the bitmap Glide recycles.
                        image.setImage(ImageSource.bitmap(resource.copy(resource.getConfig(), false)));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load ends like a missing URL, with the spinner hidden and the
                        // avatar in place of the photo.
                        progress.setVisibility(View.GONE);
                        image.setImage(ImageSource.resource(R.drawable.profile_avatar));
                    }

                    // Left empty because the view never holds Glide's bitmap itself, so there is
                    // nothing to drop when Glide takes it back.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "profile_photo";
    }
}
