/*
 * Runs the app's signed-in main screen. In onCreate, users who are not logged in go to
 * LoginActivity, and a deep-link URL is turned into a start point and start bundle that are
 * written back into the intent; then MainFragment is shown in R.id.main_container and the
 * reference lists are loaded. Each list is read from the local DaoSession first. It is fetched
 * through DownloadTask when its table is empty, or on a fresh launch flagged with ARG_MAIN; a
 * successful download replaces the in-memory list and rewrites its table on a background thread.
 * Fragments use this activity through MainActivityCallback for navigation, cached lists and start
 * data, and through BackPressHandler to register back-press subscribers. Child MainActivity
 * instances report back through onActivityResult with RESULT_EXTRA_ACTION, so a restart, log-out
 * or page switch passes along until it reaches an instance that has main set.
 */
package cz.pritanex.pritanex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.dialog.ExitDialog;
import cz.pritanex.pritanex.fragment.BaseFragment;
import cz.pritanex.pritanex.fragment.BlogFragment;
import cz.pritanex.pritanex.fragment.CommunityFragment;
import cz.pritanex.pritanex.fragment.GPSFragment;
import cz.pritanex.pritanex.fragment.GalleryFragment;
import cz.pritanex.pritanex.fragment.GuideFragment;
import cz.pritanex.pritanex.fragment.MainFragment;
import cz.pritanex.pritanex.fragment.MarketplaceFragment;
import cz.pritanex.pritanex.fragment.MenuFragment;
import cz.pritanex.pritanex.listener.BackPressHandler;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.listener.MainFragmentManager;
import cz.pritanex.pritanex.model.BazzarCategory;
import cz.pritanex.pritanex.model.BazzarCategoryDao;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.CountryDao;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.FishDao;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.FishingDao;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.LanguageDao;
import cz.pritanex.pritanex.model.SpotCategory;
import cz.pritanex.pritanex.model.SpotCategoryDao;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.receiver.NotifyCountReceiver;
import cz.pritanex.pritanex.rest.BazzarCategoryEndpoint;
import cz.pritanex.pritanex.rest.CountriesEndpoint;
import cz.pritanex.pritanex.rest.CountriesGpsEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.FishesEndpoint;
import cz.pritanex.pritanex.rest.FishingEndpoint;
import cz.pritanex.pritanex.rest.LanguagesEndpoint;
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.rest.SpotCategoryEndpoint;
import cz.pritanex.pritanex.rest.UserLastActivityEndpoint;
import cz.pritanex.pritanex.service.CheckNotifyService;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.BundleCopyHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.text.Regex;

/**
 * The fields main, from, singlePage, startData and link describe how this instance was launched.
 * They are read from the intent in onCreate and saved in onSaveInstanceState. On recreation the
 * saved values replace the intent's values.
 */
public class MainActivity extends BaseActivity implements MainActivityCallback, BackPressHandler {

    /**
     * onActivityResult handles only results with this request code; they carry their instruction
     * in RESULT_EXTRA_ACTION.
     */
    public static final int MAIN_REQUEST_CODE = 100;

    public static final String ARG_START_POINT = "start_point";
    public static final String ARG_FROM_POINT = "from_point";
    public static final String ARG_SINGLE_PAGE = "single_page";
    public static final String ARG_MAIN = "action_main";
    public static final String ARG_DATA = "start_data";

    /**
     * ARG_START_POINT carries these values and MainFragment.newInstance receives them.
     * START_POINT_MENU is never passed on: onCreate turns it into HOME and pushes MenuFragment on
     * top.
     */
    public static final int START_POINT_NONE = -1;
    public static final int START_POINT_GALLERY = 0;
    public static final int START_POINT_BLOG = 1;
    public static final int START_POINT_HOME = 2;
    public static final int START_POINT_MARKETPLACE = 3;
    public static final int START_POINT_GPS = 4;
    public static final int START_POINT_NOTIFICATIONS = 5;
    public static final int START_POINT_CHAT = 6;
    public static final int START_POINT_GUIDE = 7;
    public static final int START_POINT_PROFILE = 8;
    public static final int START_POINT_MENU = 9;


    /**
     * Values of RESULT_EXTRA_ACTION. Restart relaunches the root instance, log out returns to
     * LoginActivity, and position switches the shown page to RESULT_EXTRA_POSITION.
     */
    public static final int RESULT_ACTION_RESTART = 1;
    public static final int RESULT_ACTION_LOG_OUT = 2;
    public static final int RESULT_ACTION_POSITION = 3;

    public static final String RESULT_EXTRA_ACTION = "action";
    public static final String RESULT_EXTRA_POSITION = "position";

    private static final String KEY_MAIN_MANAGER = "main_manager";
    private static final String KEY_LANGUAGES = "languages";
    private static final String KEY_COUNTRIES = "countries";
    private static final String KEY_FISHES = "fishes";
    private static final String KEY_FISHINGS = "fishings";
    private static final String KEY_USER = "user";

    /**
     * Set by onAttachFragment, or resolved from saved state on recreation. It stays null until a
     * fragment implementing the interface attaches, and the position branch of onActivityResult
     * checks for that.
     */
    private MainFragmentManager mainFragmentManager;

