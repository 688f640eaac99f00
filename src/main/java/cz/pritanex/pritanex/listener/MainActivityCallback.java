/*
 * Contract for the main host. It provides Firebase analytics and BaseFragment navigation by
 * replace, add, start and a triggered back press. It also exposes lookup lists of categories,
 * fishes, countries, fishings and languages, the current language and User, a DaoSession and a
 * start Bundle.
 */
package cz.pritanex.pritanex.listener;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.pritanex.pritanex.fragment.BaseFragment;
import cz.pritanex.pritanex.model.BazzarCategory;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.SpotCategory;
import cz.pritanex.pritanex.model.User;

import java.util.List;

public interface MainActivityCallback {
    FirebaseAnalytics getFirebaseAnalytics();

    void replaceFragment(BaseFragment baseFragment, boolean byTab);

    /**
     * Overload taking four animation values: two for the replace itself and two for popping it
     * back.
     */
    void replaceFragment(BaseFragment baseFragment, boolean byTab, int animationLeftToRight, int animationRightToLeft, int popAnimationLeftToRight, int popAnimationRightToLeft);

    void addFragment(BaseFragment baseFragment, boolean fromMenu);

    void addStartFragment(BaseFragment baseFragment, boolean byTab);

    void triggerBackPress();

    List<BazzarCategory> getBazzarCategories();

    List<SpotCategory> getSpotCategories();

    List<Fish> getFishes();

    List<Country> getCountries();

    List<Fishing> getFishings();

    List<Language> getLanguages();

    String getLanguage();

    /**
     * setUser is the write side and getLoggedUser the read side of the current User.
     */
    void setUser(User user);

    boolean isFirstActivity();

    boolean isSinglePage();

    User getLoggedUser();

    int getPreviousPosition();

    DaoSession getDaoSession();

    boolean isCZUser();

    /**
     * Start data comes as an android Bundle, the same carrier the managers use for filters.
     */
    Bundle getStartData();
}
