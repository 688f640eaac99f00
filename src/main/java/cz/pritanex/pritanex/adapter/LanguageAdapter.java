/*
 * Lists languages with a flag, a name and a tick, and lets the user either pick one language or
 * toggle several, reporting the selection to a listener after each tap. When a non-null selected
 * language is passed, a tap replaces the selection with that single language; otherwise, including
 * with the constructor that takes a list, taps add languages to or remove them from the selected
 * list. A Filter narrows the shown list by name, always searching the full list given at
 * construction. The item count comes from the size field, which the constructors and the filter
 * set from the shown list.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.LanguagesSelectListener;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.util.GlideApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> implements Filterable {

    private LanguagesFilter filter = new LanguagesFilter();
    private Context context;
    private List<Language> languages;
    /**
     * Full, unfiltered list; the filter always searches this one, so an earlier filter never
     * narrows a later one.
     */
    private List<Language> original;
    private LanguagesSelectListener listener;
    private List<Language> selected;
    private Language selectedLanguage;
    private String[] disabled;
    private int size;

    public LanguageAdapter(Context context, List<Language> languages, LanguagesSelectListener listener, Language selectedLanguage) {
        this.context = context;
        this.original = languages;
        this.languages = languages;
        this.listener = listener;
        this.selectedLanguage = selectedLanguage;
        selected = new ArrayList<>();

        showStartItems();
    }

    public LanguageAdapter(Context context, List<Language> languages, LanguagesSelectListener listener, Language selectedLanguage, String[] disabled) {
        this.context = context;
        this.original = languages;
        this.languages = languages;
        this.listener = listener;
        this.selectedLanguage = selectedLanguage;
        selected = new ArrayList<>();
        this.disabled = disabled;

        showStartItems();
    }

    /**
     * Uses the caller's list as the selection and leaves selectedLanguage null, so rows act as
     * multi-select toggles.
     */
    public LanguageAdapter(Context context, List<Language> languages, LanguagesSelectListener listener, List<Language> selected) {
        this.context = context;
        this.original = languages;
        this.languages = languages;
        this.listener = listener;
        this.selected = selected;

        showStartItems();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Language language = languages.get(position);
        holder.name.setText(language.getName());
        // A row is ticked if it is in the selected list or equals the single selected language;
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is ticked.
        if (selected != null && selected.contains(language)) {
            holder.tick.setVisibility(View.VISIBLE);
        } else if (selectedLanguage != null && selectedLanguage.equals(language)) {
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.tick.setVisibility(View.INVISIBLE);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In single-select mode the previously ticked row may be bound to another holder,
                // so the whole list is refreshed; in multi-select mode only this holder's tick
                // changes.
                if (selectedLanguage != null) {
                    selectedLanguage = language;
                    selected.clear();
                    selected.add(language);
                    notifyDataSetChanged();
                } else if (selected.contains(language)) {
                    selected.remove(language);
                    holder.tick.setVisibility(View.INVISIBLE);
                } else {
                    selected.add(language);
                    holder.tick.setVisibility(View.VISIBLE);
                }

                // The listener gets the adapter's own selected list, not a copy, after every tap.
                listener.onSelectLanguages(selected);
            }
        });

        // Flag images come from the app's assets by lower-cased ISO code, e.g. "CZ" becomes
        // flags/cz.png; Locale.ROOT keeps the lower-casing independent of the device language.
        GlideApp.with(context)
                .load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png"))
                .dontAnimate()
                .into(holder.flag);

    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public void loadMore() {
    }

    public void showStartItems() {
        size = languages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView flag;
        private ImageView tick;
        private TextView name;

        private ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            flag = itemView.findViewById(R.id.country_image);
            tick = itemView.findViewById(R.id.country_tick);
            name = itemView.findViewById(R.id.country_name);
        }
    }

    private class LanguagesFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread; matching is a case-insensitive substring test on
            // the name, so an empty constraint keeps every language.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Language> list = original;

            int count = list.size();
            final List<Language> newList = new ArrayList<>(count);

            Language filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.getName().toLowerCase().contains(filterString)) {
                    newList.add(filterableString);
                }
            }

            results.values = newList;
            results.count = newList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Called on the UI thread with the filtered list, which becomes the shown list; size
            // must be updated here as well, because getItemCount reads size rather than the list.
            languages = (List<Language>) results.values;
            size = languages.size();
            notifyDataSetChanged();
        }
    }
}
