// Stands in for the Kotlin Android Extensions synthetic accessors of layout guide_detail_dialog (the plugin
// is gone from current Kotlin): each property looks its view up by id on a Fragment whose view is that layout.
package kotlinx.android.synthetic.main.guide_detail_dialog

import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import cz.pritanex.pritanex.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Reads go through requireView(), which throws IllegalStateException while the fragment has no
 * view, such as before onCreateView returns or after onDestroyView.
 */
val Fragment.close: ImageButton
    get() = requireView().findViewById<ImageButton>(R.id.close)

val Fragment.navigate: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.navigate)

val Fragment.traslate: Button
    get() = requireView().findViewById<Button>(R.id.traslate)

val Fragment.gps_Detail_fishings_container: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gps_Detail_fishings_container)

val Fragment.gps_top_title: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gps_top_title)

val Fragment.gps_detail_section_circle: ImageView
    get() = requireView().findViewById<ImageView>(R.id.gps_detail_section_circle)

val Fragment.gps_detail_item_name: TextView
    get() = requireView().findViewById<TextView>(R.id.gps_detail_item_name)

val Fragment.gps_item_user_name: TextView
    get() = requireView().findViewById<TextView>(R.id.gps_item_user_name)

/**
 * This property's type is CircleImageView from de.hdodenhof.circleimageview, so the layout must
 * declare that class under R.id.gps_user_avatar. A plain ImageView there would fail with a
 * ClassCastException on read.
 */
val Fragment.gps_user_avatar: CircleImageView
    get() = requireView().findViewById<CircleImageView>(R.id.gps_user_avatar)

val Fragment.gps_user_country: ImageView
    get() = requireView().findViewById<ImageView>(R.id.gps_user_country)

val Fragment.gps_user_flags_container: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gps_user_flags_container)

val Fragment.gps_fav: ImageView
    get() = requireView().findViewById<ImageView>(R.id.gps_fav)

val Fragment.gps_share: ImageView
    get() = requireView().findViewById<ImageView>(R.id.gps_share)

/**
 * users_photos, gps_detail_gallery_pager, gps_detail_page_indicator, close, navigate, traslate and
 * translate_loading share their names and R.id fields with both gps_district_detail dialog
 * packages. Any of those imports finds the same view here.
 */
val Fragment.users_photos: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.users_photos)

/**
 * Nothing is cached, so each read searches the view tree again. Code that sets up the pager and
 * then its indicator does a fresh search for each access; a local val keeps one reference.
 */
val Fragment.gps_detail_gallery_pager: ViewPager
    get() = requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)

val Fragment.gps_detail_page_indicator: TabLayout
    get() = requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator)

val Fragment.gps_detail_date_container: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gps_detail_date_container)

val Fragment.gps_detail_date: TextView
    get() = requireView().findViewById<TextView>(R.id.gps_detail_date)

val Fragment.gps_detail_address_container: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gps_detail_address_container)

val Fragment.gps_detail_address: TextView
    get() = requireView().findViewById<TextView>(R.id.gps_detail_address)

val Fragment.gps_detail_email: TextView
    get() = requireView().findViewById<TextView>(R.id.gps_detail_email)

/**
 * gps_detail_phone_btn is a LinearLayout while gps_detail_phone is a TextView, and each comes from
 * its own lookup. A click listener set on one is not set on the other.
 */
val Fragment.gps_detail_phone_btn: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gps_detail_phone_btn)

val Fragment.gps_detail_phone: TextView
    get() = requireView().findViewById<TextView>(R.id.gps_detail_phone)

val Fragment.gps_detail_www: TextView
    get() = requireView().findViewById<TextView>(R.id.gps_detail_www)

val Fragment.gps_detail_price: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gps_detail_price)

val Fragment.gps_detail_price_1: TextView
    get() = requireView().findViewById<TextView>(R.id.gps_detail_price_1)

val Fragment.gps_detail_fishes_container: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gps_detail_fishes_container)

val Fragment.gps_detail_fishes: TextView
    get() = requireView().findViewById<TextView>(R.id.gps_detail_fishes)

val Fragment.gps_detail_fishings: TextView
    get() = requireView().findViewById<TextView>(R.id.gps_detail_fishings)

val Fragment.gps_detail_languages_container: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gps_detail_languages_container)

/**
 * guide_features is a LinearLayout, while the six guide_features_ properties below are TextViews.
 * Each is found by its own id search, so reading all seven costs seven walks of the view tree.
 */
val Fragment.guide_features: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.guide_features)

val Fragment.guide_features_accommodation: TextView
    get() = requireView().findViewById<TextView>(R.id.guide_features_accommodation)

val Fragment.guide_features_equipment: TextView
    get() = requireView().findViewById<TextView>(R.id.guide_features_equipment)

val Fragment.guide_features_boat: TextView
    get() = requireView().findViewById<TextView>(R.id.guide_features_boat)

val Fragment.guide_features_motor_boat: TextView
    get() = requireView().findViewById<TextView>(R.id.guide_features_motor_boat)

val Fragment.guide_features_license: TextView
    get() = requireView().findViewById<TextView>(R.id.guide_features_license)

val Fragment.guide_features_eating: TextView
    get() = requireView().findViewById<TextView>(R.id.guide_features_eating)

/**
 * This property gives a FrameLayout, not a WebView. Any web content placed inside it is not
 * reachable through this file.
 */
val Fragment.gps_detail_web_container: FrameLayout
    get() = requireView().findViewById<FrameLayout>(R.id.gps_detail_web_container)

val Fragment.gps_detail_web_loading: ProgressBar
    get() = requireView().findViewById<ProgressBar>(R.id.gps_detail_web_loading)

/**
 * translate_loading and gps_detail_web_loading are separate ProgressBar ids, so changing the
 * visibility of one leaves the other as it was.
 */
val Fragment.translate_loading: ProgressBar
    get() = requireView().findViewById<ProgressBar>(R.id.translate_loading)
