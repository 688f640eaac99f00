/*
 * Welcome screen shown before sign-in, with a flag-based language picker, a tutorial video button,
 * and buttons leading to login and registration. The current language, read from the callback, is
 * shown in two flag-and-name pairs. Tapping either pair opens a list of the other flags over an
 * overlay. Choosing a flag closes the list, marks the new language at once, and asks the callback
 * to change the language a moment later. When built with the after-registration flag, a dialog is
 * shown once over the screen.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.dialog.AfterRegistrationDialog;
import cz.pritanex.pritanex.dialog.YtVideoDialog;
import cz.pritanex.pritanex.util.AnalyticsUtils;

public class PreLoginFragment extends LoginBaseFragment {

    /**
     * Outer flag container. It is shown at once when the list opens and hidden 400 ms after it
     * closes.
     */
    @BindView(R.id.login_flags_container)
    protected LinearLayout flagsContainer;

    /**
     * List of selectable flags. Its visibility decides whether a tap on the selected flag opens or
     * closes it.
     */
    @BindView(R.id.login_flags_other)
    protected LinearLayout otherFlagsContainer;

    /**
     * markSelected sets this and selectedFlagIn, and the two name views, together, so both pairs
     * show the same language.
     */
    @BindView(R.id.login_selected)
    protected ImageView selectedFlag;

    @BindView(R.id.login_selected_name)
    protected TextView selectedName;

    @BindView(R.id.login_selected_in)
    protected ImageView selectedFlagIn;

    @BindView(R.id.login_selected_name_in)
    protected TextView selectedNameIn;

    /**
     * Overlay behind the open list; tapping it closes the list.
     */
    @BindView(R.id.login_overlay)
    protected View dialogOverly;
    /**
     * Taken from arguments only on a fresh start, and cleared when the dialog is shown.
     */
    private boolean afterRegistration = false;
    /**
     * Main-thread handler for the delayed hide of flagsContainer. Its callbacks are cleared when
     * the list reopens and in onDestroyView.
     */
    private final Handler flagsHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps the tapped flag's view id to a language code. An id not listed keeps the default "en".
     */
    private final View.OnClickListener flagClickListener = (view) -> {
        String lang = "en";
        switch (view.getId()) {
            case R.id.login_flag_cs:
                lang = "cs";
                break;
            case R.id.login_flag_en:
                lang = "en";
                break;
            case R.id.login_flag_de:
                lang = "de";
                break;
            case R.id.login_flag_es:
                lang = "es";
                break;
            case R.id.login_flag_fr:
                lang = "fr";
                break;
            case R.id.login_flag_pl:
                lang = "pl";
                break;
            case R.id.login_flag_it:
                lang = "it";
                break;
            case R.id.login_flag_ru:
                lang = "ru";
                break;
            case R.id.login_flag_hu:
                lang = "hu";
                break;
            case R.id.login_flag_nl:
                lang = "nl";
                break;
            case R.id.login_flag_pt:
                lang = "pt";
                break;
            case R.id.login_flag_sv:
                lang = "sv";
                break;
            case R.id.login_flag_tr:
                lang = "tr";
                break;
            case R.id.login_flag_ro:
                lang = "ro";
                break;
            case R.id.login_flag_fi:
                lang = "fi";
                break;
            case R.id.login_flag_no:
                lang = "no";
                break;
            case R.id.login_flag_da:
                lang = "da";
                break;
            case R.id.login_flag_bg:
                lang = "bg";
                break;
        }
        // Closes the list and updates the selected views right away. changeLanguage is called 300
        // ms later, after the closing transition has started.
        showFlags(false);
        markSelected(lang);
        final String newLang = lang;
        // This handler is separate from flagsHandler, so the pending language change is not
        // removed by showFlags or onDestroyView.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCallback().changeLanguage(newLang);
            }
        }, 300);
    };

    /**
     * Logs a video_tutorial analytics event with the fixed video id, then shows that same id in a
     * video dialog.
     */
    private final View.OnClickListener tutorialClickListener = (view) -> {
        String videoId = "eOwuzicFSbs";
        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);

        PritaNexApp pritaNexApp = (PritaNexApp) getContext().getApplicationContext();
        pritaNexApp.getFirebaseAnalytics().logEvent("video_tutorial", bundle);

        YtVideoDialog.newInstance(videoId).show(getFragmentManager(), YtVideoDialog.class.getSimpleName());
    };

    public static PreLoginFragment newInstance() {
        return new PreLoginFragment();
    }

    /**
     * The flag travels in the arguments, and onCreate reads it only on a fresh start.
     */
    public static PreLoginFragment newInstance(boolean afterRegistration) {
        PreLoginFragment fragment = new PreLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("after_registration", afterRegistration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as false.
        if (savedInstanceState == null && getArguments() != null) {
            this.afterRegistration = getArguments().getBoolean("after_registration", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on each resume, so returning to this screen counts as another view of it.
        AnalyticsUtils.logScreenView(getCallback().getFirebaseAnalytics(), "welcome_page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pre_login, container, false);
        // All 18 flag views share one listener, which tells them apart by view id; a new flag
        // needs an entry here, in both switches and in markSelected.
        view.findViewById(R.id.login_flag_cs).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_en).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_de).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_es).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_fr).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_pl).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_it).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_ru).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_hu).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_nl).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_pt).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_sv).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_tr).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_ro).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_fi).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_no).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_da).setOnClickListener(flagClickListener);
        view.findViewById(R.id.login_flag_bg).setOnClickListener(flagClickListener);

        view.findViewById(R.id.login_tutorial).setOnClickListener(tutorialClickListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reflects the callback's current language in the selected views each time the view is
        // built.
        markSelected(getCallback().getLanguage());
        // Cleared before showing, so the dialog appears once per instance even if the view is
        // recreated. A recreated instance skips the argument, since the shown dialog is restored.
        if (afterRegistration) {
            this.afterRegistration = false;
            AfterRegistrationDialog.newInstance().show(getChildFragmentManager(), AfterRegistrationDialog.class.getSimpleName());
        }
    }

    @OnClick({R.id.login_selected, R.id.login_selected_in})
    protected void selectedFlagClick() {
        // Hides the current language's flag before toggling, so the open list offers only the
        // other languages. Example: with "de" current, the login_flag_de child is gone and the
        // rest are shown.
        hideCurrent();
        // Opens the list when it is not visible and closes it otherwise.
        showFlags(otherFlagsContainer.getVisibility() != View.VISIBLE);
    }

    private void markSelected(String lang) {
        // Each case sets the image and name of both selected views. A code not listed leaves them
        // as they were.
        switch (lang) {
            case "cs":
                selectedFlag.setImageResource(R.drawable.flag_cz);
                selectedFlagIn.setImageResource(R.drawable.flag_cz);
                selectedName.setText("Čeština");
                selectedNameIn.setText("Čeština");
                break;
            case "en":
                selectedFlag.setImageResource(R.drawable.flag_gb);
                selectedFlagIn.setImageResource(R.drawable.flag_gb);
                selectedName.setText("English");
                selectedNameIn.setText("English");
                break;
            case "de":
                selectedFlag.setImageResource(R.drawable.flag_de);
                selectedFlagIn.setImageResource(R.drawable.flag_de);
                selectedName.setText("Deutsch");
                selectedNameIn.setText("Deutsch");
                break;
            case "es":
                selectedFlag.setImageResource(R.drawable.flag_es);
                selectedFlagIn.setImageResource(R.drawable.flag_es);
                selectedName.setText("Español");
                selectedNameIn.setText("Español");
                break;
            case "fr":
                selectedFlag.setImageResource(R.drawable.flag_fr);
                selectedFlagIn.setImageResource(R.drawable.flag_fr);
                selectedName.setText("Français");
                selectedNameIn.setText("Français");
                break;
            case "pl":
                selectedFlag.setImageResource(R.drawable.flag_pl);
                selectedFlagIn.setImageResource(R.drawable.flag_pl);
                selectedName.setText("Polski");
                selectedNameIn.setText("Polski");
                break;
            case "it":
                selectedFlag.setImageResource(R.drawable.flag_it);
                selectedFlagIn.setImageResource(R.drawable.flag_it);
                selectedName.setText("Italiano");
                selectedNameIn.setText("Italiano");
                break;
            case "ru":
                selectedFlag.setImageResource(R.drawable.flag_ru);
                selectedFlagIn.setImageResource(R.drawable.flag_ru);
                selectedName.setText("P\u0443\u0441\u0441\u043a\u0438\u0439");
                selectedNameIn.setText("P\u0443\u0441\u0441\u043a\u0438\u0439");
                break;
            case "hu":
                selectedFlag.setImageResource(R.drawable.flag_hu);
                selectedFlagIn.setImageResource(R.drawable.flag_hu);
                selectedName.setText("Magyar");
                selectedNameIn.setText("Magyar");
                break;
            case "nl":
                selectedFlag.setImageResource(R.drawable.flag_nl);
                selectedFlagIn.setImageResource(R.drawable.flag_nl);
                selectedName.setText("Nederlands");
                selectedNameIn.setText("Nederlands");
                break;
            case "pt":
                selectedFlag.setImageResource(R.drawable.flag_pt);
                selectedFlagIn.setImageResource(R.drawable.flag_pt);
                selectedName.setText("Português");
                selectedNameIn.setText("Português");
                break;
            case "sv":
                selectedFlag.setImageResource(R.drawable.flag_sv);
                selectedFlagIn.setImageResource(R.drawable.flag_sv);
                selectedName.setText("Svenska");
                selectedNameIn.setText("Svenska");
                break;
            case "tr":
                selectedFlag.setImageResource(R.drawable.flag_tr);
                selectedFlagIn.setImageResource(R.drawable.flag_tr);
                selectedName.setText("Türk");
                selectedNameIn.setText("Türk");
                break;
            case "ro":
                selectedFlag.setImageResource(R.drawable.flag_ro);
                selectedFlagIn.setImageResource(R.drawable.flag_ro);
                selectedName.setText("Românesc");
                selectedNameIn.setText("Românesc");
                break;
            case "fi":
                selectedFlag.setImageResource(R.drawable.flag_fi);
                selectedFlagIn.setImageResource(R.drawable.flag_fi);
                selectedName.setText("Suomalainen");
                selectedNameIn.setText("Suomalainen");
                break;
            case "no":
                selectedFlag.setImageResource(R.drawable.flag_no);
                selectedFlagIn.setImageResource(R.drawable.flag_no);
                selectedName.setText("Norsk");
                selectedNameIn.setText("Norsk");
                break;
            case "da":
                selectedFlag.setImageResource(R.drawable.flag_da);
                selectedFlagIn.setImageResource(R.drawable.flag_da);
                selectedName.setText("Dansk");
                selectedNameIn.setText("Dansk");
                break;
            case "bg":
                selectedFlag.setImageResource(R.drawable.flag_bg);
                selectedFlagIn.setImageResource(R.drawable.flag_bg);
                selectedName.setText("български");
                selectedNameIn.setText("български");
                break;

        }
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

    @OnClick(R.id.login_overlay)
    protected void overlayClick() {
        showFlags(false);
    }

    private void showFlags(boolean show) {
        // Slide exists from API 21. Below that, a null transition makes TransitionManager fall
        // back to its default transition.
        boolean lollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Closing fades out the overlay and slides the list toward the top. The outer container is
        // hidden 400 ms later so it does not vanish before the slide has run.
        if (!show) {
            Transition transition = new Fade();
            transition.addTarget(dialogOverly);
            TransitionManager.beginDelayedTransition((ViewGroup) dialogOverly.getParent(), transition);
            dialogOverly.setVisibility(View.GONE);

            transition = lollipop ? new Slide(Gravity.TOP) : null;
            TransitionManager.beginDelayedTransition(otherFlagsContainer, transition);
            otherFlagsContainer.setVisibility(View.INVISIBLE);

            final Handler handler = flagsHandler;
            handler.postDelayed(() -> flagsContainer.setVisibility(View.INVISIBLE),400);

        } else {
            // Cancels a hide left pending by an earlier close. Example: close and reopen within
            // 400 ms; without this, the stale runnable would hide the container just after it
            // opened.
            flagsHandler.removeCallbacksAndMessages(null);
            flagsContainer.setVisibility(View.VISIBLE);

            Transition transition = new Fade();
            transition.addTarget(dialogOverly);
            TransitionManager.beginDelayedTransition((ViewGroup) dialogOverly.getParent(), transition);
            dialogOverly.setVisibility(View.VISIBLE);

            transition = lollipop ? new Slide(Gravity.TOP) : null;
            TransitionManager.beginDelayedTransition(otherFlagsContainer, transition);
            otherFlagsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops any pending hide so it cannot run against views from a destroyed layout.
        flagsHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @OnClick(R.id.login_button_sign_in)
    void login() {
        // Both navigation buttons replace this screen through the callback, passing the same two
        // flags.
        getCallback().replaceFragment(LoginFragment.newInstance(), true, true);
    }

    @OnClick(R.id.login_button_registration)
    void register() {
        getCallback().replaceFragment(RegistrationStep1Fragment.newInstance(), true, true);
    }

    private void hideCurrent() {
        // Only direct children of the list are checked. The child whose id equals getCurrentFlag
        // is gone, and every other child is made visible, which restores a flag hidden for an
        // earlier language.
        for (int i = 0; i < otherFlagsContainer.getChildCount(); i++) {
            View child = otherFlagsContainer.getChildAt(i);
            if (child.getId() == getCurrentFlag()) {
                child.setVisibility(View.GONE);
            } else {
                child.setVisibility(View.VISIBLE);
            }

        }
    }

    private int getCurrentFlag() {
        // Returns the flag view id for the callback's language. An unknown code returns 0, which
        // none of the flag ids equals, so hideCurrent then shows every flag.
        String lang = getCallback().getLanguage();
        switch (lang) {
            case "cs":
                return R.id.login_flag_cs;

            case "de":
                return R.id.login_flag_de;

            case "es":
                return R.id.login_flag_es;

            case "fr":
                return R.id.login_flag_fr;

            case "en":
                return R.id.login_flag_en;

            case "pl":
                return R.id.login_flag_pl;

            case "it":
                return R.id.login_flag_it;

            case "ru":
                return R.id.login_flag_ru;

            case "hu":
                return R.id.login_flag_hu;

            case "nl":
                return R.id.login_flag_nl;

            case "pt":
                return R.id.login_flag_pt;

            case "sv":
                return R.id.login_flag_sv;

            case "tr":
                return R.id.login_flag_tr;

            case "ro":
                return R.id.login_flag_ro;

            case "fi":
                return R.id.login_flag_fi;

            case "no":
                return R.id.login_flag_no;

            case "da":
                return R.id.login_flag_da;

            case "bg":
                return R.id.login_flag_bg;

            default:
                return 0;
        }
    }

}
