/*
 * Binds AddPhotoFragment's layout: it fills the fragment's view fields and wires its click
 * handlers. Some views are both a field and a click target; each of those is looked up once, cast
 * to the field's type and also given a listener. Every view with a listener is also kept in a
 * field of its own, so unbind can remove the listeners. unbind nulls all fragment view fields and
 * all listeners, and throws if it is called a second time.
 */
package cz.pritanex.pritanex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import cz.pritanex.pritanex.R;

public class AddPhotoFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fragment's fields; unbind copies it to a local variable before
   * clearing it.
   */
  private AddPhotoFragment target;

  /**
   * These seventeen fields hold exactly the views that get click listeners, including three that
   * have no matching fragment field.
   */
  private View view2131362034;

  private View view2131361850;

  private View view2131361950;

  private View view2131361952;

  private View view2131361953;

  private View view2131362734;

  private View view2131362735;

  private View view2131362737;

  private View view2131362739;

  private View view2131362738;

  private View view2131362740;

  private View view2131361956;

  private View view2131361954;

  private View view2131361958;

  private View view2131362256;

  private View view2131362042;

  private View view2131361852;

  public AddPhotoFragment_ViewBinding(final AddPhotoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType looks the view up and casts it, throwing when the id is absent or the
    // view has another type; the quoted text names the field in that error.
    target.addTabs = Utils.findRequiredViewAsType(source, R.id.add_tabs, "field 'addTabs'", TabLayout.class);
    target.photoContent = Utils.findRequiredViewAsType(source, R.id.add_content_photo, "field 'photoContent'", RelativeLayout.class);
    target.videoContent = Utils.findRequiredViewAsType(source, R.id.add_content_video, "field 'videoContent'", FrameLayout.class);
    target.youtubeUrl = Utils.findRequiredViewAsType(source, R.id.add_item_youtube_url, "field 'youtubeUrl'", EditText.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.add_image_preview, "field 'preview'", ImageView.class);
    // For a view used both ways, the lookup happens once and castView checks the type. The
    // description names both the field and the handler, so a missing view reports both uses.
    view = Utils.findRequiredView(source, R.id.add_disable_image, "field 'disableImage' and method 'disableImageClick'");
    target.disableImage = Utils.castView(view, R.id.add_disable_image, "field 'disableImage'", ImageButton.class);
    view2131362034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disableImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_choose_photo, "field 'addImage' and method 'choosePhotoClick'");
    target.addImage = Utils.castView(view, R.id.add_choose_photo, "field 'addImage'", Button.class);
    view2131361850 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choosePhotoClick();
      }
    });
    target.itemName = Utils.findRequiredViewAsType(source, R.id.add_item_name, "field 'itemName'", EditText.class);
    // The country button serves as both the shown value and the click target for chooseCountry;
    // its clear button is bound separately further down.
    view = Utils.findRequiredView(source, R.id.add_item_country, "field 'itemCountry' and method 'chooseCountry'");
    target.itemCountry = Utils.castView(view, R.id.add_item_country, "field 'itemCountry'", Button.class);
    view2131361950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCountry();
      }
    });
    target.countryFlag = Utils.findRequiredViewAsType(source, R.id.add_country_flag, "field 'countryFlag'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.add_item_fish, "field 'itemFish' and method 'chooseFish'");
    target.itemFish = Utils.castView(view, R.id.add_item_fish, "field 'itemFish'", Button.class);
    view2131361952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseFish();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_item_fishing, "field 'itemFishing' and method 'chooseFishing'");
    target.itemFishing = Utils.castView(view, R.id.add_item_fishing, "field 'itemFishing'", Button.class);
    view2131361953 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseFishing();
      }
    });
    // The city uses two separate text fields with ids ending in _1 and _2.
    target.itemCity = Utils.findRequiredViewAsType(source, R.id.add_item_city_1, "field 'itemCity'", EditText.class);
    target.itemCity2 = Utils.findRequiredViewAsType(source, R.id.add_item_city_2, "field 'itemCity2'", EditText.class);
    target.itemFishSize = Utils.findRequiredViewAsType(source, R.id.add_item_fish_size, "field 'itemFishSize'", EditText.class);
    target.itemFishWeight = Utils.findRequiredViewAsType(source, R.id.add_item_fish_weight, "field 'itemFishWeight'", EditText.class);
    // The clear buttons pair with the choose buttons. If any lookup throws, the views bound before
    // it keep their fields and listeners, and the rest stay unbound.
    view = Utils.findRequiredView(source, R.id.add_clear_countries, "field 'clearCountries' and method 'clearCountry'");
    target.clearCountries = Utils.castView(view, R.id.add_clear_countries, "field 'clearCountries'", ImageButton.class);
    view2131362734 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCountry();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_clear_fishes, "field 'clearFishes' and method 'clearFish'");
    target.clearFishes = Utils.castView(view, R.id.add_clear_fishes, "field 'clearFishes'", ImageButton.class);
    view2131362735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearFish();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_clear_fishings, "field 'clearFishings' and method 'clearFishing'");
    target.clearFishings = Utils.castView(view, R.id.add_clear_fishings, "field 'clearFishings'", ImageButton.class);
    view2131362737 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearFishing();
      }
    });
    // The field and the handler share the name clearGear. Java keeps fields and methods in
    // separate namespaces, so target.clearGear is the ImageButton and target.clearGear() is the
    // handler.
    view = Utils.findRequiredView(source, R.id.add_clear_gear, "field 'clearGear' and method 'clearGear'");
    target.clearGear = Utils.castView(view, R.id.add_clear_gear, "field 'clearGear'", ImageButton.class);
    view2131362739 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearGear();
      }
    });
    // clearFriends uses the same shared field and handler name as clearGear.
    view = Utils.findRequiredView(source, R.id.add_clear_friends, "field 'clearFriends' and method 'clearFriends'");
    target.clearFriends = Utils.castView(view, R.id.add_clear_friends, "field 'clearFriends'", ImageButton.class);
    view2131362738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearFriends();
      }
    });
    // clearGps also shares one name between the field and the handler.
    view = Utils.findRequiredView(source, R.id.add_clear_gps, "field 'clearGps' and method 'clearGps'");
    target.clearGps = Utils.castView(view, R.id.add_clear_gps, "field 'clearGps'", ImageButton.class);
    view2131362740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearGps();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_item_gear, "field 'itemGear' and method 'chooseGear'");
    target.itemGear = Utils.castView(view, R.id.add_item_gear, "field 'itemGear'", Button.class);
    view2131361956 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseGear();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_item_friends, "field 'itemFriends' and method 'chooseFriends'");
    target.itemFriends = Utils.castView(view, R.id.add_item_friends, "field 'itemFriends'", Button.class);
    view2131361954 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseFriends();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_item_gps, "field 'itemGps' and method 'chooseGps'");
    target.itemGps = Utils.castView(view, R.id.add_item_gps, "field 'itemGps'", Button.class);
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseGps();
      }
    });
    target.nameLength = Utils.findRequiredViewAsType(source, R.id.add_item_name_length, "field 'nameLength'", TextView.class);
    target.moreContent = Utils.findRequiredViewAsType(source, R.id.more_content, "field 'moreContent'", LinearLayout.class);
    target.moreText = Utils.findRequiredViewAsType(source, R.id.more_text, "field 'moreText'", TextView.class);
    // Field and id suffixes differ here: moreIcon holds the view with id more_icon2, and moreIcon2
    // holds the one with id more_icon.
    target.moreIcon = Utils.findRequiredViewAsType(source, R.id.more_icon2, "field 'moreIcon'", ImageView.class);
    target.moreIcon2 = Utils.findRequiredViewAsType(source, R.id.more_icon, "field 'moreIcon2'", ImageView.class);
    // This view has only a handler and no fragment field, so view2131362256 is its only reference
    // here.
    view = Utils.findRequiredView(source, R.id.btn_more, "method 'more'");
    view2131362256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more();
      }
    });
    // Like the more button, the back button is bound for its click only.
    view = Utils.findRequiredView(source, R.id.add_back_btn, "method 'backClick'");
    view2131362042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
    // The send button calls save and has no fragment field either.
    view = Utils.findRequiredView(source, R.id.add_send_btn, "method 'save'");
    view2131361852 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the fragment's fields be cleared after this.target is already null.
    AddPhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All thirty view fields set in the constructor are nulled, so the fragment holds no views
    // after unbinding.
    target.addTabs = null;
    target.photoContent = null;
    target.videoContent = null;
    target.youtubeUrl = null;
    target.preview = null;
    target.disableImage = null;
    target.addImage = null;
    target.itemName = null;
    target.itemCountry = null;
    target.countryFlag = null;
    target.itemFish = null;
    target.itemFishing = null;
    target.itemCity = null;
    target.itemCity2 = null;
    target.itemFishSize = null;
    target.itemFishWeight = null;
    target.clearCountries = null;
    target.clearFishes = null;
    target.clearFishings = null;
    target.clearGear = null;
    target.clearFriends = null;
    target.clearGps = null;
    target.itemGear = null;
    target.itemFriends = null;
    target.itemGps = null;
    target.nameLength = null;
    target.moreContent = null;
    target.moreText = null;
    target.moreIcon = null;
    target.moreIcon2 = null;

    // Removing the seventeen listeners drops the handler references to the fragment, including
    // those on the three views that have no fragment field.
    view2131362034.setOnClickListener(null);
    view2131362034 = null;
    view2131361850.setOnClickListener(null);
    view2131361850 = null;
    view2131361950.setOnClickListener(null);
    view2131361950 = null;
    view2131361952.setOnClickListener(null);
    view2131361952 = null;
    view2131361953.setOnClickListener(null);
    view2131361953 = null;
    view2131362734.setOnClickListener(null);
    view2131362734 = null;
    view2131362735.setOnClickListener(null);
    view2131362735 = null;
    view2131362737.setOnClickListener(null);
    view2131362737 = null;
    view2131362739.setOnClickListener(null);
    view2131362739 = null;
    view2131362738.setOnClickListener(null);
    view2131362738 = null;
    view2131362740.setOnClickListener(null);
    view2131362740 = null;
    view2131361956.setOnClickListener(null);
    view2131361956 = null;
    view2131361954.setOnClickListener(null);
    view2131361954 = null;
    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131362256.setOnClickListener(null);
    view2131362256 = null;
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
    // The send button's listener is the last one bound, so it is the last one released.
    view2131361852.setOnClickListener(null);
    view2131361852 = null;
  }
}
