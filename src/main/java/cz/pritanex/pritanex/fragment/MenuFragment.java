/*
 * Side-menu screen that shows the logged-in user's photo, name, address and country flag, and
 * sends each menu tap to another fragment or activity, logging most taps as analytics events. In
 * onCreate the UserInfo it shows is taken from saved state, then from the logged user, and only as
 * a last resort fetched over the network by loadUserInfo. bindLayout copies that data into the
 * views, called either from onViewCreated when the data is already there or from the fetch
 * callback once the view exists. Tutorial activities report back through onActivityResult, which
 * swaps in the follow-up fragment.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.canhub.cropper.CropImage;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.DonateActivity;
import cz.pritanex.pritanex.activity.FriendsTutorialActivity;
import cz.pritanex.pritanex.activity.GpsTutorialActivity;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.activity.PostsTutorialActivity;
import cz.pritanex.pritanex.fragment.addgps.AddGpsFragment;
import cz.pritanex.pritanex.model.MainMenuStats;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.BaseEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.util.GlideApp;
import java.util.Locale;

public class MenuFragment
  extends BaseFragment
{
  /**
   * Request codes passed to startActivityForResult or matched in the result callbacks;
   * REQUEST_STORAGE is only compared in onRequestPermissionsResult.
   */
  private static final int REQUEST_POSTS = 4;
  private static final int REQUEST_STORAGE = 2;
  private static final int REQUEST_TUTORIAL = 3;
  @BindView(R.id.left_menu_address)
  protected TextView address;
  @BindView(R.id.left_menu_flag)
  protected ImageView flag;
  @BindView(R.id.left_menu_name)
  protected TextView name;
  @BindView(R.id.left_menu_photo)
  protected ImageView profilePhoto;
  private MainMenuStats stats = null;
  /**
   * Source of everything bindLayout shows; it survives recreation through onSaveInstanceState
   * under the "userInfo" key.
   */
  private UserInfo userInfo;
  /**
   * Cached inflated layout, so a fragment coming back from the back stack returns the same view
   * from onCreateView instead of inflating a new one.
   */
  private View rootView = null;

  public MenuFragment() {}

  public static MenuFragment newInstance()
  {
    return new MenuFragment();
  }

  /**
   * Needs userInfo non-null and the bound views present, and both callers check for that first.
   * The city is shown only when it is non-null, not blank and not the literal text "null",
   * formatted together with the country name through the address string; otherwise the country
   * name alone is shown.
   */
  private void bindLayout()
  {
    Log.d("Menu fragment", "bind layout");
    GlideApp.with(this).load(this.userInfo.getPhotoURL()).placeholder(R.drawable.profile_avatar).into(this.profilePhoto);
    this.name.setText(this.userInfo.getDisplayName());
    if (this.userInfo.getCity() != null && !this.userInfo.getCity().trim().isEmpty() && !this.userInfo.getCity().equals("null")) {
      this.address.setText(getString(R.string.address, new Object[] { this.userInfo.getCity(), this.userInfo.getCountryName() }));
    } else {
      this.address.setText(this.userInfo.getCountryName());
    }
    // The flag image is read from the app assets by lowercased country code, so country "CZ" loads
    // flags/cz.png; Locale.ROOT keeps the lowercasing the same whatever the device language is.
    GlideApp.with(this).load(Uri.parse("file:///android_asset/flags/" + this.userInfo.getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(this.flag);
  }

  private void chooseProfilePhoto()
  {
    // Passing this fragment as the target sends the crop result to this fragment rather than to
    // the host activity.
    CropImage.activity().setFixAspectRatio(true).start(requireContext(), this);
  }

  /**
   * Sends the language, user id and hash as request parameters. On success it stores the info on
   * the logged user and pushes that user back through setUser while the fragment is still
   * attached. It keeps the info locally and binds only if the view already exists; otherwise
   * onViewCreated binds later from the stored field.
   */
  private void loadUserInfo()
  {
    Bundle bundle = new Bundle();
    User user = getCallback().getLoggedUser();
    bundle.putString("lang", getCallback().getLanguage());
    bundle.putLong("id_user", user.getId());
    bundle.putString("hash", user.getHash());
    new DownloadTask(getContext()).setParameters(bundle).setCallback(new RestCallback<UserInfo>() {
      @Override
      public void onSuccess(UserInfo info)
      {
        if (MenuFragment.this.getCallback() != null) {
          User loggedUser = MenuFragment.this.getCallback().getLoggedUser();
          loggedUser.setUserInfo(info);
          MenuFragment.this.getCallback().setUser(loggedUser);
        }
        MenuFragment.this.userInfo = info;
        if (MenuFragment.this.getView() != null) {
          MenuFragment.this.bindLayout();
        }
      }

      @Override
      public void onError(String message) {}
    }).execute(new BaseEndpoint[] { new LoggedUserInfoEndpoint(this.callback.getCountries()) });
  }

  @OnClick(R.id.left_menu_web_support)
  protected void showInfo()
  {
    // Menu items that open another screen also log a "menu_click" event carrying the item key and
    // the logged user id.
    getCallback().replaceFragment(InfoFragment.newInstance(), true);
    Bundle bundle = new Bundle();
    bundle.putString("menu_item", "support");
    bundle.putLong("user_id", getCallback().getLoggedUser().getId());
    AnalyticsUtils.logEvent(getContext(), "menu_click", bundle);
  }

  @OnClick(R.id.left_menu_donate)
  protected void donate()
  {
    // Starts DonateActivity only while attached; no analytics event is logged for this item.
    if (getActivity() != null) {
      getActivity().startActivity(new Intent(getActivity(), DonateActivity.class));
    }
  }

  @OnClick(R.id.left_menu_posts)
  protected void goToSavedPosts()
  {
    startActivityForResult(new Intent(getContext(), PostsTutorialActivity.class), REQUEST_POSTS);
    Bundle bundle = new Bundle();
    bundle.putString("menu_item", "saved");
    bundle.putLong("user_id", getCallback().getLoggedUser().getId());
    AnalyticsUtils.logEvent(getContext(), "menu_click", bundle);
  }

  @OnClick(R.id.profile_card)
  protected void goToMyProfile()
  {
    Bundle bundle = new Bundle();
    bundle.putLong("id", getCallback().getLoggedUser().getId());
    // The request goes through the host activity, so the MAIN_REQUEST_CODE result reaches the
    // activity, not this fragment's onActivityResult. The bundle variable is then reused for the
    // analytics event.
    requireActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_PROFILE, MainActivity.START_POINT_MENU, bundle), MainActivity.MAIN_REQUEST_CODE);
    bundle = new Bundle();
    bundle.putString("menu_item", "profile");
    bundle.putLong("user_id", getCallback().getLoggedUser().getId());
    AnalyticsUtils.logEvent(getContext(), "menu_click", bundle);
  }

  @OnClick(R.id.left_menu_search_user)
  protected void goToSearchUsers()
  {
    startActivity(new Intent(getContext(), FriendsTutorialActivity.class));
    Bundle bundle = new Bundle();
    bundle.putString("menu_item", "findfriends");
    bundle.putLong("user_id", getCallback().getLoggedUser().getId());
    AnalyticsUtils.logEvent(getContext(), "menu_click", bundle);
  }

  @OnClick(R.id.left_menu_map)
  protected void exploreMap()
  {
    // Opens MainActivity at its GPS start point with an empty argument bundle.
    requireActivity().startActivityForResult(MainActivity.createIntent(getContext(), MainActivity.START_POINT_GPS, MainActivity.START_POINT_MENU, new Bundle()), MainActivity.MAIN_REQUEST_CODE);
    Bundle bundle = new Bundle();
    bundle.putString("menu_item", "gps");
    bundle.putLong("user_id", getCallback().getLoggedUser().getId());
    AnalyticsUtils.logEvent(getContext(), "menu_click", bundle);
  }

  @OnClick(R.id.left_menu_share)
  protected void sharePritanex()
  {
    // data holds a Bundle, then the share Intent, then a second Bundle, hence the casts. A
    // "user_share" event is logged before the chooser opens and a "menu_click" event after; the
    // first reads the user from the application object, the second from the callback.
    Object data = new Bundle();
    ((Bundle)data).putString("section", "app");
    ((Bundle)data).putLong("user_id", ((PritaNexApp)getContext().getApplicationContext()).getLoggedUser().getId());
    ((Bundle)data).putInt("in_app", 0);
    AnalyticsUtils.logEvent(getContext(), "user_share", (Bundle)data);
    data = new Intent("android.intent.action.SEND");
    ((Intent)data).setType("text/plain");
    ((Intent)data).putExtra("android.intent.extra.TEXT", "https://www.app.example?utm_source=link&utm_medium=share&utm_campaign=app-link-share");
    startActivity(Intent.createChooser((Intent)data, "share app.example"));
    data = new Bundle();
    ((Bundle)data).putString("menu_item", "share");
    ((Bundle)data).putLong("user_id", getCallback().getLoggedUser().getId());
    AnalyticsUtils.logEvent(getContext(), "menu_click", (Bundle)data);
  }

  @OnClick(R.id.left_menu_bussiness)
  protected void becomeFishingGuide()
  {
    Intent intent = new Intent(getContext(), GpsTutorialActivity.class);
    // Requires this fragment to already hold its UserInfo.
    if (this.userInfo == null) {
      return;
    }
    // The tutorial receives the account type plus "add" and "business" flags set to true.
    intent.putExtra("type", this.userInfo.getAccountType());
    intent.putExtra("add", true);
    intent.putExtra("business", true);
    // REQUEST_TUTORIAL is handled in onActivityResult by opening AddGpsFragment.
    startActivityForResult(intent, REQUEST_TUTORIAL);
  }

  @OnClick(R.id.menu_back)
  protected void goBack()
  {
    getCallback().triggerBackPress();
  }

  @OnClick(R.id.left_menu_account_settings)
  protected void goToAccountSettings()
  {
    getCallback().replaceFragment(AccountSettingsFragment.newInstance(), true);
    Bundle bundle = new Bundle();
    bundle.putString("menu_item", "settings");
    bundle.putLong("user_id", getCallback().getLoggedUser().getId());
    AnalyticsUtils.logEvent(getContext(), "menu_click", bundle);
  }

  protected String getAnalyticsScreenName()
  {
    return "menu_main";
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // After a finished tutorial, open the matching screen
    if ((requestCode == REQUEST_TUTORIAL) && (resultCode == Activity.RESULT_OK) && (getContext() != null)) {
      getCallback().replaceFragment(AddGpsFragment.newInstance(), true);
    }
    if ((requestCode == REQUEST_POSTS) && (resultCode == Activity.RESULT_OK) && (getContext() != null)) {
      getCallback().replaceFragment(SavedPostsFragment.newInstance(), true);
    }
  }

  /**
   * userInfo is looked up in order: saved state, then the logged user's cached info, then a
   * network fetch only when both are missing. While ProfileFragment.afterAvatarChange is set, the
   * profile screen opens straight away on every creation.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (this.userInfo == null) {
      if (savedInstanceState != null) {
        this.userInfo = ((UserInfo)savedInstanceState.getParcelable("userInfo"));
      }
      if (this.userInfo == null && getCallback().getLoggedUser().getUserInfo() != null) {
        this.userInfo = getCallback().getLoggedUser().getUserInfo();
      } else if (this.userInfo == null) {
        loadUserInfo();
      }
    }
    if (ProfileFragment.afterAvatarChange) {
      goToMyProfile();
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.fragment_menu, container, false);
    }
    return this.rootView;
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Storage permission granted
    if ((requestCode == REQUEST_STORAGE) && (grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
      chooseProfilePhoto();
    }
  }

  /**
   * Saving the info lets onCreate restore it after recreation without another fetch.
   */
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putParcelable("userInfo", this.userInfo);
  }

  /**
   * Binds only when the data is ready; if a fetch is still pending, its success callback does the
   * binding instead.
   */
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    if (this.userInfo != null) {
      bindLayout();
    }
  }

  public boolean toolbarPadding()
  {
    return true;
  }
}
