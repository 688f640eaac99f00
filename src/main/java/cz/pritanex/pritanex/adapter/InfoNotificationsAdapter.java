/*
 * Shows info notifications as a list of cards, each with a name, a reformatted timestamp and an
 * optional rounded picture loaded through Glide. Binding reads the notification at its position,
 * and a tap on a card hands the notification at the holder's current adapter position to the click
 * listener.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.InfoNotificationClickListener;
import cz.pritanex.pritanex.model.InfoNotification;
import cz.pritanex.pritanex.util.GlideApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InfoNotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<InfoNotification> notifications;
    private final Context context;
    private final InfoNotificationClickListener clickListener;
    /**
     * Built once in the constructor and reused for every image load: it center-crops first, then
     * rounds the corners with a 16 px radius.
     */
    private RequestOptions photoOptions;

    public InfoNotificationsAdapter(List<InfoNotification> notifications, Context context, InfoNotificationClickListener clickListener) {
        this.notifications = notifications;
        this.context = context;
        this.clickListener = clickListener;
        photoOptions = new RequestOptions();
        photoOptions = photoOptions.transform(new CenterCrop(),
                new RoundedCorners(16));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.info_notifications_item, parent, false);
        // Each item is 90% of the parent's current width, e.g. a 1000 px parent gives 900 px; if
        // the parent has not been laid out yet, its width is 0 and so is the item's.
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (parent.getWidth() * 0.9), ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final InfoNotification item = notifications.get(position);

        final ViewHolder vh = (ViewHolder) holder;
        vh.name.setText(item.getName());
        // Input is expected as yyyy-MM-dd HH:mm:ss; a parsed value is shown as dd.MM.yyyy HH:mm,
        // and a string that does not parse is shown unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date result = sdf.parse(item.getDateTime());
            vh.date.setText(getDateStr(result));
        } catch (ParseException e) {
            vh.date.setText(item.getDateTime());
        }

        // The picture is shown only for a non-null, non-empty value that is not the literal text
        // "null"; otherwise it is hidden with GONE, which also hides whatever a recycled row
        // showed before.
        if (item.getImage() != null && !item.getImage().isEmpty() && !item.getImage().equals("null")) {
            vh.image.setVisibility(View.VISIBLE);
            GlideApp.with(context)
                    .load(item.getImage())
                    .apply(photoOptions)
                    .into(vh.image);
        } else {
            vh.image.setVisibility(View.GONE);
        }

        vh.container.setOnClickListener(view -> {
            // The position is read at tap time rather than captured at bind time, and NO_POSITION,
            // which a row that is being removed can report, is ignored.
            int pos = vh.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                clickListener.onInfoNotificationClick(notifications.get(pos));
            }
        });
    }

    private String getDateStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout container;
        private final ImageView image;
        private final TextView name;
        private final TextView date;

        private ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.notification_item_container);
            image = itemView.findViewById(R.id.notification_item_image);
            name = itemView.findViewById(R.id.notification_item_name);
            date = itemView.findViewById(R.id.notification_item_date);
        }
    }
}
