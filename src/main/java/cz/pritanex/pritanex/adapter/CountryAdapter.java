/*
 * Feeds a RecyclerView with country rows and narrows them through a name filter. Each row shows a
 * flag from the app's assets, a name, and either a selection tick or a count. In single-select
 * mode the adapter keeps the chosen ISO code and the tick and row views of the chosen row. A new
 * click can then clear the old row directly before reporting the country to the listener. In
 * multi-select mode each clicked country is only reported in a one-element list. The filter always
 * searches the full list given to the constructor and swaps the matches in as the displayed list.
 */
package cz.pritanex.pritanex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.CountrySelectListener;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.SpaceCountFormater;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> implements Filterable {
    private CountrySelectListener listener;
    /**
     * Rows currently displayed. This starts as the constructor list and is replaced by each filter
     * result, while original keeps the full list.
     */
    List<Country> countries;
    private Context context;
    private  boolean multiple;
    /**
     * ISO code of the selected country in single-select mode; the empty string means nothing is
     * selected.
     */
    private String selectedCode = "";
    private int selectedPosition = -1;
    private List<Country> original;
    /**
     * Tick and row views of the row last marked as selected, kept so the next click can unmark
     * them without a rebind.
     */
    private ImageView activeTick;
    private ConstraintLayout activeRow;
    /**
     * When true, inactive countries are drawn at half opacity and ignore clicks in single-select
     * mode.
     */
    private boolean alpha;
    /**
     * Counts keyed by lowercase ISO code; a positive count replaces the tick with the formatted
     * number.
     */
    private Map<String, Integer> counts;
    private CountriesFilter filter = new CountriesFilter();

    public CountryAdapter(Context context, List<Country> countries, CountrySelectListener listener, Country selCountry) {
        this(context, countries, listener, selCountry, false);
    }

    /**
     * Delegates to the list-taking five-argument constructor, so this also builds a multi-select
     * adapter.
     */
    public CountryAdapter(Context context, List<Country> countries, CountrySelectListener listener, List<Country> selCountry) {
        this(context, countries, listener, selCountry, false);
    }

    public CountryAdapter(Context context, List<Country> countries, CountrySelectListener listener, Country selCountry, boolean alpha) {
        this.multiple = false;
        this.context = context;
        this.original = countries;
        this.countries = countries;
        this.listener = listener;
        this.alpha = alpha;

        if (selCountry != null) {
            this.selectedCode = selCountry.getIso();
        }
    }

    public CountryAdapter(Context context, List<Country> countries, CountrySelectListener listener, Country selCountry, boolean alpha, Map<String, Integer> counts) {
        this.multiple = false;
        this.context = context;
        this.original = countries;
        this.countries = countries;
        this.listener = listener;
        this.alpha = alpha;
        this.counts = counts;

        if (selCountry != null) {
            this.selectedCode = selCountry.getIso();
        }
    }

    /**
     * Sets multi-select mode whatever the boolean argument holds; in this mode no tick is managed.
     */
    public CountryAdapter(Context context, List<Country> countries, CountrySelectListener listener, List<Country> selCountry, boolean multiple) {
        this.multiple = true;
        this.context = context;
        this.original = countries;
        this.countries = countries;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_item, parent, false);
        return new CountryAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Country country = countries.get(position);

        holder.name.setText(country.getName());


        // Visibility and selected state are set in both branches because a recycled row keeps
        // whatever the previous country left on it.
        if (!multiple) {
            // A match also records this row's views so that a later click can clear them.
            if (selectedCode.equals(country.getIso())) {
                activeTick = holder.tick;
                activeRow = holder.row;

                holder.tick.setVisibility(View.VISIBLE);
                holder.row.setSelected(true);
            } else {
                holder.tick.setVisibility(View.GONE);
                holder.row.setSelected(false);
            }
        }

        // Runs after the tick logic, so a selected country with a positive count shows the count
        // and no tick.
        if (this.counts != null && this.counts.containsKey(country.getIso().toLowerCase()) && this.counts.get(country.getIso().toLowerCase()) > 0) {
            Log.d("has count", "has");
            holder.tick.setVisibility(View.GONE);
            holder.count.setVisibility(View.VISIBLE);

            holder.count.setText(SpaceCountFormater.INSTANCE.format(this.counts.get(country.getIso().toLowerCase())));
        } else {
            Log.d("has count", "no");
            holder.count.setVisibility(View.GONE);
        }

        // The listener closes over the country bound here; multi-select mode instead re-reads the
        // country from the current list by adapter position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiple) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Each click reports just one country; the adapter keeps no multi-selection of
                    // its own.
                    List<Country> c = new ArrayList();
                    c.add(countries.get(adapterPosition));
                    listener.onMultipleSelect(c);
                } else {
                    // Clicking the already selected country, or an inactive one when alpha is set,
                    // returns before the listener and the keyboard hiding run.
                    if (selectedCode.equals(country.getIso())) {
                        return;
                    }

                    if (alpha) {
                        if (!country.isActive()) {
                            return;
                        }
                    }

                    // Clears the previous row's tick and highlight. If that view now shows another
                    // country, its next bind sets the state again from selectedCode.
                    if (!selectedCode.equals("")) {
                        if (activeTick != null && activeRow != null) {
                            activeTick.setVisibility(View.GONE);
                            activeRow.setSelected(false);
                        }
                    }
                    selectedCode = country.getIso();
                    selectedPosition = holder.getAdapterPosition();

                    // Mirrors the bind rule: the tick appears only when no positive count is shown
                    // for this country.
                    if (counts == null || !counts.containsKey(country.getIso().toLowerCase()) || counts.get(country.getIso().toLowerCase()) <= 0) {
                        holder.tick.setVisibility(View.VISIBLE);
                    }
                    holder.row.setSelected(true);

                    activeTick = holder.tick;
                    activeRow = holder.row;
                    listener.onSelectCountry(country);
                }
                hideKeyboard(v);

            }
        });

        float alpha = 1;

        if (!country.isActive() && this.alpha) {
            alpha = (float) 0.5;
        }

        holder.rootView.setAlpha(alpha);

        // Flags are bundled assets named by lowercase ISO code; for example, ISO "CZ" loads
        // flags/cz.png.
        String url = "file:///android_asset/flags/" + country.getIso().toLowerCase(Locale.ROOT) + ".png";

        GlideApp.with(this.context).load(Uri.parse(url)).dontAnimate().into(holder.flag);

    }

    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Case-insensitive substring match on country names. It always reads original, so widening the
     * query brings rows back, and an empty query matches every country.
     */
    private class CountriesFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Country> list = original;

            int count = list.size();
            final ArrayList<Country> nlist = new ArrayList<Country>(count);

            String filterableString;

            // Because contains matches at any position, the query "ger" keeps both Germany and
            // Niger.
            for (Country country : list) {
                filterableString = country.getName();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(country);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list and redraws all rows. Selection is stored as an ISO
            // code, so the tick follows the country, not the position.
            countries = (List<Country>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView name;
        private final ImageView tick;
        private final TextView count;
        private final ImageView flag;
        private final ConstraintLayout row;

        @SuppressLint("WrongViewCast")
        private ViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;

            this.row = rootView.findViewById(R.id.row);
            this.flag = rootView.findViewById(R.id.country_image);
            this.tick = rootView.findViewById(R.id.country_tick);
            this.count = rootView.findViewById(R.id.country_count);
            this.name = rootView.findViewById(R.id.country_name);
        }
    }
}
