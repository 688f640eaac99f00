package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.BazzarSubCategoryAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.BazzarCategorySelectListener;
import cz.pritanex.pritanex.model.BazzarCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog list of the sub-categories of one bazaar category, where one can be ticked. Save reports
 * the ticked one, possibly null, to the parent fragment through
 * BazzarCategorySelectListener.onSelectParentBazzarSubCategory.
 */
public class BazzarSubCategoryPickerFragment extends BaseDialogFragment implements BazzarCategorySelectListener {

    private static final String ARG_PARENT_ID = "parent_category_id";
    private static final String ARG_SELECTED_ID = "selected_category_id";
    private static final String STATE_SELECTED_ID = "selected_id";

    /**
     * Null when no parent category is chosen; the list is then empty.
     */
    private Long parentCategoryId = null;
    private Long selectedId = null;
    private final List<BazzarCategory> categories = new ArrayList<>();
    private BazzarCategorySelectListener selectListener;

    public BazzarSubCategoryPickerFragment() {
    }

    /**
     * parentCategoryId picks whose sub-categories are listed; selected, when given, starts ticked.
     */
    public static BazzarSubCategoryPickerFragment newInstance(Long parentCategoryId, BazzarCategory selected) {
        BazzarSubCategoryPickerFragment fragment = new BazzarSubCategoryPickerFragment();
        Bundle args = new Bundle();
        if (parentCategoryId != null) {
            args.putLong(ARG_PARENT_ID, parentCategoryId);
        }
        if (selected != null && selected.getId() != null) {
            args.putLong(ARG_SELECTED_ID, selected.getId());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_PARENT_ID)) {
                parentCategoryId = args.getLong(ARG_PARENT_ID);
            }
            if (args.containsKey(ARG_SELECTED_ID)) {
                selectedId = args.getLong(ARG_SELECTED_ID);
            }
        }
        // A recreated dialog keeps the row ticked before the recreation.
        if (savedInstanceState != null) {
            selectedId = savedInstanceState.containsKey(STATE_SELECTED_ID)
                    ? savedInstanceState.getLong(STATE_SELECTED_ID) : null;
        }

        // The categories come from the activity, which loads them at start; the children of the
        // parent keep their server position order.
        categories.clear();
        if (callback != null && callback.getBazzarCategories() != null && parentCategoryId != null) {
            for (BazzarCategory category : callback.getBazzarCategories()) {
                if (parentCategoryId.equals(category.getParentId())) {
                    categories.add(category);
                }
            }
        }
        Collections.sort(categories, (o1, o2) -> Integer.compare(o1.getPosition(), o2.getPosition()));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedId != null) {
            outState.putLong(STATE_SELECTED_ID, selectedId);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bazzar_list_picker, container, false);

        ((TextView) view.findViewById(R.id.bazzar_picker_title)).setText(R.string.bazzar_subcategories);

        RecyclerView recycler = view.findViewById(R.id.fishings_recycler);
        recycler.setItemAnimator(null);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(new BazzarSubCategoryAdapter(categories, this, getCategoryById(selectedId)));

        view.findViewById(R.id.bazzar_picker_empty).setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.fishings_save_btn).setOnClickListener(v -> save());
        view.findViewById(R.id.back).setOnClickListener(v -> back());

        return view;
    }

    @Nullable
    private BazzarCategory getCategoryById(Long id) {
        if (id == null) {
            return null;
        }
        for (BazzarCategory category : categories) {
            if (id.equals(category.getId())) {
                return category;
            }
        }
        return null;
    }

    /**
     * The adapter reports each tap here; the choice is only passed on by save.
     */
    @Override
    public void onSelectParentBazzarSubCategory(BazzarCategory subChildCategory) {
        selectedId = subChildCategory == null ? null : subChildCategory.getId();
    }

    /**
     * Not used by the sub-category list.
     */
    @Override
    public void onSelectBazzarCategories(List<BazzarCategory> bazzarCategories) {
    }

    /**
     * Not used by the sub-category list.
     */
    @Override
    public void onSelectParentBazzarCategory(BazzarCategory parentCategory) {
    }

    public void save() {
        if (selectListener != null) {
            selectListener.onSelectParentBazzarSubCategory(getCategoryById(selectedId));
        }
        dismiss();
    }

    public void back() {
        dismiss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The choice goes only to a parent fragment that implements the listener; the host
        // activity is the source of the categories (BaseDialogFragment keeps it as callback).
        if (getParentFragment() instanceof BazzarCategorySelectListener) {
            selectListener = (BazzarCategorySelectListener) getParentFragment();
        }
    }
}
