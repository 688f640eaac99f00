/*
 * Shows a full-screen dialog where the user picks languages in one of five modes, then reports the
 * choice to a parent fragment that implements LanguagesSelectListener. The factory methods pack
 * arguments that onCreate unpacks. onCreateView wraps the shared languages list and selection in a
 * LanguageAdapter. onShow then fills that list in place, from a fixed list, from the host
 * activity's languages or from a download, and refreshes the adapter. The adapter reports picks
 * back through onSelectLanguages, and the buttons pass the selection or null to the parent before
 * dismissing.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.LanguageAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.LanguagesSelectListener;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LanguagesEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.LanguagesHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Implements LanguagesSelectListener so the adapter can report picks to this fragment, and
 * OnShowListener so loading starts only once the dialog is shown.
 */
public class LanguagesPickerFragment extends BaseDialogFragment implements LanguagesSelectListener, DialogInterface.OnShowListener{
    private static final String LANGUAGES_HOLDER = "languages_holder";
    private static final String SELECTED_HOLDER = "selected_holder";

    /**
     * Filled by ButterKnife.bind near the end of onCreateView, so it is null in any code that runs
     * before that call.
     */
    protected @BindView(R.id.languages_progress) ProgressBar loadingBar;

    /**
     * The type picks the title and button setup in onCreateView, the adapter constructor, and the
     * data source in onShow: TYPE_WEB uses a fixed list, TYPE_FILTER uses the host activity's
     * list, and every other value downloads the list.
     */
    public static final int TYPE_REGISTRATION = 1;
    public static final int TYPE_EDIT = 2;
    public static final int TYPE_WEB = 3;
    public static final int TYPE_FILTER = 4;
    public static final int TYPE_GPS_ADD = 5;

