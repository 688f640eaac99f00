// Stands in for the Kotlin Android Extensions synthetic accessors of layout gps_district_detail_hr_dialog (the plugin
// is gone from current Kotlin): each property looks its view up by id on a Fragment whose view is that layout.
package kotlinx.android.synthetic.main.gps_district_detail_hr_dialog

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

/**
 * Every read calls requireView(), which throws IllegalStateException when the fragment has no view
 * yet or its view was already destroyed. These properties work only between onCreateView and
 * onDestroyView.
 */
val Fragment.users_photos: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.users_photos)

val Fragment.gallery_detail_share: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gallery_detail_share)

val Fragment.gallery_detail_share_img: ImageView
    get() = requireView().findViewById<ImageView>(R.id.gallery_detail_share_img)

val Fragment.gallery_detail_fav: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav)

val Fragment.gallery_detail_fav_img: ImageView
    get() = requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)

/**
 * Nothing is cached, so each read searches the view tree again from the fragment's root view. Code
 * that touches the pager several times in a row repeats that search each time unless it keeps the
 * result in a local val.
 */
val Fragment.gps_detail_gallery_pager: ViewPager
    get() = requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)

val Fragment.gps_detail_page_indicator: TabLayout
    get() = requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator)

val Fragment.main_content: FrameLayout
    get() = requireView().findViewById<FrameLayout>(R.id.main_content)

/**
 * findViewById returns the first view it meets with this id. If the shown view tree held more than
 * one R.id.translate_loading, only that first one would be reached.
 */
val Fragment.translate_loading: ProgressBar
    get() = requireView().findViewById<ProgressBar>(R.id.translate_loading)

val Fragment.navigate: LinearLayout
    get() = requireView().findViewById<LinearLayout>(R.id.navigate)

val Fragment.traslate: Button
    get() = requireView().findViewById<Button>(R.id.traslate)

val Fragment.close: ImageButton
    get() = requireView().findViewById<ImageButton>(R.id.close)

/**
 * The package for gps_district_detail_sk_dialog declares a property of this name over the same
 * R.id.name. Importing either one compiles and finds the same view in whatever view the fragment
 * holds.
 */
val Fragment.name: TextView
    get() = requireView().findViewById<TextView>(R.id.name)

val Fragment.psc: TextView
    get() = requireView().findViewById<TextView>(R.id.psc)
