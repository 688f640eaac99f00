/*
 * onCreate works out the ticked condition from saved state or arguments, and onCreateView builds
 * the list adapter with it. The adapter's taps then update selectedState through
 * onSelectBazzarItemState. save hands selectedState to the listener found in onAttach and
 * dismisses, while back dismisses without reporting. onSaveInstanceState writes the tick, so a
 * recreated dialog keeps it.
 */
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
import cz.pritanex.pritanex.adapter.BazzarStateAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.BazzarStateSelectListener;
import cz.pritanex.pritanex.model.BazzarState;

import java.util.Arrays;
import java.util.List;

/**
 * Dialog list of the conditions a bazaar item can be in, where one can be ticked. Save reports
 * the ticked one, or null when none is, to the parent fragment through
 * BazzarStateSelectListener.onSelectBazzarItemState.
 */
public class BazzarItemStatePickerFragment extends BaseDialogFragment implements BazzarStateSelectListener {

    private static final String ARG_STATE = "item_state";
    /**
     * Saved-state key; -1 stands for no tick.
     */
    private static final String STATE_SELECTED = "selected_state";

    /**
     * The item_state codes the API knows (the bazaar filter offers the same three), in the order
     * shown.
     */
    private static final List<Integer> STATES = Arrays.asList(BazzarState.NEW, BazzarState.USED, BazzarState.FOR_PARTS);

    /**
     * null means nothing is ticked; onCreate only sets it to null or a member of STATES.
     */
    private Integer selectedState = null;
    /**
     * Stays null when the parent fragment does not implement the interface; save then only
     * dismisses.
     */
    private BazzarStateSelectListener selectListener;

    public BazzarItemStatePickerFragment() {
    }

    /**
     * itemState starts ticked; -1 or any value not in the list means none.
     */
    public static BazzarItemStatePickerFragment newInstance(int itemState) {
        BazzarItemStatePickerFragment fragment = new BazzarItemStatePickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATE, itemState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);

        // Saved state wins over arguments, so a tick changed before a rotation survives it; with
        // neither, state stays -1.
        int state = -1;
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt(STATE_SELECTED, -1);
        } else if (getArguments() != null) {
            state = getArguments().getInt(ARG_STATE, -1);
        }
        // Values outside STATES become null: newInstance(-1) leaves nothing ticked, and a saved -1
        // maps back to null the same way.
        selectedState = STATES.contains(state) ? state : null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A Bundle int cannot hold null, so none is written as -1.
        outState.putInt(STATE_SELECTED, selectedState == null ? -1 : selectedState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Translucent status bar, so the dialog's window can draw under it.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bazzar_list_picker, container, false);

        ((TextView) view.findViewById(R.id.bazzar_picker_title)).setText(R.string.bazzar_condition);

        RecyclerView recycler = view.findViewById(R.id.fishings_recycler);
        // No item animator, so rows redraw without change animations when the tick moves.
        recycler.setItemAnimator(null);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this fragment as its listener and the current tick as its starting
        // selection.
        recycler.setAdapter(new BazzarStateAdapter(STATES, this, selectedState));

        view.findViewById(R.id.fishings_save_btn).setOnClickListener(v -> save());
        view.findViewById(R.id.back).setOnClickListener(v -> back());

        return view;
    }

    /**
     * The adapter reports each tap here; the choice is only passed on by save.
     */
    @Override
    public void onSelectBazzarItemState(Integer bazzarItemState) {
        selectedState = bazzarItemState;
    }

    /**
     * Reports even a null choice, so the parent can tell that no condition is ticked.
     */
    public void save() {
        if (selectListener != null) {
            selectListener.onSelectBazzarItemState(selectedState);
        }
        dismiss();
    }

    /**
     * Closes without calling the listener, discarding any tick made in the dialog.
     */
    public void back() {
        dismiss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Only the parent fragment is checked; a hosting activity that implements the interface is
        // not picked up.
        if (getParentFragment() instanceof BazzarStateSelectListener) {
            selectListener = (BazzarStateSelectListener) getParentFragment();
        }
    }
}
