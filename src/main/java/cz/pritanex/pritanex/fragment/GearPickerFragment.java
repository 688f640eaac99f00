/*
 * Dialog for editing a list of up to three gear names, which hands the non-blank ones back to a
 * parent fragment. The gears list is the shared state: onCreate fills it from the arguments and
 * bind mirrors it into three input rows. The text watchers update it as the user types, add grows
 * it, the clear buttons shrink it, and save reads it. The view fields exist only after
 * onCreateView binds them, so bind and the listeners run from onViewCreated onward. Both the save
 * button and back end in save, which reports and dismisses.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.MainActivityCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GearPickerFragment extends BaseDialogFragment {

    /**
     * Working copy of the entries; index i is shown in row i+1. The add button only grows it while
     * it has fewer than three entries, and it may hold empty strings for rows not yet typed into.
     */
    List<String> gears = new ArrayList<>();

    /**
     * Copies the list element by element into a String array under the key "gears". A null list
     * throws NullPointerException at gears.size(). An empty list yields an empty array and a
     * dialog with no rows shown.
     */
    public static GearPickerFragment newInstance(List<String> gears) {

        GearPickerFragment fragment = new GearPickerFragment();

        Bundle args = new Bundle();

        String[] strings = new String[gears.size()];

        for (int i = 0; i < gears.size(); i++) {
            strings[i] = gears.get(i);
        }

        args.putStringArray("gears", strings);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);

        // A missing bundle, a missing key or a null array each leave gears empty.
        if (getArguments() != null) {
            if (getArguments().containsKey("gears")) {
                String[] s = getArguments().getStringArray("gears");
                if (s != null) {
                    gears.addAll(Arrays.asList(s));
                }

            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The window is checked for null before the translucent status bar flag is added to it.
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_gear_picker, container, false);
        // ButterKnife.bind fills the @BindView fields and hooks save and back to their buttons.
        // Without it, every field stays null and onViewCreated would throw.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // bind runs here before the text watchers are attached, so this first fill of the inputs
        // does not pass through afterTextChanged. Each later bind's setText does fire the
        // watchers, which store the same text back into gears and refresh the row background.
        bind();

        // Each clear button removes its entry only when that entry is the last one: clear1 acts
        // with exactly one entry, clear2 with two, clear3 with three, so the list never gets a
        // gap. With three entries, for example, clear1 does nothing except re-run bind.
        clear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gears.size() == 1) {
                    gears.remove(0);
                }
                bind();
            }
        });


        clear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gears.size() == 2) {
                    gears.remove(1);
                }
                bind();
            }
        });

        clear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gears.size() == 3) {
                    gears.remove(2);
                }
                bind();
            }
        });

        // While fewer than three entries exist, a tap appends an empty entry, then focuses the row
        // holding the last entry and asks for the soft keyboard. Example: with two entries, a tap
        // makes three, bind shows row 3, and input3 gets focus. If three already exist, the button
        // is hidden and input3 is focused again.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gears.size() < 3) {
                    gears.add("");
                    bind();
                } else {
                    add.setVisibility(View.GONE);
                }

                if (gears.size() == 1) {
                    input1.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input1, InputMethodManager.SHOW_IMPLICIT);

                } else if (gears.size() == 2) {
                    input2.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input2, InputMethodManager.SHOW_IMPLICIT);
                } else if (gears.size() == 3) {
                    input3.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input3, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });


        // The watchers restyle each field as empty or filled by its trimmed text, but store the
        // untrimmed text. Whitespace-only text therefore looks empty yet stays in gears until save
        // filters it out.
        input1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.toString().trim().isEmpty()) {
                    input1.setBackgroundResource(R.drawable.add_bazzar_input);
                } else {
                    input1.setBackgroundResource(R.drawable.add_bazzar_input_active);
                }

                // The index check skips the write when this row's entry was removed, so typing
                // into a hidden row never recreates an entry; set never grows the list.
                if (gears.size() > 0) {
                    gears.set(0, editable.toString());
                }
            }
        });

        input2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.toString().trim().isEmpty()) {
                    input2.setBackgroundResource(R.drawable.add_bazzar_input);
                } else {
                    input2.setBackgroundResource(R.drawable.add_bazzar_input_active);
                }


                // Same rule as for input1, for index 1.
                if (gears.size() > 1) {
                    gears.set(1, editable.toString());
                }


            }
        });

        input3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.toString().trim().isEmpty()) {
                    input3.setBackgroundResource(R.drawable.add_bazzar_input);
                } else {
                    input3.setBackgroundResource(R.drawable.add_bazzar_input_active);
                }

                // Same rule as for input1, for index 2.
                if (gears.size() > 2) {
                    gears.set(2, editable.toString());
                }
            }
        });


    }

    /**
     * Shows row n and copies entry n-1 into it when the list has at least n entries, and hides it
     * otherwise. It shows add only while fewer than three entries exist. Hidden rows keep their
     * old text; the next add appends an empty entry, and this method then overwrites the field
     * with it.
     */
    private void bind() {

        if (gears.size() > 0) {
            input1.setText(gears.get(0));
            cont1.setVisibility(View.VISIBLE);
        } else {
            cont1.setVisibility(View.GONE);
        }

        if (gears.size() > 1) {
            input2.setText(gears.get(1));
            cont2.setVisibility(View.VISIBLE);
        } else {
            cont2.setVisibility(View.GONE);
        }

        if (gears.size() > 2) {
            input3.setText(gears.get(2));
            cont3.setVisibility(View.VISIBLE);
        } else {
            cont3.setVisibility(View.GONE);
        }

        if (gears.size() > 2) {
            add.setVisibility(View.GONE);
        } else {
            add.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Reports only entries whose trimmed text is non-empty and keeps their original spacing. For
     * example, ["Tripod", "  ", " Lens "] is reported as ["Tripod", " Lens "]. Without a listener
     * nothing is reported, but the dialog is dismissed either way.
     */
    @OnClick(R.id.friends_save_btn)
    public void save() {
        if (selectListener != null) {

            List<String> clean = new ArrayList<>();

            for (int i = 0; i < gears.size(); i++) {
                if (!gears.get(i).trim().isEmpty()) {
                    clean.add(gears.get(i));
                }
            }

            selectListener.onSelectGear(clean);
        }

        dismiss();
    }


    /**
     * Back acts as confirm: leaving through it reports the current entries exactly as the save
     * button does.
     */
    @OnClick(R.id.back)
    public void back() {
        save();
    }


    /**
     * These fields are filled by ButterKnife.bind in onCreateView and are null before it.
     */
    @BindView(R.id.cont_1)
    protected ConstraintLayout cont1;
    @BindView(R.id.cont_2)
    protected ConstraintLayout cont2;
    @BindView(R.id.cont_3)
    protected ConstraintLayout cont3;
    @BindView(R.id.input_1)
    protected EditText input1;
    @BindView(R.id.input_2)
    protected EditText input2;
    @BindView(R.id.input_3)
    protected EditText input3;
    @BindView(R.id.clear_1)
    protected ImageButton clear1;
    @BindView(R.id.clear_2)
    protected ImageButton clear2;
    @BindView(R.id.clear_3)
    protected ImageButton clear3;
    @BindView(R.id.add)
    protected ImageButton add;

    /**
     * Set in onAttach only when the parent fragment implements GearPickerCallback. Otherwise it
     * stays null, and save reports nothing.
     */
    private GearPickerCallback selectListener;


    /**
     * Taken from the host context when it implements MainActivityCallback; left null otherwise.
     */
    private MainActivityCallback callback;


    /**
     * Receives the filtered list from save, which may be empty. The interface is package-private,
     * so implementers must live in this package.
     */
    interface GearPickerCallback {
        void onSelectGear(List<String> gears);
    }

    /**
     * onAttach runs before onCreate and onCreateView, so the listener is resolved before any click
     * can arrive.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() != null && getParentFragment() instanceof GearPickerCallback) {
            selectListener = (GearPickerCallback) getParentFragment();
        }

        if (context instanceof MainActivityCallback) {
            callback = (MainActivityCallback) context;
        }
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }
}
