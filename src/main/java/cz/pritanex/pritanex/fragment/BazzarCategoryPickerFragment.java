/*
 * Full-screen dialog that lets the user pick one top-level bazaar category from a grid of radio
 * tiles. Categories come from the MainActivityCallback captured in onAttach, and one tile is built
 * per category whose parent id is 0. Arguments can preselect a category by id and set a filter
 * flag that is passed to every tile. A shared listener keeps at most one tile checked and tracks
 * the matching category. Save hands that category, possibly null, to the parent fragment if it
 * implements BazzarCategorySelectListener, then dismisses.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.gridlayout.widget.GridLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.BazzarCategorySelectListener;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.BazzarCategory;
import cz.pritanex.pritanex.view.BazzarCategoryRadio;

import java.util.ArrayList;
import java.util.List;

public class BazzarCategoryPickerFragment extends BaseDialogFragment {

    @BindView(R.id.add_bazzar_category_grid)
    protected GridLayout gridLayout;

    private MainActivityCallback callback;
    /**
     * Holds the tiles in the order they are added to the grid; the check listener walks this list
     * to uncheck the others.
     */
    private final List<BazzarCategoryRadio> categories = new ArrayList<>();
    private BazzarCategorySelectListener selectListener;
    /**
     * Null means nothing is chosen; save passes it on as is.
     */
    private BazzarCategory selectedCategory;
    /**
     * Id to preselect, or null when the arguments carry none.
     */
    private Long categoryId = null;

    @BindView(R.id.fishings_progress)
    protected ProgressBar loadingBard;

    private boolean filter;

    /**
     * Resets the selection, then gives the tapped tile the new state and unchecks every other
     * tile. With tiles A, B, C and A checked, checking B leaves A off, B on and selectedCategory
     * set to B's category; unchecking B leaves all off and selectedCategory null. Tiles are
     * matched by identity, not by category id.
     */
    private final BazzarCategoryRadio.CheckedChangeListener listener =
        (mCategory, mChecked) -> {
            selectedCategory = null;
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i) == mCategory) {
                    categories.get(i).setChecked(mChecked);
                    if (mChecked) {
                        selectedCategory = getCategoryById(categories.get(i).getCategoryId());
                    }
                } else {
                    categories.get(i).setChecked(false);
                }
            }
        };

    public BazzarCategoryPickerFragment() {}

    /**
     * Use this factory method to create a new instance of
     * BazzarCategoryPickerFragment.
     */
    public static BazzarCategoryPickerFragment newInstance(
        Long categoryId, boolean filter) {

        BazzarCategoryPickerFragment fragment = new BazzarCategoryPickerFragment();
        Bundle bundle = new Bundle();
        // A null id is left out of the bundle, and onCreate reads a missing key as -1, so an id of
        // -1 is also treated as no preselection.
        if (categoryId != null) {
            bundle.putLong("category_id", categoryId);
        }
        bundle.putBoolean("filter", filter);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL with a Holo no-action-bar theme makes the dialog fill the screen without a
        // title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);

        if (getArguments() != null) {
            long id = getArguments().getLong("category_id", -1);
            if (id != -1) {
                categoryId = id;
            }
            filter = getArguments().getBoolean("filter");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Lets the dialog content draw under the status bar.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        return dialog;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.dialog_bazzar_category, container, false);
        ButterKnife.bind(this, view);
        // The progress bar stays hidden because the categories are already available from the
        // callback.
        loadingBard.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addCategories();
    }

    private void addCategories() {

        // Converts 10dp to pixels for the tile margins; on a screen with density 2.0 this gives 20
        // pixels.
        int p = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10,
            getContext().getResources().getDisplayMetrics());

        // The host activity must implement MainActivityCallback, or callback is null here and this
        // call fails.
        List<BazzarCategory> mCategories = callback.getBazzarCategories();
        // Both the tile list and the grid are emptied first, so building again on a recreated view
        // does not add duplicate tiles.
        categories.clear();
        gridLayout.removeAllViews();
        for (int i = 0; i < mCategories.size(); i++) {

            // only parent
            if (mCategories.get(i).getParentId() != 0) {
                continue;
            }

            BazzarCategory mCategory = mCategories.get(i);

            BazzarCategoryRadio radio = new BazzarCategoryRadio(getContext(), filter);
            radio.setCategoryId(mCategory.getId());
            radio.setTitle(mCategory.getName());
            radio.setCount(mCategory.getCount());

            // The drawable names are built from the category id, for id 5 "ic_bazzar_5_blue" and
            // "ic_bazzar_5_white"; getIdentifier returns 0 when no such drawable exists.
            int imageResource = getActivity().getResources().getIdentifier(
                "ic_bazzar_" + mCategory.getId() + "_blue",
                "drawable",
                getActivity().getPackageName());
            radio.setImageResource(imageResource);
            radio.setSelectedImageResource(getActivity().getResources().getIdentifier(
                "ic_bazzar_" + mCategory.getId() + "_white",
                "drawable",
                getActivity().getPackageName()));
            // Weight 1 on both axes with width 0 lets the columns share the grid's width equally,
            // and FILL_HORIZONTAL stretches each tile across its column.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.setMargins(p, p, p, p);
            params.width = 0;
            params.setGravity(Gravity.FILL_HORIZONTAL);
            radio.setLayoutParams(params);
            categories.add(radio);
            radio.setCheckedChangeListener(listener);

            // item checked
            if (categoryId != null && categoryId.equals(mCategory.getId())) {
                radio.setChecked(true, true);
            }

            gridLayout.addView(radio);
        }
    }

    /**
     * Linear search over all categories, returning null when none has the id; getId() must be
     * non-null for every entry.
     */
    private BazzarCategory getCategoryById(Long mId) {
        List<BazzarCategory> mCategories = callback.getBazzarCategories();
        for (int i = 0; i < mCategories.size(); i++) {
            if (mCategories.get(i).getId().equals(mId)) {
                return mCategories.get(i);
            }
        }

        return null;
    }

    @OnClick(R.id.fishings_save_btn)
    public void save() {
        // Without a parent fragment listener the choice is dropped and the dialog just closes.
        if (selectListener != null) {
            selectListener.onSelectParentBazzarCategory(selectedCategory);
        }
        dismiss();
    }

    @OnClick(R.id.add_go_back)
    public void back() {
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is taken only from the parent fragment, never from the activity, so the
        // picker must be shown as a child fragment to report a result.
        if (getParentFragment() != null &&
            getParentFragment() instanceof BazzarCategorySelectListener) {
            selectListener = (BazzarCategorySelectListener) getParentFragment();
        }

        if (context instanceof MainActivityCallback) {
            this.callback = (MainActivityCallback) context;
        }
    }
}
