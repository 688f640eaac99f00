/*
 * Shows one GPS point's details in a bottom sheet. It downloads the record and fills the header,
 * contact rows, fish and fishing lists, feature icons, image gallery and an HTML description, with
 * one flag for each language the text exists in. The record lives in the companion's shared item
 * field: newInstance copies it into the arguments, download replaces it with the server copy,
 * updateView and bind render it, and onDestroy clears it. Switching text goes through
 * changeLanguage, which swaps in a fresh web view each time, while translate either renders a
 * machine translation on a worker thread or restores the original. Navigation, link and detail
 * views are reported through AnalyticsUtils.
 */
package cz.pritanex.pritanex.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.cloud.translate.Translate
import com.google.cloud.translate.TranslateOptions

import cz.pritanex.pritanex.PritaNexApp
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.AdvancedGalleryPagerAdapter
import cz.pritanex.pritanex.fragment.GPSFragment
import cz.pritanex.pritanex.fragment.GalleryFilteredListFragment
import cz.pritanex.pritanex.listener.AdvancedGalleryPagerPositionCallback
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.GpsDetailEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.AnalyticsUtils
import cz.pritanex.pritanex.util.GalleryProvider
import cz.pritanex.pritanex.util.GlideApp
import cz.pritanex.pritanex.util.GpsHtml
import cz.pritanex.pritanex.util.ShareHelper
import cz.pritanex.pritanex.util.WebExternUrlHelper
import cz.pritanex.pritanex.view.NoTouchableWebView
import cz.pritanex.pritanex.view.TouchableWebView

import de.hdodenhof.circleimageview.CircleImageView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.guide_detail_dialog.*

import org.apache.commons.lang3.StringEscapeUtils

/**
 * The hosting activity must implement MainActivityCallback for download, bind and translate to do
 * anything, because each returns early while callback is null. The fragment also receives
 * share-menu choices and page changes from the full-screen gallery.
 */
class GuideDetailDialogFragment : BottomSheetDialogFragment(), ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {
    private var language: String? = null
    /**
     * Set in onAttach only when the host context implements MainActivityCallback; stays null
     * otherwise.
     */
    private var callback: MainActivityCallback? = null
    /**
     * The web view currently inside gps_detail_web_container; it is replaced on each language
     * change or translation and is null until the first one.
     */
    private var webView: WebView? = null
    private var adapter: AdvancedGalleryPagerAdapter? = null
    /**
     * Flag views for the item's text languages, in the same order as item.languages, so index j
     * matches text position j in changeLanguage; rebuilt on each bind.
     */
    private var flags: MutableList<ImageView>? = null
    /**
     * Index of the text now shown, -1 until changeLanguage first succeeds; translate uses it as
     * the source position, or 0 while it is -1.
     */
    private var languagePosition = -1
    /**
     * True while the web view shows a machine translation; the translate button toggles on this
     * value.
     */
    var translated = false
    /**
     * Guards the gps_detail and gps_<section> events so they are sent once per instance, from
     * whichever of bind or updateView reaches them first with an item.
     */
    private var detailLogged = false

