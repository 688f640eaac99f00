/*
 * Loads one GPS entry and shows it in a GpsDetailScene. newInstance puts the id and category into
 * the arguments, onCreate reads them back, and onViewCreated starts the download. A successful
 * answer binds the scene to detailSceneCallback, which sends the scene's actions back here:
 * profile, gallery, share, favourite and user photos. Sharing takes two steps: shareGpsItem stores
 * the entry and opens the share menu, and that menu's listener methods read the stored entry
 * later. onPlay passes the video-play event on to the scene.
 */
package cz.pritanex.pritanex.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.dialog.AdvancedGalleryPagerDialog
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment
import cz.pritanex.pritanex.listener.AdvancedGalleryPagerPositionCallback
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.listener.VideoPlayListener
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.rest.DoFavouriteGpsEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.GpsDetailEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.ShareHelper
import cz.pritanex.pritanex.view.GpsDetailScene

class GpsDetailFragment : BaseFragment(), VideoPlayListener, ShareMenuDialogFragment.ShareMenuListener {

    /**
     * Null until onCreate has read the arguments; without arguments it stays null and no download
     * starts.
     */
    private var id: Long? = null

    private var category: String? = null

    /**
     * Holds the entry between shareGpsItem opening the share menu and onShareInApp/onShareOutApp
     * running; until then both do nothing.
     */
    private var shareItem: GpsItem? = null

    override fun getAnalyticsScreenName(): String {
        return "gps_detail"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Bundle.getLong gives 0 when the key is missing, so id is non-null whenever arguments
            // exist; only category can still be null.
            id = it.getLong("id")
            category = it.getString("category")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_gps_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Local copies of the mutable properties let the null check smart-cast them for the
        // download call.
        val id = id
        val category = category
        if (id != null && category != null) {
            download(id, category)
        }
    }

    /**
     * Sends the logged user's id twice, as id_user and as id_user_show, together with the hash and
     * the language.
     */
    private fun download(id: Long, category: String) {
        val bundle = Bundle()
        bundle.putString("lang", callback.language)
        bundle.putLong("id_user", callback.loggedUser.id)
        bundle.putLong("id", id)
        bundle.putString("hash", callback.loggedUser.hash)
        bundle.putString("id_category", category)
        bundle.putLong("id_user_show", callback.loggedUser.id)

        // The endpoint's section comes from GpsSection.getByStringId(category), the same string
        // sent as id_category.
        DownloadTask(context)
                .setParameters(bundle)
                .setCallback(object : RestCallback<GpsItem> {
                    override fun onSuccess(item: GpsItem) {
                        // Binding is skipped when the fragment's view is gone by the time the
                        // answer arrives.
                        view?.findViewById<GpsDetailScene>(R.id.detail_scene)?.bind(item, childFragmentManager, detailSceneCallback)
                    }

                    override fun onError(message: String?) {

                    }
                })
                .execute(GpsDetailEndpoint(callback.languages, GpsSection.getByStringId(category)))
    }

    private val detailSceneCallback: GpsDetailScene.GpsDetailSceneCallback = object : GpsDetailScene.GpsDetailSceneCallback {
        override fun onGpsDetailUserClick(item: GpsItem) {
            // A missing user, or a user id of 0, opens no profile.
            if (item.user != null && item.user.id != 0L) {
                val bundle = Bundle()
                bundle.putLong("id", item.user.id)
                // The profile opens in a new MainActivity that receives the user id in its bundle.
                // MAIN_REQUEST_CODE tags the result.
                getActivity()!!.startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE)
            }
        }

        override fun onGpsDetailGalleryClick(item: GpsItem, position: Int, callback: AdvancedGalleryPagerPositionCallback) {
            // The listener is set after show, so page changes in the dialog reach the scene's
            // position callback.
            val f = AdvancedGalleryPagerDialog.newInstance(item, position)
            f.show(childFragmentManager, f.javaClass.simpleName)
            f.setPositionChangeListener(callback)
        }

        override fun getActivity(): Activity? {
            // requireActivity throws IllegalStateException when the fragment is not attached, so
            // this never returns null.
            return requireActivity()
        }

        override fun getCallback(): MainActivityCallback {
            return this@GpsDetailFragment.callback
        }

        override fun shareGpsItem(item: GpsItem) {
            // Must be stored before the menu opens, because the menu's answer arrives later
            // through onShareInApp or onShareOutApp.
            shareItem = item
            val fragment = ShareMenuDialogFragment.newInstance()
            fragment.show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)

            callback.firebaseAnalytics?.logEvent("share_gps_detail", null)
        }

        override fun favGpsItem(item: GpsItem?) {
            // With a null item the request falls back to post id 0, an empty category and
            // GpsSection.ALL. No callback is set, so the result is not observed.
            val bundle = Bundle()
            bundle.putString("lang", callback.language)
            bundle.putLong("id_post", item?.id ?: 0L)
            bundle.putLong("id_user", callback.loggedUser.id)
            bundle.putString("hash", callback.loggedUser.hash)
            bundle.putString("id_category", item?.section?.id ?: "")
            bundle.putString("country", "cz")

            DownloadTask(context).setData(bundle)
                    .execute(DoFavouriteGpsEndpoint(item?.section ?: GpsSection.ALL))

            callback.firebaseAnalytics?.logEvent("save_gps", null)
        }

        override fun userPhotos(item: GpsItem) {
            val bundle = Bundle()
            // Filters the gallery by the entry's API section id and entry id; the new fragment is
            // titled with the entry's name.
            bundle.putString("tag_item_category", item.apiSectionId.toString())
            bundle.putString("tag_item_id", item.id.toString())
            val fragment = GalleryFilteredListFragment.newInstance(bundle, item.name)
            callback.replaceFragment(fragment, true)
        }

    }

    override fun onShareInApp() {
        shareItem?.let {
            // The third argument is true here and false in onShareOutApp; that flag is the only
            // difference between the two.
            ShareHelper.shareGps(it, requireContext(), true)
        }
    }

    override fun onShareOutApp() {
        shareItem?.let {
            ShareHelper.shareGps(it, requireContext(), false)
        }
    }

    override fun onPlay() {
        // requireView throws IllegalStateException if the view is already gone.
        requireView().findViewById<GpsDetailScene>(R.id.detail_scene)?.onPlay()
    }

    companion object {

        @JvmStatic
        fun newInstance(id: Long, category: String) =
                GpsDetailFragment().apply {
                    // These keys are the ones onCreate reads back.
                    arguments = Bundle().apply {
                        putLong("id", id)
                        putString("category", category)
                    }
                }
    }
}