    /**
     * Maps each back-press subscriber to its priority. addSubscriber rebuilds this as a
     * LinkedHashMap sorted from highest to lowest priority, so onBackPressed asks the higher
     * priorities first.
     */
    private HashMap<BaseFragment, Integer> backSubscribers = new HashMap<>();

    private SharedPreferences preferences;

    private DaoSession daoSession;

    /**
     * Served to fragments by the getters. Each list first holds the cached table content and may
     * later be replaced by a network result, so a fragment that reads early can get cached or
     * empty data.
     */
    private List<Language> languages = new ArrayList<>();
    private List<Country> countries = new ArrayList<>();
    private List<Fish> fishes = new ArrayList<>();
    private List<Fishing> fishings = new ArrayList<>();
    private List<BazzarCategory> bazzarCategories = new ArrayList<>();
    private List<SpotCategory> spotCategories = new ArrayList<>();

    private User user;

    /**
     * Root-instance flag from ARG_MAIN. It decides whether back opens the exit dialog and whether
     * restart and log-out are handled here or forwarded to the caller.
     */
    private boolean main;
    private int from;
    private boolean singlePage;

    /**
     * True when this instance was opened from a deep link. setResultAndFinish then also opens a
     * new root MainActivity.
     */
    private Bundle startData;
    private boolean link;

    /**
     * The overloads fill in from as -1 and singlePage as false when they are not given, then call
     * the five-argument version.
     */
    public static Intent createIntent(Context context, int startPoint, Bundle startData) {
        return createIntent(context, startPoint, -1, startData, false);
    }

    public static Intent createIntent(Context context, int startPoint, int from, Bundle startData) {
        return createIntent(context, startPoint, from, startData, false);
    }

    public static Intent createIntent(Context context, int startPoint, Bundle startData, boolean singlePage) {
        return createIntent(context, startPoint, -1, startData, singlePage);
    }

    /**
     * startData may be null. onCreate deep-copies whatever Bundle arrives under ARG_DATA.
     */
    public static Intent createIntent(Context context, int startPoint, int from, Bundle startData, boolean singlePage) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(ARG_START_POINT, startPoint);
        intent.putExtra(ARG_FROM_POINT, from);
        intent.putExtra(ARG_DATA, startData);
        intent.putExtra(ARG_SINGLE_PAGE, singlePage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires super.onCreate even when the activity finishes at once. When the intent
        // is a deep link, its extras and ARG_MAIN are copied onto the login intent.
        if (!((PritaNexApp)getApplication()).isLoggedIn()) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(this, LoginActivity.class);
            if (this.getIntent().getBooleanExtra("is_deep_link_flag", false)) {
                intent.putExtra("is_deep_link_flag", true);
                intent.putExtra(ARG_MAIN, true);
                intent.putExtras(this.getIntent().getExtras());
            }
            startActivity(intent);
            finish();
            return;
        }

        Log.d("Main activity", "On create");

        Log.d("Main activity", "On create, token: "
                + (FirebaseInstanceId.getInstance().getToken() != null ? "present" : "none"));

        // The update check is started here, and its listener fires later, independently of the
        // rest of onCreate.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        checkUpdateAvailable();

        // The deep-link branch below overwrites from and singlePage, and savedInstanceState
        // overwrites all three on recreation.
        main = getIntent().getBooleanExtra(ARG_MAIN, false);
        from = getIntent().getIntExtra(ARG_FROM_POINT, -1);
        singlePage = getIntent().getBooleanExtra(ARG_SINGLE_PAGE, false);

        if (getIntent().getBooleanExtra("from_notification", false)) {
            logNotificationOpen(getIntent().getStringExtra("notification_type"));
        }

        // deep link redirection
        Log.d("deep1", getIntent().getBooleanExtra("is_deep_link_flag", false) + "");
        // Runs before super.onCreate and only rewrites the intent. Each helper sets
        // ARG_START_POINT and fills startData, which is put back as ARG_DATA for the start path
        // below. A link always opens as a single page with no previous position.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            link = true;

            Bundle bundle = getIntent().getExtras();
            String url = bundle.getString("deep_link_uri");
            Log.d("Deep2", bundle.toString());

            from = -1;
            singlePage = true;

            Bundle startData = getIntent().getBundleExtra("start_data");
            if (startData == null) {
                startData = new Bundle();
            }


            Log.d("deep1", bundle.getString("id") + "");

            // Order matters because matching uses contains. Saved paths are tested before
            // "/gallery", "/blog", "/gps" and "/bazaar". "/community/users" is taken by
            // "/community" before "/user" can match it, while "/community/ambassadors" is taken
            // earlier by "/ambassadors". A URL matching no branch keeps the intent's own start
            // point.
            if (url.contains("/saved/gallery")) {
                deepLinkSavedGallery(bundle, startData);
            } else if (url.contains("/saved/blog")) {
                deepLinkSavedBlog(bundle, startData);
            } else if (url.contains("/saved/gps")) {
                deepLinkSavedGps(bundle, startData);
            } else if (url.contains("/saved/bazaar")) {
                deepLinkSavedBazaar(bundle, startData);
            } else if (url.contains("/create-guide")) {
                deepLinkCreateGuide(bundle, startData);
            } else if (url.contains("/gallery")) {
                deepLinkGallery(bundle, startData);
            } else if (url.contains("/blog")) {
                deepLinkBlog(bundle, startData);
            } else if (url.contains("/bazzar") || url.contains("/bazaar")) {
                deepLinkBazzar(bundle, startData);
            } else if (url.contains("/gps")) {
                deepLinkGps(bundle, startData);
            } else if (url.contains("/guide")) {
                deepLinkGuide(bundle, startData);
            } else if (url.contains("/my-spots")) {
                deepLinkSpots(bundle, startData);
            } else if (url.contains("/ambassadors")) {
                deepLinkAmbassadors(bundle, startData);
            } else if (url.contains("/timeline")) {
                deepLinkTimeline(bundle, startData);
            } else if (url.contains("/community")) {
                deepLinkCommunity(bundle, startData, url);
            } else if (url.contains("/user")) {
                deepLinkUser(bundle, startData);
            } else if (url.contains("/marketplace")) {
                deepLinkMarketplace(bundle, startData);
            }

