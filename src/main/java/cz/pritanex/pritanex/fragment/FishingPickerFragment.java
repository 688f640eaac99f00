/*
 * Shows a full-screen dialog for picking fishings, in one of two modes: a single choice passed in
 * as one Fishing, or a multi-choice list passed inside a FishingsHolder. The available list starts
 * from the activity callback's fishings, sorted by order. It is downloaded when the dialog is
 * shown, and only if that list is still empty. In multi-choice mode, items move between the
 * available list and the selected list, and each list's adapter is notified after every move. Save
 * hands both the single choice and the selected list to a parent fragment that implements
 * FishingSelectListener, then dismisses the dialog.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.FishingAdapter;
import cz.pritanex.pritanex.adapter.SelectedFishingAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.FishingSelectListener;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.FishingEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.FishingsHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the FishingSelectListener for its own FishingAdapter and as the remove listener for
 * the selected list. The fields below are shared between the lifecycle methods, the download
 * callback and those listener methods.
 */
public class FishingPickerFragment extends BaseDialogFragment implements FishingSelectListener, SelectedFishingAdapter.RemoveFishingListener,
        DialogInterface.OnShowListener {

    /**
     * ARG_FISHING starts single-choice mode and ARG_SELECTED_FISHINGS starts multi-choice mode.
     * SELECTED_FISHING is the saved-state key for the current single choice.
     */
    private static final String ARG_FISHING = "fishing";
    private static final String ARG_SELECTED_FISHINGS = "selected_fishings";
    private static final String SELECTED_FISHING = "selected_fishing";

    private FishingAdapter adapter;
    /**
     * The same list object is handed to FishingAdapter in onCreateView, so later updates clear and
     * refill it in place instead of assigning a new list.
     */
    private List<Fishing> fishings = new ArrayList<>();
    private FishingSelectListener selectListener;
    private MainActivityCallback callback;
    private Fishing selectedFishing;
    /**
     * Stays null in single-choice mode unless onMultipleSelectFishing creates it. Otherwise it is
     * the list that selectedAdapter displays.
     */
    private List<Fishing> selectedFishings;
    private SelectedFishingAdapter selectedAdapter;

    @BindView(R.id.fishings_progress)
    protected ProgressBar loadingBard;

    public FishingPickerFragment() {
    }

    public static FishingPickerFragment newInstance(Fishing fishing) {
        final FishingPickerFragment fragment = new FishingPickerFragment();

        final Bundle args = new Bundle();
        args.putParcelable(ARG_FISHING, fishing);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The list is wrapped in FishingsHolder so the Bundle can store it as a single Parcelable.
     */
    public static FishingPickerFragment newInstance(List<Fishing> fishings) {
        final FishingPickerFragment fragment = new FishingPickerFragment();

        final Bundle args = new Bundle();
        args.putParcelable(ARG_SELECTED_FISHINGS, new FishingsHolder(fishings));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_FISHING)) {
                selectedFishing = getArguments().getParcelable(ARG_FISHING);
            }
            if (getArguments().containsKey(ARG_SELECTED_FISHINGS)) {
                FishingsHolder fishingsHolder = getArguments().getParcelable(ARG_SELECTED_FISHINGS);
                if (fishingsHolder != null) {
                    selectedFishings = fishingsHolder.getFishings();
                }
            }
        }

        // onAttach runs before onCreate, so callback is already set here when the host activity
        // implements MainActivityCallback. Without it the list stays empty and onShow downloads
        // it.
        fishings = new ArrayList<>();
        if (callback != null) {
            fishings.addAll(callback.getFishings());
        }
        // Sorts ascending by getOrder(); for example, orders 3, 1, 2 become 1, 2, 3.
        // Integer.compare avoids the overflow that subtracting two ints could produce.
        Collections.sort(fishings, (o1, o2) -> {
            return Integer.compare(o1.getOrder(), o2.getOrder());
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the single choice is saved. When the fragment is recreated, onCreate reads
        // selectedFishings again from the arguments.
        outState.putParcelable(SELECTED_FISHING, selectedFishing);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Only a dialog with no cached list starts the download. A restored dialog also
        // takes back the single choice saved in onSaveInstanceState, overriding the one from the
        // arguments.
        if (fishings.size() == 0) {
            dialog.setOnShowListener(this);
        }
        if (savedInstanceState != null){
            selectedFishing = savedInstanceState.getParcelable(SELECTED_FISHING);
        }

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Re-checks the list so that a show with items already present fetches nothing.
        if (fishings.size() <= 0) {
            final Bundle bundle = new Bundle();
            // The request's only parameter is the app's language id.
            bundle.putInt("lang_id", ((PritaNexApp) getContext().getApplicationContext()).getLanguageId());
            if (loadingBard != null) {
                loadingBard.setVisibility(View.VISIBLE);
            }

            final DownloadTask task = new DownloadTask(getContext())
                    .setParameters(bundle)
                    .setCallback(new RestCallback<List<Fishing>>() {

                        @Override
                        public void onSuccess(List<Fishing> response) {
                            // Refills in place because the adapter holds this same list.
                            fishings.clear();
                            fishings.addAll(response);
                            if (selectedFishings != null) {
                                // Fishing has no equals, so the new objects are matched by id.
                                for (Fishing selected : selectedFishings) {
                                    // Walks backwards so that removing index i does not shift the
                                    // indices still to be checked. Every item with a matching id
                                    // is removed; for example, ids 4, 7, 4 with 4 selected leave
                                    // only 7.
                                    for (int i = fishings.size() - 1; i >= 0; i--) {
                                        if (fishings.get(i).getId().equals(selected.getId())) {
                                            fishings.remove(i);
                                        }
                                    }
                                }
                            }
                            // The reply can arrive before onCreateView has built the adapter, or
                            // before the progress bar is bound.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            if (loadingBard != null) {
                                loadingBard.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (loadingBard != null) {
                                loadingBard.setVisibility(View.GONE);
                            }
                        }
                    });
            task.execute(new FishingEndpoint());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fishings, container, false);

        RecyclerView mRecyclerView = view.findViewById(R.id.fishings_recycler);
        // With no item animator, full notifyDataSetChanged refreshes redraw without animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Single-choice mode hands the preselected fishing to the adapter. Multi-choice mode first
        // drops already-selected items from the available list, matching them with equals.
        if (selectedFishings == null) {
            adapter = new FishingAdapter(fishings, this, selectedFishing);
        } else {
            fishings.removeAll(selectedFishings);
            adapter = new FishingAdapter(fishings, this);
        }
        mRecyclerView.setAdapter(adapter);

        RecyclerView selectedRecycler = view.findViewById(R.id.selected_fishings_recycler);
        selectedRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        if (selectedFishings != null) {
            selectedAdapter = new SelectedFishingAdapter(selectedFishings, this);
            selectedRecycler.setAdapter(selectedAdapter);
        }

        // Binding comes after the adapters are set up, so loadingBard is only usable from here on.
        // It starts hidden until onShow begins a download.
        ButterKnife.bind(this, view);
        loadingBard.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void removeFishing(Fishing fishing, int position) {
        // position indexes selectedFishings. The fishing goes back into the available list, which
        // is re-sorted by order so the item reappears in its place.
        selectedFishings.remove(position);
        selectedAdapter.notifyDataSetChanged();

        fishings.add(fishing);
        Collections.sort(fishings, (o1, o2) -> {
            return Integer.compare(o1.getOrder(), o2.getOrder());
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectFishing(Fishing fishing) {
        selectedFishing = fishing;
    }

    @Override
    public void onMultipleSelectFishing(List<Fishing> fishings) {
        // Creates the selected list on first use, then moves the given fishings from available to
        // selected. The parameter shadows the field, hence this.fishings.
        if (selectedFishings == null) {
            selectedFishings = new ArrayList<Fishing>();
        }
        selectedFishings.addAll(fishings);
        selectedAdapter.notifyDataSetChanged();

        this.fishings.removeAll(fishings);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.fishings_save_btn)
    public void save() {
        // Both callbacks are always sent: selectedFishings may be null in single-choice mode, and
        // selectedFishing may be null in multi-choice mode. Without a listener, save only
        // dismisses.
        if (selectListener != null) {
            selectListener.onSelectFishing(selectedFishing);
            selectListener.onMultipleSelectFishing(selectedFishings);
        }
        dismiss();
    }

    @OnClick(R.id.back)
    public void back() {
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The selection listener is taken only from the parent fragment; the activity is checked
        // only for MainActivityCallback.
        if (getParentFragment() != null && getParentFragment() instanceof FishingSelectListener) {
            selectListener = (FishingSelectListener) getParentFragment();
        }
        if (context instanceof MainActivityCallback) {
            this.callback = ((MainActivityCallback) context);
        }
    }
}
