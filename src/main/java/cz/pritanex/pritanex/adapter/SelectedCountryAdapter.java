/*
 * Shows the chosen countries as rows, each with its name, a flag image from the app assets and a
 * tick icon. A tap on the tick reports the country and its position to RemoveCountryListener, and
 * the adapter leaves the list unchanged. The list is held by reference, so getItemCount follows
 * whatever the listener does to it. The Context passed in is used only to start Glide loads for
 * the flags.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.List;
import java.util.Locale;

public class SelectedCountryAdapter extends RecyclerView.Adapter<SelectedCountryAdapter.ViewHolder> {
    private Context context;
    private List<Country> countries;
    private RemoveCountryListener listener;

    public SelectedCountryAdapter(Context context, List<Country> countries, RemoveCountryListener listener) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_country_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Country country = countries.get(position);
        holder.name.setText(country.getName());
        // The position is read when the tap happens, not captured at bind time, so it stays right
        // after earlier rows are removed. NO_POSITION taps are ignored.
        holder.tick.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                listener.removeCountry(countries.get(adapterPosition), adapterPosition);
            }
        });
        // The flag asset is named after the lower-cased ISO code, e.g. "SK" gives flags/sk.png.
        // Locale.ROOT keeps the result the same in every device language, and dontAnimate stops a
        // fade when rows are rebound.
        GlideApp.with(context).load(Uri.parse("file:///android_asset/flags/" + country.getIso().toLowerCase(Locale.ROOT) + ".png"))
                .dontAnimate()
                .into(holder.flag);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    /**
     * Finds the child views once per inflated row, and binding then reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ConstraintLayout row;
        private final ImageView flag;
        private final ImageView tick;
        private final TextView name;

        private ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            this.row = rootView.findViewById(R.id.row);
            this.flag = rootView.findViewById(R.id.country_image);
            this.tick = rootView.findViewById(R.id.country_tick);
            this.name = rootView.findViewById(R.id.country_name);
        }
    }

    /**
     * Gets the country and its adapter position at tap time.
     */
    public interface RemoveCountryListener {
        void removeCountry(Country country, int position);
    }
}