    /**
     * A confirmed single tap on the gallery pager opens the full-screen gallery; swipes are not
     * reported as taps.
     */
    private val tapGesture = GestureDetector(context,
            object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onGalleryClick()
            return false
        }
    })

    companion object {
        // Shared across instances. The caller sets it before newInstance, download overwrites it
        // with the server copy, and onDestroy sets it back to null.
        var item: GpsItem? = null
        var country: String = ""

        @JvmStatic
        fun newInstance(language: String): GuideDetailDialogFragment {
            val fragment = GuideDetailDialogFragment()
            val args = Bundle()
            args.putString("language", language)
            args.putLong("id", item?.id ?: 0)
            args.putString("country", item?.country?.iso ?: "")
            args.putString("section", item?.section?.id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = arguments?.getString("language", "") ?: ""
        // The style has to be set in onCreate, before the dialog is built later in the lifecycle,
        // for the custom bottom-sheet theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Clears the window background so only the layout's own drawing shows behind the sheet
        // content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.guide_detail_dialog, container, false)
    }

    private fun onGalleryClick() {
        // Opens at the page currently shown in the inline pager; item must be non-null here for
        // the cast to succeed.
        val images = AdvancedGalleryPagerDialog.newInstance(item as GalleryProvider, gps_detail_gallery_pager?.currentItem ?: 0)
        images.show(childFragmentManager, images.javaClass.simpleName)
        // Registers this fragment so a page change in the full-screen gallery is mirrored back
        // through onGalleryPagerPositionChange.
        images.setPositionChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        gps_Detail_fishings_container.setOnClickListener {
            // Toggles the list between a five-line preview and its full length; any maxLines value
            // other than 5 collapses it back to five lines.
            if (gps_detail_fishings.maxLines == 5) {
                gps_detail_fishings.maxLines = Integer.MAX_VALUE
            } else {
                gps_detail_fishings.maxLines = 5
            }
        }
        gps_detail_fishes_container.setOnClickListener {
            if (gps_detail_fishes.maxLines == 5) {
                gps_detail_fishes.maxLines = Integer.MAX_VALUE
            } else {
                gps_detail_fishes.maxLines = 5
            }
        }
        gps_share.setOnClickListener {
            val a = ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            a.duration = 200
            gps_share.startAnimation(a)

            // The share menu reports the user's choice back through onShareInApp or onShareOutApp,
            // which this fragment implements.
            item?.let {
                ShareMenuDialogFragment.newInstance().show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }

        gps_fav.setOnClickListener {

            if (item == null) {
                return@setOnClickListener
            }

            // The favorite flag is flipped locally first so the icon updates at once. Only a
            // GPSFragment parent receives sendFav, so under any other parent the change stays in
            // memory.
            if(item?.statusFav == 1) {
                item?.statusFav = 0
            } else {
                item?.statusFav = 1
            }

            gps_fav?.setImageResource(if(item?.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

            val a = ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            a.duration = 200
            gps_fav.startAnimation(a)

            val frag = this.parentFragment
            if (frag is GPSFragment && item != null) {
                frag.sendFav(item as GpsItem)
            }

        }

        navigate.setOnClickListener {

            // Uses the first marker as the destination, so the item must be loaded and have at
            // least one marker that is a LatLng. The google.navigation URI starts route guidance
            // in the Maps app.
            val gmmIntentUri = Uri.parse("google.navigation:q=" + (item!!.gpsMarkers[0] as LatLng).latitude
                    + "," + (item!!.gpsMarkers[0] as LatLng).longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            // If the Maps app is missing, the exception is swallowed and only the analytics event
            // below is sent.
            try {
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
            }

            with(Bundle()) {
                // Items without a country are logged under world; the user id is 0 when callback
                // or its logged user is null.
                this.putString("country", if (item!!.country != null) item!!.country!!.iso else "world")
                this.putLong("gps_id", item!!.id!!)
                this.putString("gps_category", item!!.section.analyticsId)
                this.putLong("user_id", callback?.loggedUser?.id ?: 0)
                AnalyticsUtils.logEvent(context, "gps_navigate", this)
            }
        }

        users_photos.setOnClickListener {

            if (item == null) {
                return@setOnClickListener
            }

            val args = Bundle()
            // Filters the gallery by this point's section and id, both passed as strings.
            args.putString("tag_item_category", item!!.apiSectionId.toString() + "")
            args.putString("tag_item_id", item!!.id.toString() + "")

            callback?.replaceFragment(GalleryFilteredListFragment.newInstance(args, item!!.name), true, 0, 0, 0, 0)
        }

        traslate.setOnClickListener {
            translate()
        }

        close.setOnClickListener {
            dismiss()
        }

        // download runs each time the view is created. If item is already set, updateView draws it
        // now and again when the server copy arrives.
        download()

        if (item != null) {
            updateView()
        }
    }

    /**
     * Fills every detail row from item and needs both callback and item, returning silently
     * without either. Listeners set here capture the local i, so they keep acting on this record
     * even if item is later replaced or cleared.
     */
    fun bind() {
        callback ?: return
        val i = item ?: return
        val alpha = 204
        // The section color keeps its RGB and gets alpha 204. For example, a color of #3366CC
        // parses to 0xFF3366CC, masks to 0x003366CC and becomes 0xCC3366CC, which is about 80%
        // opaque.
        val hexColor = Color.parseColor(i.section.color) and 0x00ffffff
        val headerColor = hexColor or (alpha shl 24)
        val sb = StringBuilder()

        if (i.fishingsIds != null) {
            // Ids are semicolon-separated strings. For "3;7" the names of entries 3 and 7 are
            // appended in the order of callback's list, not the order of the ids, and a repeated
            // id adds its name only once.
            val ids = i.fishingsIds!!.split(Regex(";"))
            for (keyValue in callback!!.fishings) {
                if (ids.contains(keyValue.id.toString())) {
                    sb.append(keyValue.name)
                    sb.append(", ")
                }
            }
            // Cuts the trailing ", " so two names end as "A, B".
            if (sb.isNotEmpty()) {
                sb.setLength(sb.length - 2)
            }
        }

        val sb2 = StringBuilder()

        if (i.fishesIds != null) {
            val ids = i.fishesIds!!.split(Regex(";"))
            for (keyValue in callback!!.fishes) {
                if (ids.contains(keyValue.id.toString())) {
                    sb2.append(keyValue.name)
                    sb2.append(", ")
                }
            }
            if (sb2.isNotEmpty()) {
                sb2.setLength(sb2.length - 2)
            }
        }

        // Promo shop and competition sections hide the tagged-photo button, but the taggedCount
        // check further down sets the final visibility.
        if (i.apiSectionId != "promo_shop_fish" && i.apiSectionId != "promo_shop_other" && i.apiSectionId != "promo_competition") {
            users_photos.visibility = View.VISIBLE
        } else {
            users_photos.visibility = View.GONE
        }

        gps_detail_item_name.text = i.name
        gps_item_user_name.text = i.user.displayName
        gps_detail_date_container.setBackgroundColor(headerColor)

        val fishings = sb.toString()
        if (fishings.trim().isEmpty()) {
            gps_Detail_fishings_container.visibility = View.GONE
        } else {
            gps_Detail_fishings_container.visibility = View.VISIBLE
            gps_detail_fishings.text = fishings.toString()
        }

        val fishes = sb2.toString()
        if (fishes.trim().isEmpty()) {
            gps_detail_fishes_container.visibility = View.GONE
        } else {
            gps_detail_fishes_container.visibility = View.VISIBLE
            gps_detail_fishes.text = fishes.toString()
        }

        if (i.taggedCount > 0) {
            users_photos.visibility = View.VISIBLE
        } else {
            users_photos.visibility = View.GONE
        }



        // Dates appear only for competitions with both dates present and neither equal to the
        // 0000-00-00 placeholder; the input format is yyyy-MM-dd and the output is dd.MM.yyyy.
        if (i.section == GpsSection.COMPETITIONS && i.dateStart != null && i.dateEnd != null && i.dateStart != "0000-00-00" && i.dateEnd != "0000-00-00") {
            val inFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val outFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            var dateStart = i.dateStart!!
            var dateEnd = i.dateEnd!!

            gps_detail_date_container.visibility = View.VISIBLE
            try {
                dateStart = outFormat.format(inFormat.parse(dateStart))
                dateEnd = outFormat.format(inFormat.parse(dateEnd))
            } catch (e: ParseException) {
                gps_detail_date_container.visibility = View.GONE
            }

            gps_detail_date.text = "$dateStart - $dateEnd"
        } else {
            gps_detail_date_container.visibility = View.GONE
        }

        // Guides without an address fall back to the city; other sections show the row only when
        // an address is set.
        val address = i.address ?: if (i.section == GpsSection.GUIDE) i.city else null

        if (address == null || address.trim().isEmpty()) {
            gps_detail_address_container.visibility = View.GONE
        } else {
            gps_detail_address.text = address
            gps_detail_address_container.visibility = View.VISIBLE
        }


        if (i.email == null || i.email!!.isEmpty()) {
            gps_detail_email.visibility = View.GONE
        } else {
            gps_detail_email.text = i.email
            gps_detail_email.visibility = View.VISIBLE
        }

        // The phone button is never shown for guides, even when a phone number is set.
        if (i.phone == null || i.phone!!.isEmpty() || i.section == GpsSection.GUIDE) {
            gps_detail_phone_btn.visibility = View.GONE
        } else {
            gps_detail_phone.text = i.phone
            gps_detail_phone_btn.visibility = View.VISIBLE
        }

        if (i.section == GpsSection.GUIDE) {
            gps_detail_price.visibility = View.VISIBLE
            // The price is shown as its raw text with a euro sign appended.
            gps_detail_price_1.text = i.price + "€"
        } else {
            gps_detail_price.visibility = View.GONE
        }

        gps_detail_section_circle.setImageResource(i.section.colorImageResource())

        if (i.user != null) {
            GlideApp.with(requireContext())
                    .load(i.user.photoURL)
                    .placeholder(R.drawable.profile_avatar)
                    .into(gps_user_avatar)

            // Flags are loaded from the app assets under flags/, using the lower-cased country
            // code as the file name.
            if (i.user!!.country != null) {
                GlideApp.with(requireContext())
                        .load(Uri.parse("file:///android_asset/flags/${i.user!!.country!!.lowercase()}.png"))
                        .dontAnimate()
                        .into(gps_user_country)
            }

            // Tapping the author header opens that user's profile in a new MainActivity, passing
            // the user id.
            gps_top_title.setOnClickListener {
                val args = Bundle()
                args.putLong("id", i.user.id)
                val intent = MainActivity.createIntent(context, MainActivity.START_POINT_PROFILE, args, true)
                requireActivity().startActivityForResult(intent, MainActivity.MAIN_REQUEST_CODE)
            }
        }

        if (i.url != null && !i.url!!.isEmpty()) {
            gps_detail_www.visibility = View.VISIBLE

        } else {
            gps_detail_www.visibility = View.GONE
        }

        gps_detail_www.setOnClickListener {
            var url = i.url!!
            if (!url.startsWith("http://")) {
                if (!url.startsWith("https://")) {
                    url = "http://$url"
                }
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            try {
                requireContext().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }

            with(Bundle()) {
                this.putString("country", if (i.country != null) i.country!!.iso else "world")
                this.putLong("gps_id", i.id!!)
                this.putString("gps_category", i.section.analyticsId)
                this.putLong("user_id", callback!!.loggedUser.id)
                this.putString("link_type", "www")
                AnalyticsUtils.logEvent(context, "gps_link", this)
            }
        }

        gps_detail_email.setOnClickListener {
            // A mailto URI with the item's address opens a chooser of mail apps.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", i.email, null))
            requireContext().startActivity(Intent.createChooser(intent, "Send email..."))

            with(Bundle()) {
                this.putString("country", if (i.country != null) i.country!!.iso else "world")
                this.putLong("gps_id", i.id!!)
                this.putString("gps_category", i.section.analyticsId)
                this.putLong("user_id", callback!!.loggedUser.id)
                this.putString("link_type", "email")
                AnalyticsUtils.logEvent(context, "gps_link", this)
            }
        }

        gps_detail_phone_btn.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // Opens the dialer with the number filled in rather than calling directly; a missing
            // dialer is ignored.
            intent.data = Uri.parse("tel:" + i.phone)
            try {
                requireContext().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }

            with(Bundle()) {
                this.putString("country", if (i.country != null) i.country!!.iso else "world")
                this.putLong("gps_id", i.id!!)
                this.putString("gps_category", i.section.analyticsId)
                this.putLong("user_id", callback!!.loggedUser.id)
                this.putString("link_type", "phone")
                AnalyticsUtils.logEvent(context, "gps_link", this)
            }
        }

        // Both flag rows are emptied before adding, so repeated binds do not stack icons.
        gps_user_flags_container.removeAllViews()
        if (i.user != null && i.user.languages != null) {
            addUserLanguagesIcons(i)
        }

        gps_detail_languages_container.removeAllViews()
        // flags restarts empty so its indices line up with the icons that addLanguages adds next.
        flags = ArrayList()
        addLanguages(i)

        if (i.section == GpsSection.GUIDE) {
            guide_features.visibility = View.VISIBLE
            guide_features_accommodation.visibility = if (i.accommodation) View.VISIBLE else View.GONE
            guide_features_equipment.visibility = if (i.fishingEquipment) View.VISIBLE else View.GONE
            guide_features_boat.visibility = if (i.boat) View.VISIBLE else View.GONE
            guide_features_motor_boat.visibility = if (i.motorBoat) View.VISIBLE else View.GONE
            guide_features_license.visibility = if (i.license) View.VISIBLE else View.GONE
        } else if (i.section == GpsSection.ACCOMMODATION) {
            guide_features.visibility = if (i.eat == 1) View.VISIBLE else View.GONE
            guide_features_eating.visibility = if (i.eat == 1) View.VISIBLE else View.GONE
        } else {
            guide_features.visibility = View.GONE
        }

        gps_fav?.setImageResource(if(i.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

        // The first text is loaded one second after binding, and only if the fragment is still
        // attached and visible. changeLanguage skips it when position 0 is already shown.
        Handler().postDelayed({
            if (context != null && activity != null && isVisible) changeLanguage(i, 0, false)
        }, 1000)

        // Because updateView calls bind first, this block sends the detail events with callback's
        // user. updateView's own copy runs only when bind returned early without a callback.
        if (!detailLogged) {
        detailLogged = true
        with(Bundle())
        {
            this.putString("country", if (i.country != null) i.country!!.iso else "world")
            this.putLong("gps_id", i.id!!)
            this.putString("gps_category", i.section.analyticsId)
            this.putLong("user_id", callback!!.loggedUser.id)
            Log.d("LOG_GPS_DETAIL", i.section.analyticsId!!)
            AnalyticsUtils.logEvent(context, "gps_detail", this)
        }

        with(Bundle())
        {
            this.putString("country", if (i.country != null) i.country!!.iso else "world")
            this.putString("place", "gps_detail")
            this.putLong("gps_id", i.id!!)
            this.putLong("user_id", callback!!.loggedUser.id)
            AnalyticsUtils.logEvent(context, "gps_" + i.section.id, this)
        }
        }

    }

    /**
     * Adds a 14dp round flag with a 5dp right margin for each language the author lists, in list
     * order.
     */
    private fun addUserLanguagesIcons(i: GpsItem) {
        val resources = requireContext().resources
        // Dip values are converted to pixels for this screen; at density 2.0, 14dp becomes 28
        // pixels.
        val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, resources.displayMetrics).toInt()
        val iconMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics).toInt()

        for (language in i.user.languages) {
            val flag = CircleImageView(requireContext())
            val lp = LinearLayout.LayoutParams(iconSize, iconSize)
            lp.setMargins(0, 0, iconMargin, 0)
            flag.layoutParams = lp

            GlideApp.with(requireContext())
                    .load(Uri.parse("file:///android_asset/flags/${language.iso!!.lowercase()}.png"))
                    .dontAnimate()
                    .into(flag)

            gps_user_flags_container.addView(flag)
        }


    }

    /**
     * Adds a 23dp flag with 5dp side margins for each text language. Each flag starts half
     * transparent, and tapping flag j shows text j.
     */
    private fun addLanguages(i: GpsItem) {
        val resources = requireContext().resources
        val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, resources.displayMetrics).toInt()
        val iconMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics).toInt()

        for (j in 0.until(i.languages.size)) {
            val flag = CircleImageView(requireContext())
            val lp = LinearLayout.LayoutParams(iconSize, iconSize)
            lp.setMargins(iconMargin, 0, iconMargin, 0)
            flag.layoutParams = lp

            GlideApp.with(requireContext())
                    .load(Uri.parse("file:///android_asset/flags/${i.languages[j].iso!!.lowercase()}.png"))
                    .dontAnimate()
                    .into(flag)

            // The click captures its own j, so each flag keeps its index.
            flag.setOnClickListener {
                changeLanguage(i, j, false)
            }

            gps_detail_languages_container.addView(flag)
            flag.alpha = 0.5f
            flags?.add(flag)
        }

    }

    /**
     * Shows the text at position in a new TouchableWebView. It does nothing without a context,
     * when that position is already shown (unless withTranslation forces a reload), or when texts
     * has no entry at position.
     */
    private fun changeLanguage(item: GpsItem, position: Int, withTranslation: Boolean) {
        if (context == null) {
            return
        }

        if (!withTranslation && position == languagePosition) {
            return
        }

        // With three texts, only positions 0 to 2 pass this check.
        if (item.texts == null || item.texts!!.size <= position) {
            return
        }

        languagePosition = position


        // Highlights the chosen flag and dims the others; flags must already have been built by
        // bind.
        for (i in 0.until(flags!!.size)) {
            flags!![i].alpha = if (i == position) 1f else 0.5f
        }

        with(TouchableWebView(context!!)) {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundColor(Color.TRANSPARENT)

            // Removing the old web view and then clearing the container leaves it empty, so the
            // new view always sits at index 0.
            if (webView != null) {
                gps_detail_web_container.removeViewAt(0)
            }
            gps_detail_web_container.removeAllViews()
            webView = this
            gps_detail_web_container.addView(webView, 0)
            // File access is allowed so the page can reach the app assets named as its base URL,
            // while pages loaded from file URLs may not read other files or other origins.
            webView?.settings?.allowFileAccess = true
            webView?.settings?.allowFileAccessFromFileURLs = false
            webView?.settings?.allowUniversalAccessFromFileURLs = false

            Log.d("LOG_GPS_DETAIL", item.texts!![position])

            // GpsHtml wraps the raw text, and the asset base URL lets relative references resolve
            // into the app assets.
            webView?.loadDataWithBaseURL("file:///android_asset/", GpsHtml.create(item.texts!![position]), "text/html; charset=utf-8", "UTF-8", null)

            webViewClient = object : WebViewClient() {

                // The request-based overload forwards to the string overload so both entry points
                // route links the same way.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url.toString()
                    return shouldOverrideUrlLoading(view, url)
                }

                // Every link leaves the web view: the URL is passed through WebExternUrlHelper,
                // opened by an outside app and logged as a content link, and returning true stops
                // the web view from loading it itself.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    var checkedUrl = url
                    checkedUrl = WebExternUrlHelper.checkExternUrl(checkedUrl)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(checkedUrl))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    // The analytics event needs both context and callback; the launch needs only
                    // context. It goes through the application context, which is why
                    // FLAG_ACTIVITY_NEW_TASK is added above.
                    if (this@GuideDetailDialogFragment.context != null) {
                        if (this@GuideDetailDialogFragment.callback != null) {
                            with(Bundle()) {
                                this.putString("country", if (item.country != null) item.country!!.iso else "world")
                                this.putLong("gps_id", item.id!!)
                                this.putString("gps_category", item.section.analyticsId)
                                this.putLong("user_id", this@GuideDetailDialogFragment.callback!!.loggedUser.id)
                                this.putString("link_type", "content")
                                AnalyticsUtils.logEvent(this@GuideDetailDialogFragment.context, "gps_link", this)
                            }
                        }

                        try {
                            this@GuideDetailDialogFragment.requireContext().applicationContext.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                    return true
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // Hides the loading indicator once the description has rendered.
                    gps_detail_web_loading?.visibility = View.GONE
                }
            }

            webChromeClient = WebChromeClient()

            traslate.text = requireContext().getString(R.string.translate)
        }
        // Any language change resets the translated state, so the next translate tap fetches a
        // fresh translation.
        translated = false

    }

    /**
     * Toggles between a machine translation of the current text and the original, and needs
     * callback. The translation request runs on a new thread, while the translated page is built
     * on the UI thread.
     */
    protected fun translate() {

        callback ?: return

        // If no text has been shown yet, position 0 is translated.
        val position = if (languagePosition != -1) languagePosition else 0

        // The translate event is logged on every tap, both when translating and when restoring the
        // original.
        with(Bundle()) {
            this.putString("section", "gps")
            this.putLong("user_id", callback!!.loggedUser.id)
            AnalyticsUtils.logEvent(context, "translate", this)
        }

        if (!translated) {
            val current = item ?: return
            translate_loading.visibility = View.VISIBLE
            // The network call stays off the main thread. The source language is the code of the
            // shown text's language, and the target is the app language from callback.
            Thread(Runnable {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().service
                val readyTranslation = translate.translate(
                        current.texts!![position],
                        Translate.TranslateOption.sourceLanguage(current.languages[position].code),
                        Translate.TranslateOption.targetLanguage(callback!!.language))

                // The result is unescaped from HTML entities before GpsHtml wraps it again, so
                // entities are not shown as literal text.
                val txt = StringEscapeUtils.unescapeHtml4(readyTranslation.translatedText)


                // The fragment may have been detached while the request ran, so the result is
                // dropped unless activity, context and the button view still exist.
                if (activity != null && context != null && traslate != null) {
                    this@GuideDetailDialogFragment.requireActivity().runOnUiThread {
                        translate_loading.visibility = View.GONE
                        // The translation replaces the original in a NoTouchableWebView built the
                        // same way as in changeLanguage, and the button switches to show-original.
                        with(NoTouchableWebView(context!!)) {
                            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            setBackgroundColor(Color.TRANSPARENT)
                            gps_detail_web_container.removeAllViews()

                            webView = this
                            gps_detail_web_container.addView(webView, 0)
                            webView?.settings?.allowFileAccess = true
                            webView?.settings?.allowFileAccessFromFileURLs = false
                            webView?.settings?.allowUniversalAccessFromFileURLs = false


                            webView?.loadDataWithBaseURL("file:///android_asset/", GpsHtml.create(txt), "text/html; charset=utf-8", "UTF-8", null)

                            // links in the translated text open outside the app
                            webView?.webViewClient = object : WebViewClient() {
                                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(WebExternUrlHelper.checkExternUrl(url)))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    try {
                                        this@GuideDetailDialogFragment.context?.applicationContext?.startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                    }
                                    return true
                                }
                            }

                            traslate.text = requireContext().getString(R.string.show_original)
                        }

                        this@GuideDetailDialogFragment.translated = true
                    }
                }

                Log.d("translated", readyTranslation.translatedText)
                } catch (e: Exception) {
                    // On any failure only the spinner is hidden; the original text stays shown and
                    // translated stays false.
                    activity?.runOnUiThread { view?.findViewById<View>(R.id.translate_loading)?.visibility = View.GONE }
                }
            }).start()

        } else {

            // Restores the original by forcing a reload of the same position, which changeLanguage
            // would otherwise skip as unchanged.
            changeLanguage(item!!, position, true)
            traslate.text = requireContext().getString(R.string.translate)
            translated = false
        }

    }

    /**
     * Renders item once it is available: bind first, then the gallery pager if there are images,
     * then the one-time detail events and the tagged-photo button.
     */
    private fun updateView() {
        val i = item ?: return
        bind()

        val hasImages = i.images != null && i.images!!.isNotEmpty()
        val app = context?.applicationContext as? PritaNexApp
        if (hasImages) {

            gps_detail_gallery_pager.visibility = View.VISIBLE
            adapter = AdvancedGalleryPagerAdapter(i, childFragmentManager, null)
            gps_detail_gallery_pager.adapter = adapter

            gps_detail_page_indicator.setupWithViewPager(gps_detail_gallery_pager, true)

            // Touches are fed to tapGesture to detect taps, and returning false leaves swiping to
            // the pager.
            gps_detail_gallery_pager.setOnTouchListener { _, event ->
                tapGesture.onTouchEvent(event)
                false
            }

            gps_detail_gallery_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        } else {
            gps_detail_gallery_pager.visibility = View.GONE
        }

        if (!detailLogged) {
        detailLogged = true
        with(Bundle()) {
            this.putString("country", if (i.country != null) i.country!!.iso else "world")
            this.putLong("gps_id", i.id!!)
            this.putString("gps_category", i.section.analyticsId)
            // The user id here comes from the application object and is 0 when no user is logged
            // in.
            this.putLong("user_id", app?.loggedUser?.id ?: 0)
            Log.d("LOG_GPS_DETAIL", i.section.analyticsId!!)
            AnalyticsUtils.logEvent(context, "gps_detail", this)
        }

        with(Bundle()) {
            this.putString("country", if (i.country != null) i.country!!.iso else "world")
            this.putString("place", "gps_detail")
            this.putLong("gps_id", i.id!!)
            this.putLong("user_id", app?.loggedUser?.id ?: 0)
            AnalyticsUtils.logEvent(context, "gps_" + i.section.id, this)
        }
        }

        if (i.taggedCount > 0) {
            users_photos.visibility = View.VISIBLE
        } else {
            users_photos.visibility = View.GONE
        }

    }

    private fun showDetailMap(guide: String) {
        val fragmentManager = this.fragmentManager ?: return
        GpsDistrictDetailItemDialogFragment.item = item
        GpsDistrictDetailItemDialogFragment.country = country
        val df = GpsDistrictDetailItemDialogFragment.newInstance(guide)
        df.show(fragmentManager, GpsDistrictDetailItemDialogFragment::class.java.simpleName)

    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        ContextCompat.startActivity(requireContext(), intent, null)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared record so a later dialog does not open on this one; listeners bound
        // earlier still hold their own reference.
        item = null
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivityCallback) {
            this.callback = context
        }
    }

    override fun onShareInApp() {
        item?.let {
            ShareHelper.shareGps(it, requireContext(), true)
        }
    }

    override fun onShareOutApp() {
        item?.let {
            ShareHelper.shareGps(it, requireContext(), false)
        }
    }

    /**
     * Jumps without animation so the inline pager quietly follows the full-screen gallery.
     */
    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        gps_detail_gallery_pager?.setCurrentItem(currentPosition, false)
    }

    /**
     * Fetches the full record for the id in the arguments and, on success, replaces item and
     * redraws. It needs callback and context, and the request carries the app language, the logged
     * user's id and hash, and the section id.
     */
    private fun download() {
        callback ?: return
        context ?: return

        // A missing section argument falls back to the guide section.
        val section = GpsSection.getByStringId(arguments?.getString("section") ?: "guide")
        // getLong returns 0 for a missing key, so the item fallback applies only when arguments
        // itself is null.
        val id = arguments?.getLong("id") ?: item?.id ?: 0
        // Updates the shared country so the endpoint below and later dialogs use this item's
        // country.
        country = arguments?.getString("country") ?: country

        val bundle = Bundle().apply {

            this.putString("lang", callback!!.language)
            this.putLong("id_user", callback!!.loggedUser.id)
            this.putLong("id", id)
            this.putString("hash", callback!!.loggedUser.hash)
            this.putString("id_category", section.id)
            this.putLong("id_user_show", callback!!.loggedUser.id)
        }

        DownloadTask(context)
                .setParameters(bundle)
                .setCallback(object : RestCallback<GpsItem> {
                    override fun onSuccess(data: GpsItem) {
                        // item is replaced even if the view is gone; updateView runs only while
                        // the fragment still has a context.
                        item = data
                        if (this@GuideDetailDialogFragment.context != null) {
                            updateView()
                        }
                    }

                    override fun onError(message: String?) {

                    }
                })
                .execute(
                        GpsDetailEndpoint(
                                callback!!.languages,
                                section,
                                country,
                                callback!!.countries
                        )
                )

    }


}
