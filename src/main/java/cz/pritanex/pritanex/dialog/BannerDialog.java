/*
 * Shows a banner image in a full-screen dialog with a transparent background and turns taps into
 * listener calls. The banner and the listener are set only by the two-argument constructor. An
 * instance made by newInstance, or re-created by the system through the no-argument constructor,
 * has no banner and dismisses itself in onCreateView. The two up buttons and the card tap each
 * dismiss the dialog before calling the listener. What the card does depends on the banner type: 1
 * shares a fixed address, 2 opens a user found in the URL, 3 opens the URL.
 */
package cz.pritanex.pritanex.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.request.target.Target;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.Banner;
import cz.pritanex.pritanex.util.GlideApp;

public class BannerDialog extends DialogFragment {

    private BannerListener listener;
    private Banner banner;

    public BannerDialog() {
    }

    public BannerDialog(Banner banner, BannerListener listener) {
        this.listener = listener;
        this.banner = banner;
    }

    public static BannerDialog newInstance() {
        BannerDialog fragment = new BannerDialog();

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar has to be removed here, before the fragment sets the dialog's content
        // view. requestFeature fails once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is stretched to the whole screen and the default dialog background
            // removed, so only the layout's own card is visible. This is done in onStart, when
            // getDialog returns the created dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_banner, container, false);

        // Without a banner the layout is still returned, but no images or click handlers are set
        // up.
        if (banner == null) {
            dismiss();
            return view;
        }
        ImageView image = view.findViewById(R.id.img);
        GlideApp.with(this)
                .load(banner.getImage())
                .override(Target.SIZE_ORIGINAL)
                .into(image);

        ImageButton up1 = view.findViewById(R.id.up_bottom);
        up1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is never checked for null. It has to be set whenever banner is set,
                // which the two-argument constructor does.
                dismiss();
                listener.onUp();
            }
        });

        ImageButton up = view.findViewById(R.id.up);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onUp();
            }
        });

        CardView cardView = view.findViewById(R.id.display);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] urls;
                switch (banner.getType()) {
                    case 1:
                        dismiss();
                        listener.onShare("https://www.app.example");
                        break;
                    case 2:

                        // For example, a URL ending in /user/?id=42 splits into parts ending with
                        // "user" and "?id=42". The part after "user", with "?id=" removed, is
                        // parsed to 42 and passed to onUser. Only the first "user" part is used.
                        // If there is none, nothing happens and the dialog stays open.
                        urls = banner.getUrl().split("/");
                        for (int i = 0; i < urls.length; i++) {
                            if (i > 0 && urls[i - 1].equals("user")) {
                                try {
                                    dismiss();
                                    Long id = Long.valueOf(urls[i].replace("?id=", ""));
                                    listener.onUser(id);
                                } catch (NumberFormatException e) {
                                    // The dialog was already dismissed before parsing, so a
                                    // non-numeric id closes it without calling the listener.
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        break;
                    // Any type other than 1, 2 or 3 matches no case, and a tap does nothing.
                    case 3:
                        dismiss();
                        listener.onWeb(banner.getUrl());
                        break;

                }
            }
        });

        return view;
    }

    /**
     * The host implements this to receive the actions chosen in the banner dialog.
     */
    public interface BannerListener {
        void onClose();

        void onShare(String url);

        void onUser(Long id);

        void onWeb(String url);

        void onUp();
    }
}
