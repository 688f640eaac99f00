/*
 * Android application object that prepares the app's shared state when the process starts and
 * hands it to the rest of the code. onCreate caches the current locale's language, obtains the
 * Firebase analytics instance, opens the "app" preferences, opens the local database session and
 * then advances the device's push-registration state. Login data lives in those preferences: logIn
 * and logOut write or clear it and start push register or unregister requests through
 * DownloadTask. Language codes become the numeric IDs used in requests through langCodeToID, and
 * getLocale picks the saved or system language with an "en" fallback.
 */
package cz.pritanex.pritanex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zeugmasolutions.localehelper.LocaleAwareApplication;
import com.zeugmasolutions.localehelper.LocaleHelper;

import cz.pritanex.pritanex.model.DaoMaster;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RegisterPushEndpoint;
import cz.pritanex.pritanex.rest.RegisterPushNotRegistered;
import cz.pritanex.pritanex.rest.UnRegisterPushEndpoint;
import cz.pritanex.pritanex.rest.UnRegisterPushNotRegistered;

import java.util.Arrays;
import java.util.Locale;

public class PritaNexApp extends LocaleAwareApplication {

	/**
	 * Name of the private preferences file that holds every SP_ key below.
	 */
	public static final String SH_PREF_NAME = "app";

	public static final String SP_USER_ID = "user_id";
	public static final String SP_USER_HASH = "user_hash";
	public static final String SP_USER_EMAIL= "user_email";
	public static final String SP_USER_GOOGLE = "google_id";
	public static final String SP_LANGUAGE = "language";
	public static final String SP_TUTO_DONE = "tuto_done_1";
	public static final String SP_LOGGED_IN = "logged_in";
	public static final String SP_NOT_REGISTERED_PUSH = "not_registered_push";

	/**
	 * Set only by setupDatabase during onCreate, so getDaoSession returns null if called earlier.
	 */
	private DaoSession daoSession;

	/**
	 * Read from the locale in onCreate and replaced only by setLanguage; getLanguage and
	 * getLanguageId both read this field.
	 */
	private String language;
	public SharedPreferences preferences;

	private FirebaseAnalytics mFirebaseAnalytics;

	// for not registered push
	public static final int NOT_REGISTERED_EMPTY = 0;
	/**
	 * Values stored under SP_NOT_REGISTERED_PUSH; checkNotRegisteredPush moves them from EMPTY to
	 * REGISTERED and then, once a user is logged in, to UNREGISTERED.
	 */
	public static final int NOT_REGISTERED_REGISTERED = 1;
	public static final int NOT_REGISTERED_UNREGISTERED = 2;

	public static final String INTENT_NOTIFY_COUNT = "cz.pritanex.pritanex.NOTIFY_COUNT";
	public static final String INTENT_HELPERS = "cz.pritanex.pritanex.HELPERS";
	public static final String INTENT_CHAT_MESSAGE = "cz.pritanex.pritanex.CHAT_MESSAGE";

	private static final String[] supportLanguages = {"cs", "de", "en", "es",
			"fr", "it", "pl", "ru", "hu", "nl", "pt", "sv", "tr", "ro", "fi",
			"bg", "da"};


	@Override
	public void onCreate() {
		super.onCreate();

		language = LocaleHelper.INSTANCE.getLocale(this).getLanguage();

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Log.d("App","OnCreate");
		preferences = getSharedPreferences(SH_PREF_NAME, MODE_PRIVATE);
		// The database is opened before the push check, so the whole setup has run when that check
		// starts.
		setupDatabase();
		checkNotRegisteredPush();
	}

