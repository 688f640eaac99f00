/*
 * Shows a full-screen dialog for choosing categories in one of two modes. In single mode it starts
 * from one current category. In multi mode it starts from a list that is already chosen. Which
 * mode runs depends on which newInstance variant put its argument into the Bundle. onCreate reads
 * that argument, onCreateView builds one or two lists from it, and adapter callbacks move items
 * between the available list and the chosen list. Save hands the result to the parent fragment
 * when that fragment implements CategorySelectListener, then closes the dialog.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.CategoryAdapter;
import cz.pritanex.pritanex.adapter.SelectedCategoryAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.CategorySelectListener;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.Category;
import cz.pritanex.pritanex.util.CategoriesHolder;

import java.util.ArrayList;
import java.util.List;

public class CategoryPickerFragment extends BaseDialogFragment implements CategorySelectListener, SelectedCategoryAdapter.RemoveCategoryListener, DialogInterface.OnShowListener {

    /**
     * ARG_CATEGORY marks single mode and ARG_SELECTED_CATEGORIES marks multi mode;
     * SELECTED_CATEGORY is used only for saved instance state.
     */
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_SELECTED_CATEGORIES = "selected_categories";
    private static final String SELECTED_CATEGORY = "selected_category";

    @BindView(R.id.fishings_progress)
    protected ProgressBar loadingBard;

    /**
     * Current single choice; the adapter updates it through onSelectCategory, and it survives
     * recreation through saved state.
     */
    private Category selectedCategory;
    /**
     * Chosen items in multi mode, shared by reference with selectedAdapter so changes show after a
     * notify; stays null in single mode unless onMultipleSelectCategories creates it.
     */
    private List<Category> selectedCategories;
    private CategorySelectListener selectListener;

    private CategoryAdapter adapter;
    private SelectedCategoryAdapter selectedAdapter;

    private MainActivityCallback callback;
    /**
     * Categories still open to picking and the list behind adapter; in multi mode it leaves out
     * whatever is in selectedCategories.
     */
    private List<Category> categories = new ArrayList<>();

    public CategoryPickerFragment()  {

    }

    public static CategoryPickerFragment newInstance(Category selectedCategory) {
        CategoryPickerFragment frg = new CategoryPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CATEGORY, selectedCategory);
        frg.setArguments(args);
        return frg;
    }

    /**
     * The list is wrapped in CategoriesHolder because the Bundle stores it through putParcelable.
     */
    public static CategoryPickerFragment newInstance(List<Category> fishingList) {
        CategoryPickerFragment frg = new CategoryPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SELECTED_CATEGORIES, new CategoriesHolder(fishingList));
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);

        // The two keys are checked independently; with neither present the dialog runs in single
        // mode with no preselected category.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_CATEGORY)) {
                selectedCategory = getArguments().getParcelable(ARG_CATEGORY);
            }
            if (getArguments().containsKey(ARG_SELECTED_CATEGORIES)) {
                CategoriesHolder fishings = getArguments().getParcelable(ARG_SELECTED_CATEGORIES);
                if (fishings != null) {
                    selectedCategories = fishings.getCategories();
                }
            }
        }

        categories = new ArrayList<>();

        categories.addAll(Category.getAll());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SELECTED_CATEGORY, selectedCategory);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The show listener is only a retry: it is attached for a fresh dialog when
        // Category.getAll() gave nothing in onCreate, so onShow can load the list once the dialog
        // appears.
        if (savedInstanceState == null && categories.size() == 0) {
            dialog.setOnShowListener(this);
        } else if (savedInstanceState != null) {
            selectedCategory = savedInstanceState.getParcelable(SELECTED_CATEGORY);
        }
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Reloads only while the list is still empty, so a filled list is never duplicated.
        if (categories.size() <= 0) {
            categories.addAll(Category.getAll());
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_category,container, false);

        RecyclerView fishingRecycler = view.findViewById(R.id.fishings_recycler);
        fishingRecycler.setItemAnimator(null);
        fishingRecycler .setLayoutManager(new LinearLayoutManager(getContext()));
        // Single mode passes the current choice to the adapter. Multi mode first removes chosen
        // entries (matched with equals) from the available list, so each category shows in one
        // list only.
        if (selectedCategories == null) {
            adapter = new CategoryAdapter(categories, this, selectedCategory);
        } else {
            categories.removeAll(selectedCategories);
            adapter = new CategoryAdapter(categories, this);
        }
        fishingRecycler.setAdapter(adapter);

        RecyclerView selectedFishingRecycler = view.findViewById(R.id.selected_fishings_recycler);
        selectedFishingRecycler .setLayoutManager(new LinearLayoutManager(getContext()));
        // The chosen list gets an adapter only in multi mode; in single mode its RecyclerView
        // stays without one.
        if (selectedCategories != null) {
            selectedAdapter = new SelectedCategoryAdapter(selectedCategories, this);
            selectedFishingRecycler.setAdapter(selectedAdapter);
        }

        // Binding has to come before loadingBard is used below; it also connects the save and back
        // buttons to save() and back().
        ButterKnife.bind(this, view);

        loadingBard.setVisibility(View.GONE);

        return view;
    }

    /**
     * Called from the chosen list. It drops the entry at position from selectedCategories and
     * returns the category to the available list, the reverse of onMultipleSelectCategories;
     * position must be its index in selectedCategories.
     */
    @Override
    public void removeFishing(Category category, int position) {
        selectedCategories.remove(position);
        selectedAdapter.notifyDataSetChanged();

        categories.add(category);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectCategory(Category category) {
        selectedCategory = category;
    }

    /**
     * Moves the picked categories from the available list to the chosen list; the parameter hides
     * the field, hence this.categories below. E.g. picking [A] with available [A, B] and chosen []
     * leaves available [B] and chosen [A].
     */
    @Override
    public void onMultipleSelectCategories(List<Category> categories) {
        if (selectedCategories == null) {
            selectedCategories = new ArrayList<>();
        }
        selectedCategories.addAll(categories);

        selectedAdapter.notifyDataSetChanged();

        this.categories.removeAll(categories);
        adapter.notifyDataSetChanged();
    }

    /**
     * Both results are reported in either mode, so the receiver gets null for any value that was
     * never set, such as selectedCategories in single mode; with no listener the dialog just
     * closes.
     */
    @OnClick(R.id.fishings_save_btn)
    public void save() {
        if (selectListener != null) {
            selectListener.onSelectCategory(selectedCategory);
            selectListener.onMultipleSelectCategories(selectedCategories);
        }
        dismiss();
    }

    @OnClick(R.id.fishings_back)
    public void back() {
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The select listener comes only from a parent fragment; the host activity is kept
        // separately as callback.
        if (getParentFragment() != null && getParentFragment() instanceof CategorySelectListener) {
            selectListener =(CategorySelectListener)getParentFragment();
        }

        if (context instanceof MainActivityCallback) {
            callback = (MainActivityCallback) context;
        }
    }
}