            getIntent().putExtra(ARG_DATA, startData);
        }

        // preferences and daoSession are set only here, after the not-logged-in return; the
        // download methods and onResume depend on this path having run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The "app" preferences hold the last_activity timestamp that onResume uses.
        preferences = getSharedPreferences("app", MODE_PRIVATE);
        daoSession = ((PritaNexApp) getApplication()).getDaoSession();

        // On a fresh start the requested point defaults to HOME. For MENU, MainFragment gets HOME
        // with null start data and MenuFragment is then pushed on the back stack, so back returns
        // to home. Other points pass the intent's start data to MainFragment, and a deep copy is
        // kept for getStartData.
        if (savedInstanceState == null) {
            int requestedStartPoint = getIntent().getIntExtra(ARG_START_POINT, START_POINT_HOME);
            int startPoint = requestedStartPoint;
            if (startPoint == START_POINT_MENU)
                startPoint = START_POINT_HOME;
            Bundle startData = getIntent().getBundleExtra(ARG_DATA);
            this.startData = new Bundle();
            this.startData = BundleCopyHelper.deepCopy(startData);

            addStartFragment(MainFragment.newInstance(startPoint, requestedStartPoint == START_POINT_MENU ? null : startData), false);
            if (requestedStartPoint == START_POINT_MENU) {
                addStartFragment(MenuFragment.newInstance(), true);
            }
        } else {
            mainFragmentManager = (MainFragmentManager) getSupportFragmentManager().getFragment(savedInstanceState, KEY_MAIN_MANAGER);
            main = savedInstanceState.getBoolean(ARG_MAIN);
            from = savedInstanceState.getInt(ARG_FROM_POINT);
            singlePage = savedInstanceState.getBoolean(ARG_SINGLE_PAGE);
            this.startData = savedInstanceState.getBundle(ARG_DATA);

            link = savedInstanceState.getBoolean("link");
        }

        // getLoggedUser also caches the user in the field that onResume checks.
        if (getLoggedUser() != null) {
            getFirebaseAnalytics().setUserId(String.valueOf(getLoggedUser().getId()));
        }

        // force is true only on a fresh launch of a root instance; otherwise the network is used
        // only for an empty table. downloadUserInfo comes after downloadCountries, so it gets the
        // country list as loaded from the table at that moment.
        downloadLanguages(savedInstanceState == null && main);
        downloadCountries(savedInstanceState == null && main);
        // download user info
        downloadUserInfo();
        downloadFishes(savedInstanceState == null && main);
        downloadFishings(savedInstanceState == null && main);
        downloadBazzarCategories(savedInstanceState == null && main);
        downloadSpotCategories(savedInstanceState == null && main);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("Main activity", "On new intent");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores a fragment reference that the recreation branch of onCreate resolves with
        // getFragment under the same key.
        getSupportFragmentManager().putFragment(outState, KEY_MAIN_MANAGER, (Fragment) mainFragmentManager);
        outState.putBoolean(ARG_MAIN, main);
        outState.putInt(ARG_FROM_POINT, from);
        outState.putBoolean(ARG_SINGLE_PAGE, singlePage);
        outState.putBoolean("link", link);
        outState.putBundle(ARG_DATA, startData);
    }

    /**
     * Zero animation resources give the first screen no transition.
     */
    @Override
    public void addStartFragment(BaseFragment fragment, boolean isBack) {
        replaceFragment(fragment, isBack, 0, 0, 0, 0);
    }

    @Override
    public void replaceFragment(BaseFragment fragment, boolean isBack) {
        replaceFragment(fragment, isBack, R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
    }

    /**
     * replace removes whatever is in main_container. With isBack, the transaction goes on the back
     * stack under the fragment's simple class name, so back undoes it.
     */
    @Override
    public void replaceFragment(BaseFragment fragment, boolean isBack, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        ft.replace(R.id.main_container, fragment);

        if (isBack)
            ft.addToBackStack(fragment.getClass().getSimpleName());

        ft.commit();
    }

    /**
     * Unlike replaceFragment, this leaves the fragment already in the container and adds the new
     * one on top.
     */
    @Override
    public void addFragment(BaseFragment fragment, boolean isBack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.main_container, fragment);

        if (isBack)
            ft.addToBackStack(fragment.getClass().getSimpleName());

        ft.commit();
    }

    /**
     * The attached fragment that implements MainFragmentManager becomes the target of bindItem in
     * onActivityResult; a later one replaces an earlier one.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof MainFragmentManager) {
            mainFragmentManager = (MainFragmentManager) fragment;
        }
    }

    public MainFragmentManager getMainFragmentManager() {
        return mainFragmentManager;
    }

    /**
     * Subscribers are asked in priority order, and one returning false has handled the press,
     * which stops the rest. If all pass, a root instance with an empty back stack shows ExitDialog
     * instead of closing; otherwise the default back behaviour runs. Any exception is printed and
     * the press is dropped.
     */
    @Override
    public void onBackPressed() {
        try {
            for (Map.Entry<BaseFragment, Integer> subscriber : backSubscribers.entrySet()) {
                if (!subscriber.getKey().onBackPressed()) {
                    return;
                }
            }

            if (getSupportFragmentManager().getBackStackEntryCount() == 0 && main) {
                ExitDialog.newInstance().show(getSupportFragmentManager(), ExitDialog.class.getSimpleName());
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void triggerBackPress() {
        onBackPressed();
    }

    /**
     * A fragment that is already registered keeps its first priority, but the map is re-sorted on
     * every call. For example, priorities 1 and 5 end up stored as 5, then 1.
     */
    @Override
    public void addSubscriber(BaseFragment subscriber, int priority) {
        Log.d("add subscriber", subscriber.getClass().getSimpleName() + ", " + priority);
        if (!backSubscribers.containsKey(subscriber)) {
            Log.d("add subscriber", "put");
            backSubscribers.put(subscriber, priority);
        }

        List list = new LinkedList(backSubscribers.entrySet());
        // Defined Custom Comparator here
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Integer) ((Map.Entry) (o1)).getValue()) < ((Integer) ((Map.Entry) (o2)).getValue()) ? 1 : -1;
            }
        });

        // Here I am copying the sorted list in HashMap
        // using LinkedHashMap to preserve the insertion order
        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put((BaseFragment)entry.getKey(), (Integer) entry.getValue());
        }
        backSubscribers = sortedHashMap;
    }

    @Override
    public void removeSubscriber(BaseFragment baseFragment) {
        if (backSubscribers.containsKey(baseFragment))
            backSubscribers.remove(baseFragment);
    }

    /**
     * Besides emptying the subscriber map, this pops every back-stack entry, leaving only
     * fragments added without isBack.
     */
    @Override
    public void clearSubscribers() {
        if (this.backSubscribers != null) {
            this.backSubscribers.clear();
        }
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }


    /**
     * Fetched lazily so that a caller running before onCreate assigns the field still gets the
     * session.
     */
    @Override
    public DaoSession getDaoSession() {
        if (daoSession == null)
            daoSession = ((PritaNexApp) getApplication()).getDaoSession();

        return daoSession;
    }

    /**
     * Both notification checks start on every resume. The chat check runs directly and only when
     * logged in; the notify check is posted to a Handler, and an IllegalStateException from
     * startService is ignored there.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // start check notify service
        if (((PritaNexApp)getApplication()).isLoggedIn()) {
            startService(new Intent(this, CheckNotifyService.class).putExtra("type", NotifyCountReceiver.TYPE_CHAT));
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    startService(new Intent(MainActivity.this, CheckNotifyService.class).putExtra("type", NotifyCountReceiver.TYPE_NOTIFY));
                } catch (IllegalStateException ignored) {
                }
            }
        });
        // user last activity update
        if (user != null) {
            // Limits the update to once a day: 1000 * 60 * 60 * 24 = 86,400,000 ms. The default of
            // 0 makes the first resume always send. The time is saved when the request starts, not
            // when it succeeds.
            long lastUpdate = preferences.getLong("last_activity", 0);
            if (System.currentTimeMillis() - lastUpdate > 1000 * 60 * 60 * 24) {
                // update user activity, only once a day
                Bundle data = new Bundle();
                data.putString("hash", user.getHash());
                data.putLong("id_user", user.getId());

                new DownloadTask(this)
                        .setData(data)
                        .execute(new UserLastActivityEndpoint());

                preferences.edit().putLong("last_activity", System.currentTimeMillis()).apply();
            }
        }

        // resume an update that is already in progress
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Play reports DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS when an immediate update started
            // by the app has not finished, and requestUpdate shows its flow again.
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                requestUpdate(appUpdateInfo);
            }
        });
    }

    /**
     * Cached after the first call; setUser replaces it.
     */
    @Override
    public User getLoggedUser() {
        if (user == null) {
            user = ((PritaNexApp) getApplication()).getLoggedUser();
        }
        return user;
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String getLanguage() {
        return ((PritaNexApp) getApplication()).getLanguage();
    }

    /**
     * Serves the cached rows, ordered by Order, at once. A request tagged with the app's language
     * id is sent when force is set or the table is empty. On success the list is replaced right
     * away, and the table is cleared and refilled on a new thread; onError leaves the cached list
     * in place.
     */
    private void downloadLanguages(boolean force) {

        final LanguageDao languageDao = daoSession.getLanguageDao();
        languages = languageDao.queryBuilder().orderAsc(LanguageDao.Properties.Order).list();

        if (languages.isEmpty())
            ;

        if (force || languages.size() == 0) {

            Bundle parameters = new Bundle();
            parameters.putInt("lang_id", ((PritaNexApp) getApplication()).getLanguageId());
            new DownloadTask(this)
                    .setParameters(parameters)
                    .setCallback(new RestCallback<List<Language>>() {
                        @Override
                        public void onSuccess(final List<Language> items) {
                            languages = items;
                            // store to database
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    languageDao.deleteAll();
                                    languageDao.insertOrReplaceInTx(items);
                                }
                            }).start();
                        }

                        @Override
                        public void onError(String message) {

                        }
                    }).executeParallel(new LanguagesEndpoint());
        }
    }

    @Override
    public List<Language> getLanguages() {
        return languages;
    }

    /**
     * Two chained requests: the CountriesEndpoint result goes to CountriesGpsEndpoint with the
     * same parameters. Only the second result becomes the list and the stored rows, and a failure
     * at either step keeps the cached list.
     */
    private void downloadCountries(boolean force) {

        final CountryDao countryDao = daoSession.getCountryDao();
        countries = countryDao.queryBuilder().orderAsc(CountryDao.Properties.Order).list();

        if (countries.isEmpty())
            ;

        if (force || countries.size() == 0) {

            final Bundle parameters = new Bundle();
            parameters.putInt("lang_id", ((PritaNexApp) getApplication()).getLanguageId());
            new DownloadTask(this)
                    .setParameters(parameters)
                    .setCallback(new RestCallback<List<Country>>() {
                        @Override
                        public void onSuccess(List<Country> items) {
                            new DownloadTask(MainActivity.this).setParameters(parameters)
                                    .setCallback(new RestCallback<List<Country>>() {
                                        @Override
                                        public void onSuccess(List<Country> items) {
                                            countries = items;
                                            // store to database
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    countryDao.deleteAll();
                                                    countryDao.insertOrReplaceInTx(items);
                                                }
                                            }).start();
                                        }
                                        @Override
                                        public void onError(String message) {

                                        }
                                    }).execute(new CountriesGpsEndpoint(items));
                        }
                        @Override
                        public void onError(String message) {

                        }
                    }).executeParallel(new CountriesEndpoint());
        }
    }

    @Override
    public List<Country> getCountries() {
        return countries;
    }

    /**
     * Same cache-then-download pattern as downloadLanguages, for fish ordered by Order.
     */
    private void downloadFishes(boolean force) {

        final FishDao fishDao = daoSession.getFishDao();
        fishes = fishDao.queryBuilder().orderAsc(FishDao.Properties.Order).list();

        if (fishes.isEmpty())
            ;

        if (force || fishes.size() == 0) {

            Bundle parameters = new Bundle();
            parameters.putInt("lang_id", ((PritaNexApp) getApplication()).getLanguageId());
            new DownloadTask(this)
                    .setParameters(parameters)
                    .setCallback(new RestCallback<List<Fish>>() {
                        @Override
                        public void onSuccess(List<Fish> items) {
                            fishes = items;
                            // store to database
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    fishDao.deleteAll();
                                    fishDao.insertOrReplaceInTx(items);
                                }
                            }).start();
                        }

                        @Override
                        public void onError(String message) {

                        }
                    }).executeParallel(new FishesEndpoint());
        }
    }

    @Override
    public List<Fish> getFishes() {
        return fishes;
    }

    /**
     * Same pattern for fishing types ordered by Order.
     */
    private void downloadFishings(boolean force) {

        final FishingDao fishingDao = daoSession.getFishingDao();
        fishings = fishingDao.queryBuilder().orderAsc(FishingDao.Properties.Order).list();

        if (fishings.isEmpty())
            ;

        if (force || fishings.size() == 0) {

            Bundle parameters = new Bundle();
            parameters.putInt("lang_id", ((PritaNexApp) getApplication()).getLanguageId());
            new DownloadTask(this)
                    .setParameters(parameters)
                    .setCallback(new RestCallback<List<Fishing>>() {
                        @Override
                        public void onSuccess(List<Fishing> items) {
                            fishings = items;
                            // store to database
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    fishingDao.deleteAll();
                                    fishingDao.insertOrReplaceInTx(items);
                                }
                            }).start();
                        }

                        @Override
                        public void onError(String message) {

                        }
                    }).executeParallel(new FishingEndpoint());
        }
    }

    /**
     * Sends no request without a logged user. On success the UserInfo is attached to the cached
     * user, which isCZUser reads, and a failure leaves the user without fresh info. The endpoint
     * receives the countries list object as it stood when this method was called.
     */
    private void downloadUserInfo() {
        if (getLoggedUser() == null)
            return;

        final Bundle parameters = new Bundle();
        parameters.putString("lang", getLanguage());
        parameters.putString("hash", getLoggedUser().getHash());
        parameters.putLong("id_user", getLoggedUser().getId());

        new DownloadTask(this)
                .setParameters(parameters)
                .setCallback(new RestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(final UserInfo item) {
                        User user = getLoggedUser();
                        user.setUserInfo(item);
                        setUser(user);
                        // Account type 1 is reported as personal, and any other value as business.
                        getFirebaseAnalytics().setUserProperty(
                                "account_type",
                                item.getAccountType() == 1 ? "personal" : "business");
                    }

                    @Override
                    public void onError(String message) {

                    }
                })
                .execute(new LoggedUserInfoEndpoint(countries));
    }

    @Override
    public List<Fishing> getFishings() {
        return fishings;
    }


    /**
     * Same pattern ordered by Position. The background thread stores the bazzarCategories field
     * that onSuccess just set.
     */
    private void downloadBazzarCategories(boolean force) {

        final BazzarCategoryDao categoryDao = daoSession.getBazzarCategoryDao();
        bazzarCategories = categoryDao.queryBuilder().orderAsc(BazzarCategoryDao.Properties.Position).list();

        if (bazzarCategories.isEmpty())
            ;

        if (force || bazzarCategories.size() == 0) {

            Bundle parameters = new Bundle();
            parameters.putInt("lang_id", ((PritaNexApp) getApplication()).getLanguageId());
            new DownloadTask(this)
                    .setParameters(parameters)
                    .setCallback(new RestCallback<List<BazzarCategory>>() {
                        @Override
                        public void onSuccess(List<BazzarCategory> items) {
                            bazzarCategories = items;
                            // store to database
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    categoryDao.deleteAll();
                                    categoryDao.insertOrReplaceInTx(bazzarCategories);
                                }
                            }).start();
                        }

                        @Override
                        public void onError(String message) {

                        }
                    }).executeParallel(new BazzarCategoryEndpoint());
        }
    }


    @Override
    public List<BazzarCategory> getBazzarCategories() {
        return bazzarCategories;
    }

    /**
     * Same pattern for spot categories ordered by Position.
     */
    private void downloadSpotCategories(boolean force) {

        final SpotCategoryDao categoryDao = daoSession.getSpotCategoryDao();
        spotCategories = categoryDao.queryBuilder().orderAsc(SpotCategoryDao.Properties.Position).list();

        if (spotCategories.isEmpty())
            ;

        if (force || spotCategories.size() == 0) {

            Bundle parameters = new Bundle();
            parameters.putInt("lang_id", ((PritaNexApp) getApplication()).getLanguageId());
            new DownloadTask(this)
                    .setParameters(parameters)
                    .setCallback(new RestCallback<List<SpotCategory>>() {
                        @Override
                        public void onSuccess(List<SpotCategory> items) {
                            spotCategories = items;
                            // store to database
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    categoryDao.deleteAll();
                                    categoryDao.insertOrReplaceInTx(spotCategories);
                                }
                            }).start();
                        }

                        @Override
                        public void onError(String message) {

                        }
                    }).executeParallel(new SpotCategoryEndpoint());
        }
    }

    @Override
    public List<SpotCategory> getSpotCategories() {
        return spotCategories;
    }

    @Override
    public boolean isFirstActivity() {
        return main;
    }

    /**
     * ARG_FROM_POINT: -1 when absent, and always -1 for deep links.
     */
    @Override
    public int getPreviousPosition() {
        return from;
    }

    @Override
    public boolean isSinglePage() {
        return singlePage;
    }

    /**
     * Returns the deep copy made on a fresh start, or the saved bundle after recreation.
     */
    @Override
    public Bundle getStartData() {
        return startData;
    }

    @Override
    public FirebaseAnalytics getFirebaseAnalytics() {
        // This returns null when the application is not a PritaNexApp; callers in this class do
        // not check for that.
        if (getApplication() instanceof PritaNexApp) {
            return ((PritaNexApp) getApplication()).getFirebaseAnalytics();
        }
        return null;
    }

    /**
     * Sets the result, then finishes. A deep-link instance also opens a new root MainActivity on
     * the page in RESULT_EXTRA_POSITION with empty start data; 0, the gallery point, is used when
     * the extra is missing.
     */
    public void setResultAndFinish(int result, Intent data) {
        setResult(result, data);
        finish();

        if (link) {
            Bundle bundle = new Bundle();
            Intent intent = MainActivity.createIntent(this, data.getIntExtra(RESULT_EXTRA_POSITION, 0), bundle);
            intent.putExtra(ARG_MAIN, true);
            startActivity(intent);
        }
    }

    /**
     * Only MAIN_REQUEST_CODE with RESULT_OK is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MainActivity.MAIN_REQUEST_CODE && resultCode == RESULT_OK) {
            // A root instance relaunches its own intent with FLAG_ACTIVITY_CLEAR_TOP and the
            // requested start point, HOME if none. A non-root instance forwards the same action
            // and start point to its caller and finishes, so the request passes through each
            // non-root instance until a root one acts on it.
            if (data.getIntExtra(RESULT_EXTRA_ACTION, -1) == RESULT_ACTION_RESTART) {
                Log.d("on activity result", "#1");
                if (main) {
                    Log.d("on activity result", "#2");
                    Intent intent = getIntent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(ARG_START_POINT, data.getIntExtra(ARG_START_POINT, START_POINT_HOME));
                    startActivity(intent);
                } else {
                    Log.d("on activity result", "#3");
                    setResult(RESULT_OK, new Intent()
                            .putExtra(RESULT_EXTRA_ACTION, RESULT_ACTION_RESTART)
                            .putExtra(ARG_START_POINT, data.getIntExtra(ARG_START_POINT, START_POINT_HOME)));
                }
                finish();
            } else if (data.getIntExtra(RESULT_EXTRA_ACTION, -1) == RESULT_ACTION_LOG_OUT) {
                if (main)
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                else setResult(RESULT_OK, new Intent().putExtra(RESULT_EXTRA_ACTION, RESULT_ACTION_LOG_OUT));
                finish();
            } else if (data.getIntExtra(RESULT_EXTRA_ACTION, -1) == RESULT_ACTION_POSITION) {
                if (singlePage || mainFragmentManager == null) {
                    if (singlePage) {
                        if (link) {
                            setResultAndFinish(RESULT_OK, data);
                        } else {
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                } else {
                    getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mainFragmentManager.bindItem(data.getIntExtra(RESULT_EXTRA_POSITION, 0), null);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFragment.reset();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("MainActivity", "onConfigChange");
    }

    /**
     * Regex.matches needs the whole string to match, hence the leading and trailing .*. The id is
     * the path segment after "user". For example, ".../user/42" splits on "/" into segments ending
     * in "user" and "42", giving 42, while ".../user/42?x=1" leaves "42?x=1", which fails to parse
     * and gives null.
     */
    private Long actionGetUserId(Uri actionUri) {
        Regex pattern = new Regex(".*fishsurfing\\.com\\/user\\/[0-9]+.*");

        if (actionUri != null && pattern.matches(actionUri.toString())) {
            String[] parts = actionUri.toString().split("/");
            for (int i = 0; i < parts.length; i++) {
                if (i > 0 && parts[i - 1].equals("user")) {
                    try {
                        long userId = Long.valueOf(parts[i]);
                        return userId;
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * For gallery links with an id query, ".../gallery/?id=7" leaves the segment "?id=7", stripped
     * to 7. "?id=7&p=2" leaves "7&p=2", which fails to parse and returns null.
     */
    private Long actionGetGalleryId(Uri actionUri) {
        Regex pattern = new Regex(".*fishsurfing\\.com\\/gallery\\/\\?id=[0-9]+.*");

        if (actionUri != null && pattern.matches(actionUri.toString())) {
            String[] parts = actionUri.toString().split("/");
            for (int i = 0; i < parts.length; i++) {
                if (i > 0 && parts[i - 1].equals("gallery")) {
                    try {
                        long galleryId = Long.valueOf(parts[i].replace("?id=", ""));
                        return galleryId;
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Parses blog links the same way as gallery links: ".../blog/?id=3" gives 3.
     */
    private Long actionGetBlogId(Uri actionUri) {
        Regex pattern = new Regex(".*fishsurfing\\.com\\/blog\\/\\?id=[0-9]+.*");

        if (actionUri != null && pattern.matches(actionUri.toString())) {
            String[] parts = actionUri.toString().split("/");
            for (int i = 0; i < parts.length; i++) {
                if (i > 0 && parts[i - 1].equals("blog")) {
                    try {
                        long blogId = Long.valueOf(parts[i].replace("?id=", ""));
                        return blogId;
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * This is only reached on the logged-in path of onCreate, which is what allows getLoggedUser()
     * to be used without a null check. A missing type logs nothing.
     */
    private void logNotificationOpen(String type) {
        if (type == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("notify_type", type);
        bundle.putLong("user_id", ((PritaNexApp)getApplicationContext()).getLoggedUser().getId());

        AnalyticsUtils.logEvent(getApplicationContext(), "notify_open", bundle);
    }

    /**
     * The deep-link helpers only write ARG_START_POINT into this activity's intent and add keys to
     * startData; onCreate reads both afterwards.
     */
    private void deepLinkGallery(Bundle bundle, Bundle startData) {
        Log.d("deeplinkk", "gallery 1");
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_GALLERY);
        if (bundle.containsKey("id")) {
            Log.d("deeplinkk", "gallery 2");
            // The "id" extra is a string. A non-numeric value is treated like a missing id. With an
            // id, BIND_TYPE_DETAIL goes with detail_id; without one, bind_type is BIND_TYPE_NORMAL.
            try {
                startData.putLong("detail_id", Long.parseLong(bundle.getString("id")));
                startData.putInt("bind_type", GalleryFragment.BIND_TYPE_DETAIL);
            } catch (NumberFormatException e) {
                startData.putInt("bind_type", GalleryFragment.BIND_TYPE_NORMAL);
            }
        } else {
            Log.d("deeplinkk", "gallery 3");
            startData.putInt("bind_type", GalleryFragment.BIND_TYPE_NORMAL);
        }
    }

    /**
     * Saved-content links share bind_type 100 (BIND_TYPE_SAVED on the gallery and GPS pages) and
     * differ only in the start page.
     */
    private void deepLinkSavedGallery(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_GALLERY);
        startData.putInt("bind_type", GalleryFragment.BIND_TYPE_SAVED);
    }

    private void deepLinkSavedBlog(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_BLOG);
        startData.putInt("bind_type", 100);
    }

    private void deepLinkSavedGps(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_GPS);
        startData.putInt("bind_type", GPSFragment.BIND_TYPE_SAVED);
    }

    private void deepLinkSavedBazaar(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_MARKETPLACE);
        startData.putInt("bind_type", 100);
    }

    /**
     * Opens the GPS page with bind_type 101 and no id.
     */
    private void deepLinkCreateGuide(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_GPS);
        startData.putInt("bind_type", 101);
    }

    /**
     * Handles the id like the gallery helper, for the blog page.
     */
    private void deepLinkBlog(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_BLOG);
        if (bundle.containsKey("id")) {
            try {
                startData.putLong("detail_id", Long.parseLong(bundle.getString("id")));
                startData.putInt("bind_type", BlogFragment.BIND_TYPE_DETAIL);
            } catch (NumberFormatException e) {
                startData.putInt("bind_type", BlogFragment.BIND_TYPE_NORMAL);
            }
        } else {
            startData.putInt("bind_type", BlogFragment.BIND_TYPE_NORMAL);
        }
    }

    /**
     * Handles the id like the gallery helper, for the marketplace page.
     */
    private void deepLinkBazzar(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_MARKETPLACE);
        if (bundle.containsKey("id")) {
            try {
                startData.putLong("detail_id", Long.parseLong(bundle.getString("id")));
                startData.putInt("bind_type", MarketplaceFragment.BIND_TYPE_DETAIL);
            } catch (NumberFormatException e) {
                startData.putInt("bind_type", MarketplaceFragment.BIND_TYPE_NORMAL);
            }
        } else {
            startData.putInt("bind_type", MarketplaceFragment.BIND_TYPE_NORMAL);
        }
    }

    /**
     * GPS detail uses the key "id" instead of "detail_id", and passes the link's "tag" extra as
     * "category", which is null when the link has no tag.
     */
    private void deepLinkGps(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_GPS);
        if (bundle.containsKey("id")) {
            try {
                long id = Long.parseLong(bundle.getString("id"));
                String tag = bundle.getString("tag");
                startData.putLong("id", id);
                startData.putString("category", tag);
                startData.putInt("bind_type", GPSFragment.BIND_TYPE_DETAIL);
            } catch (NumberFormatException e) {
                startData.putInt("bind_type", GPSFragment.BIND_TYPE_NORMAL);
            }
        } else {
            startData.putInt("bind_type", GPSFragment.BIND_TYPE_NORMAL);
        }
    }

    private void deepLinkGuide(Bundle bundle, Bundle startData) {
        // These links require a numeric "id" extra; a link without one is ignored.
        long id;
        try {
            id = Long.parseLong(bundle.getString("id"));
        } catch (NumberFormatException e) {
            return;
        }
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_GPS);
        startData.putLong("id", id);
        startData.putString("category", "guide");
        startData.putInt("bind_type", GPSFragment.BIND_TYPE_DETAIL);
    }

    /**
     * Long.parseLong also throws NumberFormatException for null, so a missing id returns too, and
     * the page then comes from the intent's own ARG_START_POINT. Personal spots open as GPS detail
     * with category "my-spots".
     */
    private void deepLinkSpots(Bundle bundle, Bundle startData) {
        long id;
        try {
            id = Long.parseLong(bundle.getString("id"));
        } catch (NumberFormatException e) {
            return;
        }
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_GPS);
        startData.putLong("id", id);
        startData.putString("category", "my-spots");
        startData.putInt("bind_type", GPSFragment.BIND_TYPE_DETAIL);
    }

    /**
     * Like the guide and spot helpers, returns on a missing or non-numeric id; otherwise opens the
     * profile start point with that id.
     */
    private void deepLinkUser(Bundle bundle, Bundle startData) {
        long id;
        try {
            id = Long.parseLong(bundle.getString("id"));
        } catch (NumberFormatException e) {
            return;
        }
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_PROFILE);
        startData.putLong("id", id);
    }

    /**
     * Only sets the home start point; startData stays as received.
     */
    private void deepLinkTimeline(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_HOME);
    }

    /**
     * Ambassador URLs select the community position and the ambassadors tab inside the guide page.
     * "/community/users" and other community URLs open the guide page with no position set.
     */
    private void deepLinkCommunity(Bundle bundle, Bundle startData, String url) {
        if (url.contains("/community/ambassadors")) {
            startData.putInt("position", GuideFragment.POSITION_COMMUNITY);
            startData.putInt("c_position", CommunityFragment.TAB_AMBASSADORS);
        } else if (url.contains("/community/users")) {

        }
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_GUIDE);
    }

    /**
     * Sets no bind_type, so the marketplace page gets startData unchanged.
     */
    private void deepLinkMarketplace(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_MARKETPLACE);
    }

    private void deepLinkAmbassadors(Bundle bundle, Bundle startData) {
        this.getIntent().putExtra(ARG_START_POINT, START_POINT_GUIDE);
        startData.putInt("position", GuideFragment.POSITION_COMMUNITY);
        startData.putInt("c_position", CommunityFragment.TAB_AMBASSADORS);
    }

    /**
     * && binds tighter than ||, so the result is true whenever the app language is "cs", whoever
     * the user is. Otherwise it needs loaded user info whose country is "cz", ignoring case.
     */
    @Override
    public boolean isCZUser() {
        return getLoggedUser() != null
                && getLoggedUser().getUserInfo() != null
                && getLoggedUser().getUserInfo().getCountry().equalsIgnoreCase("cz") || getLanguage().equalsIgnoreCase("cs");
    }

    ///////////////////////////////////////////////////////////////////////////
    // AppUpdate
    ///////////////////////////////////////////////////////////////////////////
    private static final int UPDATE_REQUEST_CODE = 5001;

    /**
     * Created in onCreate before checkUpdateAvailable; onResume uses it too.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Asks Play for update info on each onCreate. Only an available update that allows the
     * IMMEDIATE type starts the full-screen update flow.
     */
    private void checkUpdateAvailable() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                //Update
                requestUpdate(appUpdateInfo);
            }
        });
    }

    /**
     * Starts the IMMEDIATE flow from this activity with UPDATE_REQUEST_CODE. A SendIntentException
     * is only printed, and the app keeps running without the update.
     */
    private void requestUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }


}