	/**
	 * Runs at startup and after each login, so a missing step can happen on a later launch or
	 * login.
	 */
	public void checkNotRegisteredPush(){
		int status = preferences.getInt(SP_NOT_REGISTERED_PUSH, NOT_REGISTERED_EMPTY);

		String android_id;
		Bundle data;

		// UNREGISTERED has no case, so once it is reached no further push request is sent from
		// here.
		switch (status){
			case NOT_REGISTERED_EMPTY: {
				android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);

				data = new Bundle();
				data.putString("lang", getLanguage());
				data.putInt("id_os", RegisterPushEndpoint.OS_ANDROID);
				data.putString("device_id", android_id);
				data.putString("reg_id",  FirebaseInstanceId.getInstance().getToken());

				// The request is started asynchronously and the state is saved right after it,
				// without waiting for the result, so this branch runs only on the first pass.
				new DownloadTask(this).setData(data).execute(new RegisterPushNotRegistered());

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(SP_NOT_REGISTERED_PUSH, NOT_REGISTERED_REGISTERED);
				editor.apply();
				break;
			}
			case NOT_REGISTERED_REGISTERED:
				// With no logged-in user the state stays REGISTERED and the unregister request
				// waits for logIn, which calls this method again.
				if (isLoggedIn()){
					android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);

					data = new Bundle();
					data.putString("lang", getLanguage());
					data.putInt("id_os", UnRegisterPushEndpoint.OS_ANDROID);
					data.putString("device_id", android_id);
					data.putString("reg_id",  FirebaseInstanceId.getInstance().getToken());

					new DownloadTask(this).setData(data).execute(new UnRegisterPushNotRegistered());

					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(SP_NOT_REGISTERED_PUSH, NOT_REGISTERED_UNREGISTERED);
					editor.apply();
				}
				break;
		}
	}

	public static void onlyOnWebMessage(Context context) {
		Toast.makeText(context, context.getString(R.string.alert_only_web), Toast.LENGTH_LONG).show();
	}

	public static void soonMessage(Context context) {
		Toast.makeText(context, context.getString(R.string.alert_soon), Toast.LENGTH_LONG).show();
	}

	public void logIn(User user) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SP_LOGGED_IN, true);
		editor.putLong(SP_USER_ID, user.getId());
		editor.putString(SP_USER_HASH, user.getHash());
		editor.putString(SP_USER_EMAIL, user.getEmail());
		editor.putString(SP_USER_GOOGLE, user.getGoogleId());
		editor.apply();
		// Runs after the login flag is saved, so a REGISTERED state now takes the unregister
		// branch above.
		checkNotRegisteredPush();
	}

	public void logOut() {
		// Read the user before the flags are cleared below, because getLoggedUser returns null once
		// SP_LOGGED_IN is false.
		User user = getLoggedUser();

		if (user != null) {
			Bundle data = new Bundle();
			data.putString("lang", getLanguage());
			data.putString("hash", user.getHash());
			data.putLong("id_user", user.getId());
			data.putInt("id_os", UnRegisterPushEndpoint.OS_ANDROID);

			String androidId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Without a device ID no unregister request is sent, but the local logout below still
			// happens.
			if (androidId != null) {
				data.putString("device_id", androidId);

				new DownloadTask(this).setData(data).execute(new UnRegisterPushEndpoint());
			}
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SP_LOGGED_IN, false);
		// Only the ID and hash are removed; the stored email and Google ID remain until the next
		// logIn overwrites them.
		editor.remove(SP_USER_ID);
		editor.remove(SP_USER_HASH);
		editor.apply();
	}

	public boolean isLoggedIn() {
		return preferences.getBoolean(SP_LOGGED_IN, false);
	}

	public User getLoggedUser() {
		if (!preferences.getBoolean(SP_LOGGED_IN, false)) {
			return null;
		} else {
			User user = new User();
			// Falls back to getInt when the ID was stored as an int, because getLong throws
			// ClassCastException for an int entry; a missing ID gives 0 and missing strings give
			// "".
			try {
				user.setId(preferences.getLong(SP_USER_ID, 0));
			} catch (ClassCastException ex) {
				user.setId(preferences.getInt(SP_USER_ID, 0));
			}
			user.setHash(preferences.getString(SP_USER_HASH, ""));
			user.setEmail(preferences.getString(SP_USER_EMAIL, ""));
			user.setGoogleId(preferences.getString(SP_USER_GOOGLE, ""));

			return user;
		}
	}

	private void setupDatabase() {
		// Opens or creates the database file "pritanex-db"; the session made from it is kept for
		// the app's lifetime.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "pritanex-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
	}

	public DaoSession getDaoSession() {
		Log.d("App","get Dato: " + String.valueOf(daoSession != null));
		return daoSession;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Two steps: the code first becomes a local index, and that index is then turned into the
	 * returned ID. Example: "de" gives 2, which returns 5. "en" gives 1, which has no case in the
	 * second switch and so returns the default 3, the same result as any unknown code, which gives
	 * -1.
	 */
	public static int langCodeToID(String language) {
		int languageId;
		switch (language) {
			case "cs":
				languageId = 0;
				break;
			case "en":
				languageId = 1;
				break;
			case "de":
				languageId = 2;
				break;
			case "es":
				languageId = 3;
				break;
			case "fr":
				languageId = 4;
				break;
			case "pl":
				languageId = 5;
				break;
			case "it":
				languageId = 6;
				break;
			case "ru":
				languageId = 7;
				break;
			case "hu":
				languageId = 8;
				break;
			case "nl":
				languageId = 9;
				break;
			case "pt":
				languageId = 10;
				break;
			case "sv":
				languageId = 11;
				break;
			case "tr":
				languageId = 12;
				break;
			case "ro":
				languageId = 13;
				break;
			case "fi":
				languageId = 14;
				break;
			case "no":
				languageId = 15;
				break;
			case "da":
				languageId = 16;
				break;
			case "bg":
				languageId = 17;
				break;
			default:
				languageId = -1;
		}

		switch (languageId) {
			case 0:
				return 1;

			default:
				return 3;
			case 2:
				return 5;
			case 3:
				return 6;
			case 4:
				return 7;
			case 5:
				return 8;
			case 6:
				return 9;
			case 7:
				return 10;
			case 8:
				return 11;
			case 9:
				return 12;
			case 10:
				return 13;
			case 11:
				return 14;
			case 12:
				return 15;
			case 13:
				return 16;
			case 14:
				return 17;
			case 15:
				return 18;
			case 16:
				return 19;
			case 17:
				return 20;
		}
	}

	public int getLanguageId() {
		return langCodeToID(language);
	}

	public void setLanguage(String language) {
		this.language = language;
		LocaleHelper.INSTANCE.setLocale(this, new Locale(language));
	}


	public Locale getLocale(Context context) {
		String defaultLanguage;
		// This can run while preferences is still unset, so the file is opened here from the given
		// context.
		if (preferences == null){
			preferences = context.getSharedPreferences(SH_PREF_NAME, MODE_PRIVATE);
		}
		defaultLanguage = getDefaultLanguage();
		// A stored SP_LANGUAGE wins even if it is not in the supported list; the default is used
		// only when the key is absent.
		return new Locale(preferences.getString(SP_LANGUAGE, defaultLanguage));
	}

	@SuppressWarnings("deprecation")
	private String getDefaultLanguage(){
		String systemLang;
		// From Android N the system has a list of locales and only its first entry is used; older
		// versions expose a single locale.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			systemLang = preferences.getString(SP_LANGUAGE,
					Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage());
		} else{
			systemLang = preferences.getString(SP_LANGUAGE,
					Resources.getSystem().getConfiguration().locale.getLanguage());
		}

		if (Arrays.asList(supportLanguages).contains(systemLang)){
			return systemLang;
		}else{
			return "en";
		}
	}

	public FirebaseAnalytics getFirebaseAnalytics(){
		return mFirebaseAnalytics;
	}
}