    /**
     * The selected string is read differently by mode: TYPE_WEB compares it with language codes,
     * while the download path parses it as a list of ids separated by semicolons.
     */
    public static LanguagesPickerFragment newInstance(int type, String selected) {
        LanguagesPickerFragment dialogFragment = new LanguagesPickerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putString("selected", selected);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    /**
     * disabled holds ISO codes. The download path removes languages with those codes, and
     * TYPE_GPS_ADD also passes them to the adapter.
     */
    public static LanguagesPickerFragment newInstance(int type, String selected, String[] disabled) {
        LanguagesPickerFragment dialogFragment = new LanguagesPickerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putString("selected", selected);
        arguments.putStringArray("disabled", disabled);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    /**
     * With detect set, onDismiss sends null to the listener on every dismissal.
     */
    public static LanguagesPickerFragment newInstance(int type, String selected, boolean detect) {
        LanguagesPickerFragment dialogFragment = new LanguagesPickerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putString("selected", selected);
        arguments.putBoolean("detect_back", detect);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    /**
     * The list travels as a parcelable LanguagesHolder, and onCreate copies it into selected. The
     * download path later clears selected and rebuilds it from the string argument, so this list
     * lasts only in modes that skip the download.
     */
    public static LanguagesPickerFragment newInstance(int type, List<Language> selected) {
        LanguagesPickerFragment dialogFragment = new LanguagesPickerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putParcelable("selected_lang", new LanguagesHolder(selected));
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    private MainActivityCallback callback;
    private LanguagesSelectListener selectListener;
    /**
     * After onCreate this list is only refilled with clear and addAll, never reassigned, so the
     * adapter built over it in onCreateView sees each refill.
     */
    private List<Language> languages = new ArrayList<>();
    /**
     * Reassigned in onCreate, on restore and in onSelectLanguages. save reports whatever list this
     * field holds when the button is clicked.
     */
    private List<Language> selected = new ArrayList<>();
    private String selectedStr;
    private String[] disabled;
    private LanguageAdapter adapter;
    private int type;
    private boolean detectBack = false;
    /**
     * Single choice used by TYPE_WEB and TYPE_GPS_ADD. onShow copies values into this same object
     * instead of replacing it, so the adapter holding it sees the match.
     */
    private Language selectedLang = new Language();

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke. The watcher is attached in onCreateView only after the
            // adapter exists.
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);
        // Missing keys give defaults: type 0, which matches no case in onCreateView and falls to
        // the download path in onShow; a null selected string and disabled array; and detectBack
        // false.
        if(getArguments() != null){
            type = getArguments().getInt("type");
            selectedStr = getArguments().getString("selected");
            disabled = getArguments().getStringArray("disabled");
            if(getArguments().containsKey("selected_lang")) {
                selected = ((LanguagesHolder) getArguments().getParcelable("selected_lang")).getLanguages();
            }
            detectBack = getArguments().getBoolean("detect_back", false);
        }

        // onAttach runs before onCreate, so callback is already set here. TYPE_FILTER shows only
        // these host languages, because onShow loads nothing for it.
        languages = new ArrayList<>();
        if(callback != null){
            languages.addAll(callback.getLanguages());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The list and the selection are saved. On restore onShow is not registered, so the list
        // is not downloaded again.
        outState.putParcelable(LANGUAGES_HOLDER, new LanguagesHolder(languages));
        outState.putParcelable(SELECTED_HOLDER, new LanguagesHolder(selected));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // onShow loading is registered only on a fresh creation. On restore the saved lists
        // replace the fields, and the languages list is refilled in place so it stays the object
        // the adapter will wrap.
        if(savedInstanceState == null) {
            dialog.setOnShowListener(this);
        }else{
            LanguagesHolder holder = savedInstanceState.getParcelable(SELECTED_HOLDER);
            if(holder != null){
                selected = holder.getLanguages();
            }
            LanguagesHolder languagesHolder = savedInstanceState.getParcelable(LANGUAGES_HOLDER);
            if(languagesHolder != null){
                languages.clear();
                languages.addAll(languagesHolder.getLanguages());
            }
        }

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // TYPE_WEB ignores the host and the network and always shows this fixed set of eighteen
        // languages.
        if (type == TYPE_WEB) {
            languages.clear();
            languages.add(new Language(1L, "Čeština", "cz", "cs"));
            languages.add(new Language((long) 20, "български", "bg", "bg"));
            languages.add(new Language((long) 19, "Dansk", "dk", "da"));
            languages.add(new Language((long) 5, "Deutsch", "de", "de"));
            languages.add(new Language((long) 3, "English", "gb", "en"));
            languages.add(new Language((long) 6, "Español", "es", "es"));
            languages.add(new Language((long) 7, "Français", "fr", "fr"));
            languages.add(new Language((long) 9, "Italiano", "it", "it"));
            languages.add(new Language((long) 11, "Magyar", "hu", "hu"));
            languages.add(new Language((long) 12, "Nederlands", "nl", "nl"));
            languages.add(new Language((long) 18, "Norsk", "no", "no"));
            languages.add(new Language((long) 8, "Polski", "pl", "pl"));
            languages.add(new Language((long) 13, "Português", "pt", "pt"));
            languages.add(new Language((long) 10, "Pусский", "ru", "ru"));
            languages.add(new Language((long) 16, "Românesc", "ro", "ro"));
            languages.add(new Language((long) 17, "Suomalainen", "fi", "fi"));
            languages.add(new Language((long) 14, "Svenska", "se", "sv"));
            languages.add(new Language((long) 15, "Türk", "tr", "tr"));

            // Finds the first entry whose code equals selectedStr and copies its id, ISO code and
            // name into selectedLang. For example, a string equal to the Deutsch entry's code
            // gives selectedLang id 5. If nothing matches, selectedLang keeps its earlier values.
            if (adapter != null) {
                for (Language lang: languages) {
                    if (selectedStr.equals(lang.getCode())) {
                        selectedLang.setId(lang.getId());
                        selectedLang.setIso(lang.getIso());
                        selectedLang.setName(lang.getName());
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                adapter.showStartItems();
                loadingBar.setVisibility(View.GONE);
            }
            AnalyticsUtils.logScreenView(AnalyticsUtils.getAnalytics(getContext()),"menu_settings_applanguage");
        } else if (type == TYPE_FILTER) {
            adapter.notifyDataSetChanged();
            adapter.showStartItems();
            loadingBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        } else {
            // The current app language id goes with the request. The result arrives in the
            // callback below, after onShow has returned.
            Bundle parameters = new Bundle();
            parameters.putInt("lang_id", ((PritaNexApp) getContext().getApplicationContext()).getLanguageId());
            new DownloadTask(getContext())
                    .setParameters(parameters)
                    .setCallback(new RestCallback<List<Language>>() {
                        @Override
                        public void onSuccess(List<Language> result) {
                            // The download replaces the list contents and the whole selection,
                            // including any list passed through the selected_lang argument.
                            languages.clear();
                            languages.addAll(result);
                            selected.clear();
                            List<Long> selectedIds = new ArrayList<>();
                            if (selectedStr != null) {
                                Log.d("parsing", selectedStr);
                                // Drops the first and last characters, then splits on semicolons.
                                // For example, "[3;5]" becomes "3;5", giving ids 3 and 5. An empty
                                // string stays empty, and the single empty entry fails
                                // Long.valueOf, so nothing is selected.
                                selectedStr = selectedStr.length() > 0 ? selectedStr.substring(1, selectedStr.length()-1) : "";
                                String[] selectedArray = selectedStr.split(";");
                                for (String s : selectedArray) {
                                    try {
                                        selectedIds.add(Long.valueOf(s));
                                    } catch (NumberFormatException e) {
                                        // entries that are not ids are skipped
                                    }
                                }
                            }
                            // An explicit iterator is used so that it.remove can drop entries
                            // during the loop without a ConcurrentModificationException.
                            for (Iterator<Language> it = LanguagesPickerFragment.this.languages.iterator(); it.hasNext();) {
                                Language language = it.next();
                                // The selection check runs before the disabled check, so a
                                // language that is both selected and disabled stays in selected
                                // but leaves the shown list.
                                if (selectedIds.contains(language.getId())) {
                                    selected.add(language);
                                }
                                if (disabled != null) {
                                    List<String> s = Arrays.asList(disabled);
                                    if (s.contains(language.getIso())) {
                                        it.remove();
                                    }
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                adapter.showStartItems();
                                loadingBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.GONE);
                            }
                        }
                    }).execute(new LanguagesEndpoint());
            AnalyticsUtils.logScreenView(AnalyticsUtils.getAnalytics(getContext()),"menu_settings_speak");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_languages, container, false);

        RecyclerView recycler = view.findViewById(R.id.languages_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        ViewCompat.setNestedScrollingEnabled(recycler, false);
        // TYPE_WEB and TYPE_GPS_ADD give the adapter the single selectedLang, and TYPE_GPS_ADD
        // adds the disabled codes. All other types give it the multi-selection list.
        if (type == TYPE_WEB) {
            adapter = new LanguageAdapter(getContext(), languages, this, selectedLang);
        } else if (type == TYPE_GPS_ADD) {
            adapter = new LanguageAdapter(getContext(), languages, this, selectedLang, disabled);
            Log.d("Disabled", Arrays.toString(disabled));
        } else {
            adapter = new LanguageAdapter(getContext(), languages, this, selected);
        }
        recycler.setAdapter(adapter);

        EditText searchBox = view.findViewById(R.id.languages_search_box);
        searchBox.addTextChangedListener(searchWatcher);

        TextView title = view.findViewById(R.id.languages_title_1);
        TextView text = view.findViewById(R.id.languages_title_2);
        LinearLayout box = view.findViewById(R.id.languages_search_container);
        // skip button visibility
        Button skipBtn = view.findViewById(R.id.languages_skip_btn);
        Button continueBtn = view.findViewById(R.id.languages_continue_btn);
        // Every listed mode hides the skip button. TYPE_REGISTRATION keeps the layout's own title
        // and button text, and a type outside 1 to 5 changes nothing.
        switch (type) {
            case TYPE_REGISTRATION:
                skipBtn.setVisibility(View.GONE);
                break;
            case TYPE_EDIT:
                skipBtn.setVisibility(View.GONE);
                continueBtn.setText(getString(R.string.save_choose));
                title.setText(getString(R.string.menu_edit_languages));
                break;
            case TYPE_WEB:
                skipBtn.setVisibility(View.GONE);
                continueBtn.setText(getString(R.string.save_choose));
                text.setVisibility(View.GONE);
                box.setVisibility(View.GONE);
                title.setText(getString(R.string.menu_web_languages));
                break;
            case TYPE_FILTER:
                skipBtn.setVisibility(View.GONE);
                continueBtn.setText(getString(R.string.save_choose));
                text.setVisibility(View.GONE);
                box.setVisibility(View.GONE);
                title.setText(getString(R.string.blog_filter_language));
                break;
            case TYPE_GPS_ADD:
                skipBtn.setVisibility(View.GONE);
                continueBtn.setText(getString(R.string.save_choose));
                text.setVisibility(View.GONE);
                box.setVisibility(View.GONE);
                title.setText(getString(R.string.blog_filter_language));
                break;
        }

        // Binding the ButterKnife fields and clicks happens here, after inflation. The
        // findViewById lookups above do not depend on it.
        ButterKnife.bind(this, view);

        // A restored dialog already has its data from saved state and onShow will not load
        // anything, so the spinner is hidden at once.
        if(savedInstanceState != null) {
            loadingBar.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        // This runs on every dismissal, so after save or skip the listener receives null again
        // after the earlier call.
        if(detectBack){
            selectListener.onSelectLanguages(null);
        }
    }

    @Override
    public void onSelectLanguages(List<Language> languages) {
        // Called by the adapter, so the field takes the adapter's list object.
        selected = languages;
    }

    @OnClick(R.id.languages_continue_btn)
    public void save(){
        // The listener gets the selection before dismiss, so it sees the choice before onDismiss
        // runs.
        selectListener.onSelectLanguages(selected);
        dismiss();
    }

    @OnClick(R.id.languages_skip_btn)
    public void skip(){
        // Null tells the listener that no languages were chosen.
        selectListener.onSelectLanguages(null);
        dismiss();
    }

    @OnClick(R.id.languages_back_btn)
    public void back(){
        // Reports nothing itself; only onDismiss reports, and only when detectBack is set.
        dismiss();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The listener comes only from a parent fragment that implements the interface. Without
        // one, selectListener stays null.
        if(getParentFragment() != null && getParentFragment() instanceof LanguagesSelectListener){
            selectListener = (LanguagesSelectListener) getParentFragment();
        }
        // The host activity supplies the preloaded language list that onCreate reads.
        if(context instanceof MainActivityCallback) {
            callback = (MainActivityCallback) context;
        }
    }
}
