/*
 * Shows the account settings menu and routes each row click to a sub-screen, a language picker or
 * logout. The user's UserInfo is kept in a field and saved across recreation through the
 * instance-state bundle. After each language change it is written back into the logged User
 * through the callback. waitLangType records which row opened the picker, so the shared
 * onSelectLanguages handler knows whether to send the spoken-language list or one web language to
 * the server. Picking a web language that differs from the app's current one clears the database,
 * stores the code and finishes the activity so the new language takes effect.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.LoginActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.db.DbHelper;
import cz.pritanex.pritanex.listener.LanguagesSelectListener;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.UpdateLanguageEndpoint;
import cz.pritanex.pritanex.rest.UpdateSpeakLanguagesEndpoint;

import java.util.List;

public class AccountSettingsFragment extends BaseFragment implements LanguagesSelectListener {

    /**
     * Values for waitLangType. The initial -1 matches neither branch of onSelectLanguages, so a
     * selection then sends nothing but still writes userInfo back to the user.
     */
    private static final int WAIT_TYPE_LANGS = 1;
    private static final int WAIT_TYPE_WEB = 2;

    /**
     * Profile data shared by the click handlers and onSelectLanguages; it stays null until it is
     * restored, copied from the logged user or loaded.
     */
    private UserInfo userInfo;
    private int waitLangType = -1;

    public static AccountSettingsFragment newInstance() {
        return new AccountSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userInfo is taken from saved state first, then from the user held by the callback. A
        // network load runs only if both are absent. Until that load succeeds, userInfo stays null
        // and a click on either language row starts the load again instead of opening a picker.
        if (userInfo == null) {
            if (savedInstanceState != null) {
                userInfo = savedInstanceState.getParcelable("userInfo");
            } else {
                if (getCallback().getLoggedUser().getUserInfo() != null) {
                    userInfo = getCallback().getLoggedUser().getUserInfo();
                } else {
                    loadUserInfo();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_settings, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the load had not finished, null is saved. onCreate then restores null without
        // starting a load, and the next language-row click starts it.
        outState.putParcelable("userInfo", userInfo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "menu_settings";
    }

    @OnClick(R.id.left_menu_account_info)
    protected void goToAccountSettings() {
        // userInfo is passed as it stands, so the info screen gets null when no data has arrived
        // yet.
        getCallback().replaceFragment(AccountInfoFragment.newInstance(userInfo), true);
    }

    @OnClick(R.id.left_menu_change_password)
    protected void goToChangePassword() {
        getCallback().replaceFragment(ChangePasswordFragment.newInstance(), true);
    }

    @OnClick(R.id.menu_back)
    protected void goBack() {
        getCallback().triggerBackPress();
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

    @OnClick(R.id.left_menu_languages)
    protected void goToLanguages() {
        // Set before the null check, so the clicked row is remembered even when this click only
        // starts a load.
        waitLangType = WAIT_TYPE_LANGS;
        if (userInfo != null) {
            Log.d("langs", userInfo.getLangsRaw());
            // The picker is shown as a child dialog. Its result comes back through this fragment's
            // LanguagesSelectListener method, which uses waitLangType to interpret it.
            LanguagesPickerFragment fragment = LanguagesPickerFragment.newInstance(2,
                    userInfo.getLangsRaw());
            fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
        } else {
            loadUserInfo();
        }
    }

    @OnClick(R.id.left_menu_web_languages)
    protected void goToWebLanguages() {
        waitLangType = WAIT_TYPE_WEB;
        if (userInfo != null) {
            // The web picker is seeded with the callback's current language rather than with
            // userInfo. The non-null check still matters because onSelectLanguages writes into
            // userInfo.
            LanguagesPickerFragment fragment = LanguagesPickerFragment.newInstance(3,
                    getCallback().getLanguage());
            fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
        } else {
            loadUserInfo();
        }
    }

    @OnClick(R.id.left_menu_notifications)
    protected void gotToNotificationsSettings() {
        getCallback().replaceFragment(NotificationsSettingsFragment.newInstance(), true);
    }

    @OnClick(R.id.left_menu_logout)
    protected void logout() {
        // Logout runs in a fixed order: app state is cleared and then the local database is wiped.
        // Next, either LoginActivity is started when this is the first activity, or result action
        // 2 is handed to the caller; in both cases the activity finishes.
        PritaNexApp app = (PritaNexApp) requireContext().getApplicationContext();
        app.logOut();
        DbHelper.clearAll(getCallback().getDaoSession());
        if (getCallback().isFirstActivity()) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
        } else {
            requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("action", 2));
        }
        requireActivity().finish();
    }

    @Override
    public void onSelectLanguages(List<Language> selectedLanguages) {
        if (waitLangType == WAIT_TYPE_LANGS) {
            // Builds ids wrapped in ';' on both sides. For example, ids 3 and 7 give ";3;7;" and
            // an empty selection gives ";".
            StringBuilder ids = new StringBuilder();
            ids.append(";");
            for (Language language : selectedLanguages) {
                ids.append(String.valueOf(language.getId()));
                ids.append(";");
            }
            Bundle parameters = new Bundle();
            parameters.putLong("id_user", getCallback().getLoggedUser().getId());
            parameters.putString("hash", getCallback().getLoggedUser().getHash());
            parameters.putString("ids_language", ids.toString());
            // The request has no callback, so userInfo is updated locally right away whatever the
            // server answers.
            new DownloadTask(getContext()).setData(parameters).execute(new UpdateSpeakLanguagesEndpoint());
            userInfo.setLangsRaw(ids.toString());
        } else if (waitLangType == WAIT_TYPE_WEB && selectedLanguages.size() > 0) {
            Bundle parameters = new Bundle();
            parameters.putLong("id_user", getCallback().getLoggedUser().getId());
            parameters.putString("hash", getCallback().getLoggedUser().getHash());
            parameters.putString("lang", selectedLanguages.get(0).getCode().toLowerCase());
            new DownloadTask(getContext()).setData(parameters).execute(new UpdateLanguageEndpoint());
            userInfo.setLangId(selectedLanguages.get(0).getId());

            // Both codes are lowercased, so "EN" and "en" count as equal and do not trigger a
            // restart.
            if (!selectedLanguages.get(0).getCode().toLowerCase().equals(((PritaNexApp) getActivity().getApplication()).getLanguage().toLowerCase())) {
                saveLanguage(selectedLanguages.get(0));
            }
        }

        // Runs after either branch, and also when neither matched, so the logged user always
        // receives the current userInfo object.
        User user = getCallback().getLoggedUser();
        user.setUserInfo(userInfo);
        getCallback().setUser(user);
    }

    /**
     * Sends lang, id_user and hash. On success the response goes into the logged user and into
     * userInfo. Errors are ignored, so userInfo stays null and the next language-row click
     * retries.
     */
    private void loadUserInfo() {
        Bundle params = new Bundle();
        User user = getCallback().getLoggedUser();
        params.putString("lang", getCallback().getLanguage());
        params.putLong("id_user", user.getId());
        params.putString("hash", user.getHash());
        new DownloadTask(getContext()).setParameters(params).setCallback(new RestCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo response) {
                // The callback can be null when the fragment is detached before the response
                // arrives; userInfo is still assigned in that case.
                if (getCallback() != null) {
                    User user = getCallback().getLoggedUser();
                    user.setUserInfo(response);
                    getCallback().setUser(user);
                }

                userInfo = response;
            }

            @Override
            public void onError(String message) {
            }
        }).execute(new LoggedUserInfoEndpoint(callback.getCountries()));
    }

    private void saveLanguage(Language language) {
        // Cached data is cleared before the language is switched.
        DbHelper.clearAll(getCallback().getDaoSession());

        // apply() writes asynchronously; the stored "language" value is the lowercased code, the
        // same form passed to the app below.
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("language", language.getCode().toLowerCase());
        editor.apply();

        ((PritaNexApp) getActivity().getApplication()).setLanguage(language.getCode().toLowerCase());

        // Restart the activity so the new language takes effect
        if (getCallback().isFirstActivity()) {
            // The activity relaunches with its own intent plus START_POINT_MENU. Otherwise the
            // caller receives RESULT_ACTION_RESTART and START_POINT_MENU in the result.
            Intent intent = getActivity().getIntent();
            intent.putExtra("start_point", MainActivity.START_POINT_MENU);
            startActivity(intent);
        } else {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("action", MainActivity.RESULT_ACTION_RESTART).putExtra("start_point", MainActivity.START_POINT_MENU));
        }
        getActivity().finish();
    }
}
