/*
 * Final registration screen that collects a password and optional languages, validates the draft
 * account held in RegistrationFragment's static fields, and submits it. register picks the
 * personal or business draft by account type, validates it, and doRegistration posts it to the
 * plain or the Google endpoint. On success the returned user is stored, analytics events are
 * logged, and sendLanguages posts up to ten chosen languages; goToLogin then moves on whether or
 * not that second call succeeds. The selected languages live in a static list that is filled
 * through onSelectLanguages and passed to the picker by chooseLangs.
 */
package cz.pritanex.pritanex.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.LanguagesSelectListener;
import cz.pritanex.pritanex.model.BusinessAccount;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.PersonalAccount;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.GoogleRegisterEndpoint;
import cz.pritanex.pritanex.rest.RegisterEndpoint;
import cz.pritanex.pritanex.rest.RegisterOptionalEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegistrationStep3Fragment extends LoginBaseFragment implements LanguagesSelectListener {

  /**
   * Static, so the selection outlives this fragment instance; chooseLangs hands it to the picker
   * as the preselection and sendLanguages submits it. Nothing here clears it after registration.
   */
  public static List<Language> languages = new ArrayList<>();

  @BindView(R.id.register_personal_password)
  protected EditText passwordInput;
  @BindView(R.id.flags)
  protected LinearLayout flagsContainer;
  @BindView(R.id.register_personal_lang)
  protected LinearLayout langsBtn;
  @BindView(R.id.langs_text)
  protected TextView langsText;
  @BindView(R.id.optinal)
  protected TextView optional;

  /**
   * Shared by the registration request and the language request; sendLanguages replaces it with a
   * new dialog after the first one has been dismissed.
   */
  private ProgressDialog progressDialog;

  public static RegistrationStep3Fragment newInstance() {
    return new RegistrationStep3Fragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View result = inflater.inflate(R.layout.fragment_registration_3, container, false);

    TextView terms = result.findViewById(R.id.terms_links);
    // Without a link movement method, links inside the terms text are drawn but do not respond to
    // taps.
    terms.setMovementMethod(LinkMovementMethod.getInstance());

    return result;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Account type 1 reads the personal draft and any other value reads the business draft, so a
    // recreated view shows the password already stored in that draft.
    if (RegistrationFragment.accountType == 1) {
      passwordInput.setText(RegistrationFragment.personalAccount.getPassword());
    } else {
      passwordInput.setText(RegistrationFragment.businessAccount.getPassword());
    }

    // Google sign-up needs no password, so the field is hidden and the validators skip the
    // empty-password check.
    if (RegistrationFragment.google) {
      passwordInput.setVisibility(View.GONE);
    } else {
      passwordInput.setVisibility(View.VISIBLE);
    }
    // Pan mode keeps the layout from resizing while the keyboard is open; onDestroyView switches
    // the window back to resize mode.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
  }

  @Override
  public boolean toolbarPadding() {
    return true;
  }

  @OnClick(R.id.registration_back)
  protected void goBack() {
    getFragmentManager().popBackStackImmediate();
  }

  /**
   * Only account types 1 and 2 submit anything. A failed validation shows its own toast, and any
   * other type does nothing.
   */
  @OnClick(R.id.registration_register)
  void register() {
    if (RegistrationFragment.accountType == 1 && validatePersonal()) {
      doRegistration(RegistrationFragment.personalAccount.toBundle());
    } else if (RegistrationFragment.accountType == 2 && validateBusiness()) {
      doRegistration(RegistrationFragment.businessAccount.toBundle());
    }
  }

  private void doRegistration(final Bundle data) {
    // The request carries the app's current language and, for Google sign-up, the Google id; the
    // same flag picks the endpoint below.
    data.putString("lang", ((PritaNexApp) getContext().getApplicationContext()).getLanguage());
    progressDialog = ProgressDialog.show(getContext(), null, "Loading", false, false);

    if (RegistrationFragment.google) {
      data.putString("google_id", RegistrationFragment.googleId);
    }

    new DownloadTask(getContext())
        .setData(data)
        .setCallback(new RestCallback<User>() {
          @Override
          public void onSuccess(User loadedData) {
            // For Google sign-up, the Google id and email are copied from RegistrationFragment
            // onto the returned user.
            if (RegistrationFragment.google) {
              loadedData.setGoogleId(RegistrationFragment.googleId);
              loadedData.setEmail(RegistrationFragment.googleEmail);
            }

            RegistrationFragment.user = loadedData;
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }

            Bundle bundle = new Bundle();
            // business_profile is 0 for a personal account and 1 otherwise; registration_type is
            // gmail or email, following the same Google flag.
            bundle.putInt("business_profile", RegistrationFragment.accountType == 1 ? 0 : 1);
            bundle.putString("registration_type", RegistrationFragment.google ?  "gmail" : "email");
            AnalyticsUtils.logEvent(getContext(), "registration", bundle);

            // The Facebook event is logged only while attached to a context whose application is
            // PritaNexApp.
            if (getContext() != null && getContext().getApplicationContext() instanceof PritaNexApp) {
              AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
              logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
            }

            // Must run after RegistrationFragment.user is set, because sendLanguages reads its id
            // and hash; it also leads to the navigation to login.
            sendLanguages();

            SharedPreferences pref = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEdit = pref.edit();
            // The saved email comes from the submitted bundle, not from the returned user.
            prefEdit.putString("user_email", data.getString("email"));
            prefEdit.apply();
            // The drafts and flags are reset so that a later registration starts from an empty
            // personal account.
            RegistrationFragment.personalAccount = new PersonalAccount();
            RegistrationFragment.businessAccount = new BusinessAccount();

            RegistrationStep1Fragment.googleFromReg = false;
            RegistrationFragment.accountType = 1;

          }

          @Override
          public void onError(String message) {
            // Only the email_exists code gets a message; any other error just closes the dialog.
            if (message != null && message.equals("email_exists")) {
              Toast.makeText(getContext(), getString(R.string.email_registered), Toast.LENGTH_SHORT).show();
            }

            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
          }
        }).execute(RegistrationFragment.google ? new GoogleRegisterEndpoint() : new RegisterEndpoint());
  }

  /**
   * Stores the trimmed password into the draft before checking, so it is kept even when a check
   * fails. Checks run in this order and stop at the first failure with one toast: name, surname,
   * country, email present, email format, then password unless signing up with Google.
   */
  private boolean validatePersonal() {
    RegistrationFragment.personalAccount.setPassword(passwordInput.getText().toString().trim());

    if (RegistrationFragment.personalAccount.getName().isEmpty()) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    if (RegistrationFragment.personalAccount.getSurname().isEmpty()) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    if (RegistrationFragment.personalAccount.getCountry() == null) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    if (RegistrationFragment.personalAccount.getEmail().isEmpty()) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    if (!isValidEmail(RegistrationFragment.personalAccount.getEmail())) {
      Toast.makeText(getContext(), getString(R.string.email_not_valid), Toast.LENGTH_LONG).show();
      return false;
    }

    if (!RegistrationFragment.google && RegistrationFragment.personalAccount.getPassword().isEmpty()) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    return true;
  }

  /**
   * Same flow as validatePersonal, but the checks are name, city, country and company id, followed
   * by email presence, email format and password. The trimmed password is saved first either way.
   */
  private boolean validateBusiness() {
    RegistrationFragment.businessAccount.setPassword(passwordInput.getText().toString().trim());

    if (RegistrationFragment.businessAccount.getName().isEmpty()) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    if (RegistrationFragment.businessAccount.getCity().isEmpty()) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    if (RegistrationFragment.businessAccount.getCountry() == null) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    if (RegistrationFragment.businessAccount.getCompanyId().isEmpty()) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    if (RegistrationFragment.businessAccount.getEmail().isEmpty()) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    if (!isValidEmail(RegistrationFragment.businessAccount.getEmail())) {
      Toast.makeText(getContext(), "Email not valid", Toast.LENGTH_LONG).show();
      return false;
    }

    if (!RegistrationFragment.google && RegistrationFragment.businessAccount.getPassword().isEmpty()) {
      Toast.makeText(getContext(), getString(R.string.required_fields), Toast.LENGTH_LONG).show();
      return false;
    }

    return true;
  }

  // ------------------- languages ---------------------

  @Override
  public void onSelectLanguages(List<Language> languages) {
    // Copies the incoming list first, because clearing the static list would also empty the
    // argument if the picker passed that same list back.
    List<Language> langs = new ArrayList<>(languages);
    RegistrationStep3Fragment.languages.clear();
    RegistrationStep3Fragment.languages.addAll(langs);
    drawLanguages();

    ArrayList<Integer> languagesIds = new ArrayList<>();
    for (Language l : RegistrationStep3Fragment.languages) {
      languagesIds.add(l.getId().intValue());
    }
    // Both drafts receive the ids, so switching the account type keeps the choice.
    RegistrationFragment.personalAccount.setLanguages(languagesIds);
    RegistrationFragment.businessAccount.setLanguages(languagesIds);
  }

  @OnClick(R.id.register_personal_lang)
  protected void chooseLangs() {
    Log.d("choose langs: ", String.valueOf(languages));
    // Builds a semicolon-wrapped id string for the picker: ids 3 and 7 give ";3;7;", and no
    // languages give an empty string.
    StringBuilder builder = new StringBuilder();
    if (!languages.isEmpty()) {
      builder.append(";");
    }
    for (Language lang : languages) {
      builder.append(lang.getId()).append(";");
    }
    LanguagesPickerFragment dialog = LanguagesPickerFragment.newInstance(2, builder.toString());
    // Allowing state loss lets the picker be added even after the fragment's state has been saved.
    getChildFragmentManager().beginTransaction().add(dialog, dialog.getClass().getSimpleName()).commitAllowingStateLoss();
  }

  private void drawLanguages() {
    flagsContainer.removeAllViews();
    // With nothing selected or no context, the row shows grey text and the optional label instead
    // of flags.
    if (languages == null || languages.isEmpty() || getContext() == null) {
      langsText.setTextColor(Color.parseColor("#BFBFBF"));
      optional.setVisibility(View.VISIBLE);
      return;
    }

    Resources resources = getContext().getResources();
    // Flags are 18dp square with an 8dp gap on the right, converted to pixels for this screen; at
    // a density of 2 that gives 36 and 16 pixels.
    int flagWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, resources.getDisplayMetrics());
    int flagMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics());
    for (Language language : languages) {
      CircleImageView flag = new CircleImageView(getContext());

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(flagWidth, flagWidth);
      params.setMargins(0, 0, flagMargin, 0);
      flag.setLayoutParams(params);

      // Each flag is loaded from the bundled assets by its lowercased ISO code, so an iso of CZ
      // loads flags/cz.png. Locale.ROOT keeps the lowercasing independent of the device locale.
      GlideApp.with(getContext())
          .load(Uri.parse("file:///android_asset/flags/" + language.getIso().toLowerCase(Locale.ROOT) + ".png"))
          .dontAnimate()
          .into(flag);
      flagsContainer.addView(flag);
    }
    langsText.setTextColor(Color.parseColor("#FFFFFF"));
    optional.setVisibility(View.GONE);
  }

  /**
   * Google registrations log the returned user straight in. Email registrations clear the back
   * stack and open the login screen instead. Nothing happens while no callback is attached.
   */
  private void goToLogin() {
    if (getCallback() == null) {
      return;
    }
    if (RegistrationFragment.google) {
      getCallback().login(RegistrationFragment.user);
    } else if (getFragmentManager() != null && getCallback() != null) {
      if (getFragmentManager().getBackStackEntryCount() > 0) {
        // 1: pop back stack inclusive
        getFragmentManager().popBackStack(null, 1);
      }
      getCallback().replaceFragment(LoginFragment.newInstance(true), false, false);
    }
  }

  private void sendLanguages() {
    // With no chosen languages there is nothing to send, so navigation happens at once.
    if (languages == null || languages.size() == 0) {
      goToLogin();
      return;
    }

    // Caps the submission at the first ten. The static list is replaced by that sublist, so the
    // picker later sees only those ten.
    if (languages.size() > 10) {
      languages = languages.subList(0, 10);
    }

    User user = RegistrationFragment.user;

    Bundle args = new Bundle();
    // The new user's id and hash identify the account to the optional-data endpoint.
    args.putLong("id", user.getId());
    args.putString("hash", user.getHash());


    progressDialog = ProgressDialog.show(getContext(), null, "Loading", false, false);

    new DownloadTask(getContext())
        .setData(args)
        .setCallback(new RestCallback() {
          @Override
          public void onSuccess(Object loadedData) {
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }

            // Both outcomes lead to login, so a failed language upload never blocks the finished
            // registration.
            goToLogin();
          }

          @Override
          public void onError(String message) {
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }

            goToLogin();
          }
        }).execute(new RegisterOptionalEndpoint(languages));
  }

  @Override
  public void onResume() {
    super.onResume();
    Bundle bundle = new Bundle();
    // Logged with an empty bundle every time the fragment resumes.
    AnalyticsUtils.logEvent(getContext(), "reg_form_step2", bundle);
  }

  private boolean isValidEmail(CharSequence email) {
    // Null or empty input fails before the platform email pattern is tried, and the pattern must
    // match the whole string.
    return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }
}
