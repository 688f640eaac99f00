package cz.pritanex.pritanex.gallery;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import cz.pritanex.pritanex.fragment.BaseFragment;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.BazzarCategory;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.SpotCategory;
import cz.pritanex.pritanex.model.User;

/**
 * A bare host for fragments that need a MainActivityCallback: signed in as user 1, no lookup
 * lists, and a count of the back presses the fragments ask for.
 */
public class CallbackHostActivity extends AppCompatActivity implements MainActivityCallback {
    public int backPresses = 0;
    public User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user.setId(1);
        user.setHash("h");
    }

    public FirebaseAnalytics getFirebaseAnalytics() { return null; }
    public void replaceFragment(BaseFragment f, boolean byTab) {}
    public void replaceFragment(BaseFragment f, boolean byTab, int a, int b, int c, int d) {}
    public void addFragment(BaseFragment f, boolean fromMenu) {}
    public void addStartFragment(BaseFragment f, boolean byTab) {}
    public void triggerBackPress() { backPresses++; }
    public List<BazzarCategory> getBazzarCategories() { return new ArrayList<>(); }
    public List<SpotCategory> getSpotCategories() { return new ArrayList<>(); }
    public List<Fish> getFishes() { return new ArrayList<>(); }
    public List<Country> getCountries() { return new ArrayList<>(); }
    public List<Fishing> getFishings() { return new ArrayList<>(); }
    public List<Language> getLanguages() { return new ArrayList<>(); }
    public String getLanguage() { return "en"; }
    public void setUser(User user) {}
    public boolean isFirstActivity() { return true; }
    public boolean isSinglePage() { return false; }
    public User getUser_2() { return user; }
    public int getPreviousPosition() { return 0; }
    public DaoSession getDaoSession() { return null; }
    public boolean isCZUser() { return false; }
    public Bundle getStartData() { return null; }
}
