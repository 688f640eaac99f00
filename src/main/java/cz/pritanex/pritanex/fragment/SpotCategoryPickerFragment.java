/*
 * Full-screen dialog in which the user picks one spot category from a four-column grid and
 * confirms it. The category list comes from the host activity through MainActivityCallback. The
 * result goes to the parent fragment through SpotCategorySelectListener. Both are captured in
 * onAttach, which runs before onCreate uses them. The adapter reports each pick to
 * onCategoriesChange, which keeps categoryId, selectedCategory and the save button in step. save
 * either reports at once with depth 0 or, for category id 12, first opens a DepthDialog whose
 * answer arrives in onInputDepth.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.SpotsCategoriesSingleAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.dialog.DepthDialog;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.listener.SpotCategorySelectListener;
import cz.pritanex.pritanex.model.SpotCategory;
import cz.pritanex.pritanex.util.NpaGridLayoutManager;

public class SpotCategoryPickerFragment extends BaseDialogFragment implements SpotsCategoriesSingleAdapter.CategoriesSingleCallback, DepthDialog.DepthListener {

    /**
     * Source of the category list; null when the context does not implement MainActivityCallback.
     */
    private MainActivityCallback callback;

    /**
     * Id of the preselected or picked category; null until an id comes from the arguments or the
     * adapter.
     */
    private Long categoryId = null;
    /**
     * Receiver of the result; set only when the parent fragment implements
     * SpotCategorySelectListener, otherwise results are dropped.
     */
    private SpotCategorySelectListener selectListener;
    private SpotCategory selectedCategory;

    private SpotsCategoriesSingleAdapter adapter;

    @BindView(R.id.spot_category_recycler)
    protected RecyclerView recycler;
    @BindView(R.id.spot_category_save)
    protected Button save;

    public SpotCategoryPickerFragment() {
        // Required empty public constructor
    }

    public static SpotCategoryPickerFragment newInstance(Long categoryId) {
        SpotCategoryPickerFragment fragment = new SpotCategoryPickerFragment();
        Bundle args = new Bundle();
        // A null id puts nothing in the arguments, so onCreate reads the -1 default and leaves the
        // dialog without a preselection.
        if (categoryId != null){
            args.putLong("category_id", categoryId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);
        if (getArguments() != null){
            // -1 is the marker for no id in the arguments.
            long id = getArguments().getLong("category_id", -1);
            if (id != -1){
                categoryId = id;
                // Without the activity callback the id is kept but no SpotCategory is looked up,
                // so save starts disabled.
                if (callback == null){
                    return;
                }
                // Linear search for the category whose id matches; with no match, selectedCategory
                // stays null and save stays disabled.
                for (SpotCategory category : callback.getSpotCategories()) {
                    if (category.getId().equals(categoryId)){
                        selectedCategory = category;
                        return;
                    }
                }
            }
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_spot_category, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter gets the preselected id so it can mark that category; the grid manager with
        // span count 4 is given to both the RecyclerView and the adapter.
        adapter = new SpotsCategoriesSingleAdapter(callback.getSpotCategories(), categoryId, this);
        NpaGridLayoutManager manager = new NpaGridLayoutManager(getContext(), 4);
        recycler.setLayoutManager(manager);
        adapter.setLayoutManager(manager, 4);
        recycler.setAdapter(adapter);
        // Save is usable only once a category object is known, either preselected in onCreate or
        // picked later.
        save.setEnabled(selectedCategory != null);
    }

    @Override
    public void onCategoriesChange(SpotCategory selected) {
        selectedCategory = selected;
        categoryId = selected.getId();
        save.setEnabled(selectedCategory != null);
    }

    @OnClick(R.id.spot_category_save)
    public void save(){
        // For category id 12 the dialog stays open and asks for a depth; the result is sent later
        // from onInputDepth instead of here.
        if (categoryId == 12){
            DepthDialog.newInstance().show(getChildFragmentManager(), DepthDialog.class.getSimpleName());
            return;
        }
        if (selectListener != null) {
            // Every other category is reported with a depth of 0.
            selectListener.onSelectSpotCategory(selectedCategory, 0);
        }
        dismiss();
    }

    @OnClick(R.id.spot_category_back)
    public void back(){
        dismiss();
    }

    @Override
    public void onInputDepth(int depth) {
        // Called by the child DepthDialog; this dialog closes even when there is no listener or
        // category to report to.
        if (selectListener != null && selectedCategory != null) {
            selectListener.onSelectSpotCategory(selectedCategory, depth);
        }
        dismiss();
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment, not the activity, can receive results; instanceof already
        // rules out null.
        if (getParentFragment() != null && getParentFragment() instanceof SpotCategorySelectListener) {
            selectListener = (SpotCategorySelectListener) getParentFragment();
        }
        if (context instanceof MainActivityCallback) {
            callback = (MainActivityCallback) context;
        }
    }
}
