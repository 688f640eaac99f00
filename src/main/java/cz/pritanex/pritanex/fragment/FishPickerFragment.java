/*
 * Full-screen dialog for picking fish, either one fish (newInstance(Fish)) or several
 * (newInstance(List)). onCreate copies the catalogue from the host's MainActivityCallback and
 * splits it by type into a fresh list (type 1) and a sea list (type 2). Each list has its own
 * RecyclerView, and one search box filters both. In multi-select mode, chosen fish move out of
 * their type list into the selected list, and removing them moves them back in sorted order. save
 * passes both the single and the multiple selection to the parent fragment's FishSelectListener
 * and closes the dialog.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.FishAdapter;
import cz.pritanex.pritanex.adapter.SelectedFishAdapter;
import cz.pritanex.pritanex.listener.FishSelectListener;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.util.FishesHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FishPickerFragment extends DialogFragment implements DialogInterface.OnShowListener, FishSelectListener, SelectedFishAdapter.RemoveFishListener {

    private static final String FISHES_HOLDER = "fishes_holder";
    private static final String ARG_FISH = "fish";
    private static final String ARG_SELECTED_FISHES = "selected_fishes";
    private static final String ARG_FISHES = "fishes";
    /**
     * Bundle key under which onSaveInstanceState stores the single selection; onCreateDialog reads
     * it back.
     */
    private static final String SELECTED_FISH = "selected_fish";

    @BindView(R.id.fishes_progress)
    protected ProgressBar loadingBard;
    @BindView(R.id.fishes_switch_fresh)
    protected Button switchFresh;
    @BindView(R.id.fishes_switch_sea)
    protected Button switchSea;
    @BindView(R.id.fishes_switch_fresh_bg)
    protected View bgFresh;
    @BindView(R.id.fishes_switch_sea_bg)
    protected View bgSea;

    private SelectedFishAdapter selectedAdapter;
    private RecyclerView recyclerFresh, recyclerSea;
    private Fish selectedFish;
    private FishSelectListener selectListener;
    private EditText search;
    private FishAdapter adapterFresh, adapterSea;
    /**
     * Copy of the full catalogue. Its size decides whether the loading bar stays visible.
     */
    private List<Fish> fishes = new ArrayList<>();
    /**
     * Both type lists are final and are handed to the two FishAdapters. They are changed only in
     * place (removeAll, add, sort) and then filtered again.
     */
    private final List<Fish> fishesFresh = new ArrayList<>();
    private final List<Fish> fishesSea = new ArrayList<>();
    /**
     * Set in onAttach, which the lifecycle runs before onCreate, so it is available when the
     * catalogue is read.
     */
    private MainActivityCallback callback;
    /**
     * Null in single-select mode. When it is non-null, the adapters get the list form and the
     * selected-fish list is shown.
     */
    private List<Fish> selectedFishes;

    public static FishPickerFragment newInstance(Fish selectedFish) {
        FishPickerFragment f = new FishPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FISH, selectedFish);
        f.setArguments(args);
        return f;
    }

    public static FishPickerFragment newInstance(List<Fish> fishes) {
        FishPickerFragment f = new FishPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SELECTED_FISHES, new FishesHolder(fishes));
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_FISH)) {
                selectedFish = getArguments().getParcelable(ARG_FISH);
            }
            if (getArguments().containsKey(ARG_SELECTED_FISHES)) {
                FishesHolder holder = getArguments().getParcelable(ARG_SELECTED_FISHES);
                if (holder != null) {
                    selectedFishes = holder.getFishes();
                }
            }
        }

        fishes = new ArrayList<>();
        // If the host is not a MainActivityCallback or has no fish, both type lists stay empty. A
        // fish whose type is neither 1 nor 2 is kept in fishes but appears in neither tab.
        if (callback != null && callback.getFishes() != null) {
            fishes.addAll(callback.getFishes());
            for (Fish f:fishes) {
                if (f.getType() == 1) {
                    fishesFresh.add(f);
                } else if (f.getType() == 2) {
                    fishesSea.add(f);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SELECTED_FISH, selectedFish);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        if (d.getWindow() != null) {
            d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // onCreateDialog runs after onCreate, so a saved selection here overrides the one taken
        // from the arguments.
        if (savedInstanceState == null && fishes.size() == 0) {
            d.setOnShowListener(this);
        } else if (savedInstanceState != null) {
            selectedFish = savedInstanceState.getParcelable(SELECTED_FISH);
        }
        return d;
    }

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both tabs are filtered on each change, so switching tabs shows results for the
            // current text.
            adapterFresh.getFilter().filter(s);
            adapterSea.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fishes, container, false);

        //Fresh Fishes
        recyclerFresh = v.findViewById(R.id.fishes_recycler_fresh);
        recyclerFresh.setLayoutManager(new LinearLayoutManager(getContext()));
        ViewCompat.setNestedScrollingEnabled(recyclerFresh, false);
        if (selectedFishes == null) {
            adapterFresh = new FishAdapter(fishesFresh, this, selectedFish);
        } else {
            // Fish that are already selected are removed from the catalogue tab, matched by
            // equals, so each appears only in the selected list.
            fishesFresh.removeAll(selectedFishes);
            adapterFresh = new FishAdapter(fishesFresh, this, selectedFishes);
        }
        recyclerFresh.setAdapter(adapterFresh);

        //Sea Fishes
        recyclerSea = v.findViewById(R.id.fishes_recycler_sea);
        recyclerSea.setLayoutManager(new LinearLayoutManager(getContext()));
        ViewCompat.setNestedScrollingEnabled(recyclerSea, false);
        if (selectedFishes == null) {
            adapterSea = new FishAdapter(fishesSea, this, selectedFish);
        } else {
            fishesSea.removeAll(selectedFishes);
            adapterSea = new FishAdapter(fishesSea, this, selectedFishes);
        }
        recyclerSea.setAdapter(adapterSea);

        //Selected Fishes
        RecyclerView selectedRecycler = v.findViewById(R.id.selected_countries_recycler);
        selectedRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only multi-select mode gets an adapter for the selected list.
        if(selectedFishes != null){
            selectedAdapter = new SelectedFishAdapter(selectedFishes, this);
            selectedRecycler.setAdapter(selectedAdapter);
        }

        //Other views
        search = v.findViewById(R.id.fishes_search_box);
        search.addTextChangedListener(searchWatcher);

        //Binding views
        ButterKnife.bind(this, v);

        // The bar stays visible only on a first start with an empty catalogue.
        if (savedInstanceState != null || fishes.size() != 0) {
            loadingBard.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens on the sea tab only when the preselected fish is type 2. It opens on the fresh tab
        // when nothing is preselected.
        if(selectedFish != null && selectedFish.getType() == 2) {
            filterSea();
        } else {
            filterFresh();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void removeFish(Fish i, int position) {
        selectedFishes.remove(position);
        selectedAdapter.notifyDataSetChanged();
        if(i.getType() == 1){
            fishesFresh.add(i);
            Collections.sort(fishesFresh, (i1, i2) -> Integer.compare(i1.getOrder(),i2.getOrder()));
            adapterFresh.getFilter().filter(search.getText().toString());
        } else if(i.getType() == 2){
            fishesSea.add(i);
            Collections.sort(fishesSea, (i1, i2) -> Integer.compare(i1.getOrder(),i2.getOrder()));
            adapterSea.getFilter().filter(search.getText().toString());
        }

    }

    @OnClick(R.id.fishes_save_btn)
    public void save() {
        // Both listener methods are called in either mode, so one of the values passed may be
        // null.
        selectListener.onSelectFish(selectedFish);
        selectListener.onMultipleSelectFishes(selectedFishes);
        dismiss();
    }

    @OnClick(R.id.fishes_switch_fresh)
    protected void filterFresh() {
        recyclerFresh.setVisibility(View.VISIBLE);
        recyclerSea.setVisibility(View.GONE);
        switchFresh.setSelected(true);
        switchSea.setSelected(false);
        bgFresh.setVisibility(View.VISIBLE);
        bgSea.setVisibility(View.GONE);

    }

    @OnClick(R.id.fishes_switch_sea)
    protected void filterSea() {
        recyclerSea.setVisibility(View.VISIBLE);
        recyclerFresh.setVisibility(View.GONE);
        switchSea.setSelected(true);
        switchFresh.setSelected(false);
        bgSea.setVisibility(View.VISIBLE);
        bgFresh.setVisibility(View.GONE);

    }

    /**
     * Fish Select Callback implementation
     */
    @Override
    public void onSelectFish(Fish f) {
        // Only stores the choice; the parent sees it when save runs.
        selectedFish = f;
    }

    @Override
    public void onMultipleSelectFishes(List<Fish> fishes) {
        if(selectedFishes == null){
            selectedFishes = new ArrayList<>();
        }
        selectedFishes.addAll(fishes);
        selectedAdapter.notifyDataSetChanged();
        fishesFresh.removeAll(fishes);
        fishesSea.removeAll(fishes);
        adapterFresh.getFilter().filter(search.getText().toString());
        adapterSea.getFilter().filter(search.getText().toString());
    }

    /**
     * Life Cycle
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The selection listener has to be the parent fragment; the catalogue callback has to be
        // the host context.
        if (getParentFragment() != null && getParentFragment() instanceof FishSelectListener) {
            selectListener = (FishSelectListener) getParentFragment();
        }
        if (context instanceof MainActivityCallback) {
            callback = (MainActivityCallback) context;
        }
    }

    @OnClick(R.id.dialog_toolbar_back)
    public void back() {
        dismiss();
    }

}
