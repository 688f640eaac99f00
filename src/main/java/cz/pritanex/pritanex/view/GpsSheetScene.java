/*
 * Inflates a preview layout into itself and fills it from a GpsItem with a picture, the name, the
 * address and a button tinted in the section's color. An item whose first type is 1 shows its
 * first image, and any other item shows the YouTube thumbnail of its first video id.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.util.GlideApp;

public class GpsSheetScene extends LinearLayout {

    private TextView address;
    private TextView name;
    private ImageButton more;
    private ImageView img;

    public GpsSheetScene(Context context) {
        this(context, null);
    }

    public GpsSheetScene(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GpsSheetScene(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With this view as the root, the inflated children are attached directly to it, so
        // findViewById on this view finds them.
        inflate(getContext(), R.layout.scene_gps_sheet_layout, this);

        img = findViewById(R.id.gps_sheet_image);
        name = findViewById(R.id.gps_item_name);
        address = findViewById(R.id.gps_item_address);
        more = findViewById(R.id.gps_preview_view_more);
    }

    public void bind(GpsItem item) {
        if (item.getTypes().get(0) == 1) {
            GlideApp.with(getContext())
                    .load(item.getImages().get(0))
                    .into(img);
        } else {
            String url = "https://img.youtube.com/vi/" + item.getVideoIds().get(0) + "/hqdefault.jpg";
            GlideApp.with(getContext())
                    .load(url)
                    .into(img);
        }
        name.setText(item.getName());
        address.setText(item.getAddress());
        // Color.parseColor throws IllegalArgumentException when the section color is not a
        // parsable color string such as "#RRGGBB".
        more.setBackgroundColor(Color.parseColor(item.getSection().getColor()));
    }
}
