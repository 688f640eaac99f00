/*
 * Hosts the gallery or blog timeline inside a child container and switches that container between
 * a list child and a detail child. It keeps one in-memory list of items that the child fragments
 * and dialogs read and update through the implemented interfaces. refresh replaces that list from
 * the network, loadNext appends pages, and both mirror results into a local database that onCreate
 * reads back when the screen is restored within five minutes of the last refresh. Span, content
 * type and the last-refresh time live in application preferences. The filter bundle, created in
 * onCreate and copied into every list request, carries span and type. Like, dislike, reaction and
 * favourite calls each send a request and save the item to the cache.
 */
package cz.pritanex.pritanex.fragment

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import cz.pritanex.pritanex.PritaNexApp
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.HomePagesAdapter
import cz.pritanex.pritanex.dialog.GalleryPagerDialog
import cz.pritanex.pritanex.dialog.ShareMenuDialogFragment
import cz.pritanex.pritanex.dialog.StorySavedDialog
import cz.pritanex.pritanex.fragment.addblog.AddBlogStep1Fragment
import cz.pritanex.pritanex.listener.GalleryManager
import cz.pritanex.pritanex.listener.GalleryRefreshListener
import cz.pritanex.pritanex.listener.TimelineHeaderCallback
import cz.pritanex.pritanex.model.DaoMaster
import cz.pritanex.pritanex.model.DaoSession
import cz.pritanex.pritanex.model.GalleryItem
import cz.pritanex.pritanex.model.GalleryItemDao
import cz.pritanex.pritanex.model.Language
import cz.pritanex.pritanex.model.Section
import cz.pritanex.pritanex.rest.BaseEndpoint
import cz.pritanex.pritanex.rest.BlogListAsGalleryEndpoint
import cz.pritanex.pritanex.rest.DoFavouriteGalleryEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.GalleryListEndpoint
import cz.pritanex.pritanex.rest.LikeDislikeEndpoint
import cz.pritanex.pritanex.rest.ReactionsEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.AnalyticsUtils
import cz.pritanex.pritanex.util.FragmentHelper
import cz.pritanex.pritanex.util.ShareHelper

/**
 * Child fragments and dialogs reach the shared items, filters and paging through the
 * GalleryManager, TimelineHeaderCallback, GalleryInteractor and ShareMenuListener methods
 * implemented here.
 */
class TimelineFragment : PageFragment(), GalleryManager, TimelineHeaderCallback, GalleryPagerDialog.GalleryInteractor, ShareMenuDialogFragment.ShareMenuListener {

    /**
     * Values of fragmentPosition: 1 when the list child is attached and 2 when the detail child is
     * attached.
     */
    private val POSITION_LIST = 1
    private val POSITION_DETAIL = 2

    /**
     * fragmentPosition starts at this value, and onCreate resets it to this value when the data is
     * stale; onVisibilityChange and menuIconClicked treat it as "no child yet" and create the list
     * child.
     */
    private var POSITION_NONE = 0

    /**
     * 5 * 60 * 1000 = 300000 ms; mayRefresh compares the time since the "timeline_update"
     * preference against this.
     */
    private val UPDATE_DELAY = 5L * 60L * 1000L //5min in ms

    /**
     * Assigned in onCreate by createDaoSession, so any DAO use before onCreate throws for an
     * uninitialised lateinit.
     */
    private lateinit var daoSession: DaoSession

    /**
     * Kept across view re-creation so onCreateView can hand back the same hierarchy; onCreate
     * nulls it when the data is stale so a fresh layout is inflated.
     */
    private var rootView: View? = null

    /**
     * The one list that getItems, getItem and update expose; refresh replaces its contents,
     * loadNext appends, onSwitchType clears it.
     */
    private val items: MutableList<GalleryItem> = mutableListOf()

    /**
     * Merged into every refresh and loadNext request; its "type" entry picks the endpoint and is
     * removed from the outgoing parameters.
     */
    private var filters: Bundle? = null

    /**
     * Set only through setCurrentPosition; stays -1 until a child reports a position.
     */
    private var galleryPosition = -1

    private var fragmentPosition = POSITION_NONE

    private var listener: GalleryRefreshListener? = null

    /**
     * Notified only by a successful loadNext, in addition to the listener passed to that call.
     */
    private var refreshListener: GalleryRefreshListener? = null

    /**
     * Prevents overlapping list requests: refresh and loadNext do nothing while it is true, and
     * both request callbacks reset it.
     */
    private var loading = false

    private var shareItem: GalleryItem? = null

    /**
     * Column count, 1 or 3, persisted as "timeline_span".
     */
    private var span = 1

    /**
     * Content type persisted as "timeline_type"; 2 selects the blog section and endpoint, and
     * other values select the gallery.
     */
    private var type = 1

    /**
     * Allows one chained extra page when a loadNext returns a full page. A successful refresh
     * clears it before its own loadNext, and nothing in this class sets it back to true.
     */
    private var loadTwice = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setFilters may have supplied a bundle before onCreate; only a missing one is created,
        // and the two fixed entries below are then written over it.
        if (filters == null) {
            filters = Bundle()
        }
        filters?.putBoolean("timeline", true)
        filters?.putString("order_by", "date_time_fav")

        // Must run before the cache thread below, which reads daoSession.
        createDaoSession()

        val mayRefresh = mayRefresh()

        // Restored and still fresh: the list is rebuilt from the cache instead of the network. The
        // query runs on a worker thread, ordered by the Order column, and the results are appended
        // on the UI thread.
        if (savedInstanceState != null && !mayRefresh) {
            Thread {
                val cached = daoSession.galleryItemDao.queryBuilder()
                        .orderAsc(GalleryItemDao.Properties.Order).list()

                // Cached rows hold language ids only as raw strings, so the callback's language
                // list is taken here and used by addLangsToCached to rebuild the Language objects.
                val langs = callback.languages
                activity?.runOnUiThread {
                    items.addAll(cached)
                    if (langs != null) {
                        addLangsToCached(langs)
                    }
                    listener?.onRefresh(items)
                }
            }.start()
            fragmentPosition = savedInstanceState.getInt("position")
            // The outer lookup uses the inner one as its default, which yields the same stored
            // value, or 0 when the key is absent.
            span = savedInstanceState.getInt("span", savedInstanceState.getInt("span"))
            type = savedInstanceState.getInt("type", savedInstanceState.getInt("type"))
        } else {
            val app = context?.applicationContext as? PritaNexApp
            span = app?.preferences?.getInt("timeline_span", 1) ?: 1

            type = (context?.applicationContext as? PritaNexApp)?.preferences?.getInt("timeline_type", 1) ?: 1
            // Stale data drops the child state and the cached view, so the next visibility change
            // builds a new list child that loads from the network.
            if (mayRefresh) {
                fragmentPosition = POSITION_NONE
                rootView = null
            }
            updateDelay()
        }

        // Written after either branch so that requests always carry the span and type chosen
        // above.
        filters?.putInt("span", span)
        filters?.putInt("type", type)

        // Stamping the time here makes mayRefresh return false for the next five minutes,
        // including on a restore.
        if (mayRefresh) {
            updateDelay()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These three values are read back by the restore branch of onCreate.
        outState.putInt("position", fragmentPosition)
        outState.putInt("span", span)
        outState.putInt("type", type)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_timeline, container, false)
        } else {
            (rootView!!.parent as? ViewGroup)?.removeView(rootView)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onBackPressed(): Boolean {
        // From the detail child, back pops the child back stack and returns to the list. The arrow
        // stays visible only if hasBackAction reports another back action. Other positions defer
        // to the base class.
        if (fragmentPosition == POSITION_DETAIL) {
            childFragmentManager.popBackStack()
            mainFragmentManager.showBackArrow(hasBackAction())
            fragmentPosition = POSITION_LIST
            return false
        }
        return super.onBackPressed()
    }

    /**
     * Derives fragmentPosition from whichever child attaches. The back arrow for the detail child
     * is shown only while this fragment is visible.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is GalleryListFragment) {
            fragmentPosition = POSITION_LIST
        } else if (fragment is GalleryDetailFragment) {
            if (isVisible) {
                mainFragmentManager.showBackArrow(true)
            }
            fragmentPosition = POSITION_DETAIL
        }
    }

    override fun onVisibilityChange(isVisible: Boolean) {
        super.onVisibilityChange(isVisible)
        // Creates the list child lazily on the first visibility change in either direction, with a
        // back stack entry.
        if (fragmentPosition == POSITION_NONE) {
            showFragment(GalleryListFragment.newInstance(true), true)
        }
        if (isVisible) {
            // On becoming visible, the arrow shows for the detail child or for a pending back
            // action.
            mainFragmentManager.showBackArrow(fragmentPosition == POSITION_DETAIL || hasBackAction())
        }
    }

    override fun menuIconClicked() {
        super.menuIconClicked()
        // With no child yet, the list is created without a back stack entry. From the detail
        // child, the back stack is popped, the arrow and back action are cleared, and the list is
        // shown. From the list, the click is passed to the list child.
        if (fragmentPosition == POSITION_NONE) {
            showFragment(GalleryListFragment.newInstance(), false)
        } else if (fragmentPosition == POSITION_DETAIL) {
            childFragmentManager.popBackStack()
            mainFragmentManager.showBackArrow(false)
            setBackAction(null)
            fragmentPosition = POSITION_LIST
        } else if (fragmentPosition == POSITION_LIST) {
            (childFragmentManager.findFragmentByTag(GalleryListFragment::class.java.simpleName)
                    as GalleryListFragment).menuIconClick()
        }
    }

    override fun onAddToGallery() {
        callback.replaceFragment(AddPhotoFragment.newInstance(), true)
    }

    override fun onAddToBlog() {
        callback.replaceFragment(AddBlogStep1Fragment.newInstance(), true)
    }

    override fun onSwitchType(type: Int) {
        // The cache is cleared on a worker thread because its rows belong to the previous type.
        Thread {
            daoSession.galleryItemDao.deleteAll()
        }.start()

        this.type = type
        filters?.putInt("type", type)

        val app = context?.applicationContext as? PritaNexApp
        val editor = app?.preferences?.edit()
        editor?.putInt("timeline_type", type)
        editor?.apply()

        // The blog type forces a single column and persists it, so a later start also opens with
        // one column.
        if (type == 2) {
            span = 1
            filters?.putInt("span", span)

            val spanEditor = app?.preferences?.edit()
            spanEditor?.putInt("timeline_span", span)
            spanEditor?.apply()

            if (callback != null && callback.firebaseAnalytics != null) {
                callback.firebaseAnalytics!!.logEvent("timeline_gallery", null)
            }
        } else {
            if (callback != null && callback.firebaseAnalytics != null) {
                callback.firebaseAnalytics!!.logEvent("timeline_blog", null)
            }
        }
        // Items are dropped and a new list child is shown so the next request uses the new type
        // filter.
        items.clear()
        showFragment(GalleryListFragment.newInstance(), true)
        mainFragmentManager.invalidateMenus()
    }

    override fun getType(): Int {
        return type
    }

    override fun onSwitchToLayout(layoutType: TimelineHeaderCallback.TimelineLayoutType) {
        // ONE maps to 1 column and any other layout type maps to 3.
        span = if (layoutType == TimelineHeaderCallback.TimelineLayoutType.ONE) 1 else 3
        filters?.putInt("span", span)

        val app = context?.applicationContext as? PritaNexApp
        val editor = app?.preferences?.edit()
        editor?.putInt("timeline_span", span)
        editor?.apply()
        showFragment(GalleryListFragment.newInstance(), true)
        mainFragmentManager.invalidateMenus()
    }

    /**
     * Records the current time as "timeline_update"; mayRefresh measures staleness from it.
     * onCreate calls it, and refresh calls it on every request it starts.
     */
    private fun updateDelay() {
        val app = context?.applicationContext as? PritaNexApp
        val editor = app?.preferences?.edit()
        editor?.putLong("timeline_update", System.currentTimeMillis())
        editor?.apply()
    }

    override fun getLayoutType(): TimelineHeaderCallback.TimelineLayoutType {
        // Any span other than 1 is reported as THREE.
        return if (span == 1) {
            TimelineHeaderCallback.TimelineLayoutType.ONE
        } else {
            TimelineHeaderCallback.TimelineLayoutType.THREE
        }
    }

    override fun addFavUsers() {
        mainFragmentManager.bindItem(HomePagesAdapter.POSITION_GALLERY, null)
    }

    /**
     * The id-based overloads look the item up in the in-memory list, and an id with no match does
     * nothing.
     */
    override fun sendLike(id: Long?) {
        items.firstOrNull { it.id == id }?.let {
            sendLike(it)
        }
    }

    override fun sendReaction(reaction: Int, id: Long?) {
        items.firstOrNull { it.id == id }?.let {
            sendReaction(reaction, it)
        }
    }

    /**
     * Sends the reaction code for the item in the section chosen by type. Like the other actions
     * below, it needs a logged user, otherwise the !! throws. The item is saved to the cache on a
     * worker thread, and the analytics event name is "user_like" for reactions, likes and dislikes
     * alike.
     */
    override fun sendReaction(reaction: Int, item: GalleryItem) {
        val bundle = Bundle()
        bundle.putString("lang", callback.language)
        bundle.putLong("id", item.id)
        bundle.putLong("id_user", callback.loggedUser!!.id)
        bundle.putString("hash", callback.loggedUser!!.hash)
        bundle.putString("section", (if (type == 2) Section.BLOG else Section.GALLERY).getName())
        bundle.putInt("type", reaction)

        DownloadTask(context)
                .setData(bundle)
                .execute(ReactionsEndpoint())
        Thread { daoSession.galleryItemDao.insertOrReplaceInTx(item) }.start()

        val bundleAnal = Bundle()
        bundleAnal.putString("place", if (type == 2) "timeline_blog" else "timeline_gallery")
        bundleAnal.putLong("user_id", callback.loggedUser!!.id)
        bundleAnal.putLong("visited_user_id", item.userId)
        AnalyticsUtils.logEvent(context, "user_like", bundleAnal)
    }

    /**
     * Same request as sendReaction without a reaction code; the endpoint is built with 1 here and
     * with 2 in sendDislike.
     */
    override fun sendLike(item: GalleryItem) {
        val bundle = Bundle()
        bundle.putString("lang", callback.language)
        bundle.putLong("id", item.id)
        bundle.putLong("id_user", callback.loggedUser!!.id)
        bundle.putString("hash", callback.loggedUser!!.hash)
        bundle.putString("section", (if (type == 2) Section.BLOG else Section.GALLERY).getName())

        DownloadTask(context)
                .setData(bundle)
                .execute(LikeDislikeEndpoint(1))
        Thread{ daoSession.galleryItemDao.insertOrReplaceInTx(item) }.start()

        val bundleAnal = Bundle()
        bundleAnal.putString("place", if (type == 2) "timeline_blog" else "timeline_gallery")
        bundleAnal.putLong("user_id", callback.loggedUser!!.id)
        bundleAnal.putLong("visited_user_id", item.userId)
        AnalyticsUtils.logEvent(context, "user_like", bundleAnal)
    }

    override fun sendDislike(id: Long?) {
        items.firstOrNull { it.id == id }?.let {
            sendDislike(it)
        }
    }

    override fun sendDislike(item: GalleryItem) {
        val bundle = Bundle()
        bundle.putString("lang", callback.language)
        bundle.putLong("id", item.id)
        bundle.putLong("id_user", callback.loggedUser!!.id)
        bundle.putString("hash", callback.loggedUser!!.hash)
        bundle.putString("section", (if (type == 2) Section.BLOG else Section.GALLERY).getName())

        DownloadTask(context)
                .setData(bundle)
                .execute(LikeDislikeEndpoint(2))
        Thread { daoSession.galleryItemDao.insertOrReplaceInTx(item) }.start()

        val bundleAnal = Bundle()
        bundleAnal.putString("place", if (type == 2) "timeline_blog" else "timeline_gallery")
        bundleAnal.putLong("user_id", callback.loggedUser!!.id)
        bundleAnal.putLong("visited_user_id", item.userId)
        AnalyticsUtils.logEvent(context, "user_like", bundleAnal)
    }

    /**
     * The favourite lookup by id forwards to saveToFav.
     */
    override fun sendFav(id: Long?) {
        items.firstOrNull { it.id == id }?.let {
            saveToFav(it)
        }
    }

    /**
     * The favourite request sends the item id under "id_post" and has no section, so blog and
     * gallery items go to the same endpoint.
     */
    override fun saveToFav(item: GalleryItem) {
        val bundle = Bundle()
        bundle.putString("lang", callback.language)
        bundle.putLong("id_post", item.id)
        bundle.putLong("id_user", callback.loggedUser!!.id)
        bundle.putString("hash", callback.loggedUser!!.hash)

        DownloadTask(context)
                .setData(bundle)
                .execute(DoFavouriteGalleryEndpoint())

        if (callback != null && callback.firebaseAnalytics != null) {
            callback.firebaseAnalytics!!.logEvent("save_gallery", null)
        }

        Thread { daoSession.galleryItemDao.insertOrReplaceInTx(item) }.start()
    }

    /**
     * Remembers the item for onShareInApp and onShareOutApp, which the share dialog calls later; a
     * null item opens nothing.
     */
    override fun share(item: GalleryItem?) {
        if (item != null) {
            shareItem = item
            ShareMenuDialogFragment.newInstance().show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)

            if (callback != null && callback.firebaseAnalytics != null) {
                callback.firebaseAnalytics!!.logEvent("share_gallery", null)
            }
        }
    }

    override fun onShareInApp() {
        shareItem?.let {
            // The final flag selects sharing inside the app (true) or outside it (false).
            ShareHelper.shareGallery(it, requireContext(), true)
        }
    }

    override fun onShareOutApp() {
        shareItem?.let {
            ShareHelper.shareGallery(it, requireContext(), false)
        }
    }

    override fun getAnalyticsScreenName(): String {
        // Type 1 reports the gallery name, and any other type reports the blog name.
        return if (type == 1) "timeline_gallery" else "timeline_blog"
    }

    /**
     * Example: last update at time T gives false at T + 300000 ms and true at T + 300001 ms. A
     * missing preference reads as 0, so the first run always refreshes.
     */
    override fun mayRefresh(): Boolean {
        val app = context?.applicationContext as? PritaNexApp
        val lastUpdate = app?.preferences?.getLong("timeline_update", 0) ?: 0L
        return System.currentTimeMillis() - lastUpdate > UPDATE_DELAY
    }

    override fun getItems(): List<GalleryItem> {
        return items
    }

    override fun getItem(position: Int): GalleryItem? {
        // Returns null for any position outside 0 until size - 1.
        return if (position < items.size && position >= 0) items[position] else null
    }

    override fun update(galleryItem: GalleryItem, position: Int) {
        // Positions outside the current list are ignored.
        if (position >= 0 && position < items.size) {
            items[position] = galleryItem
        }
    }

    override fun setRefreshListener(listener: GalleryRefreshListener?) {
        this.refreshListener = listener
    }

    override fun isLoading(): Boolean {
        return loading
    }

    /**
     * Reloads the first page. It does nothing while a request is running or when detached.
     */
    override fun refresh(listener: GalleryRefreshListener?) {
        if (!loading && callback != null && context != null) {
            val isBlog = filters?.getInt("type", 1) == 2
            Log.d("Type", isBlog.toString())
            // The endpoints need the country, fishing and fish lists. Until all three are
            // non-empty, refresh retries every 1000 ms on the calling thread's looper without
            // setting loading. A retry stops once callback or context is null.
            if (callback.countries == null || callback.countries!!.isEmpty()
                    || callback.fishings == null || callback.fishings!!.isEmpty()
                    || callback.fishes == null || callback.fishes!!.isEmpty()) {
                Log.d("Timeline retry refresh", "true")
                Handler().postDelayed({
                    if (callback == null || context == null) {
                        return@postDelayed
                    }
                    refresh(listener)
                }, 1000)
                return
            }
            // The blog type uses the blog endpoint, which maps posts to gallery items; any other
            // type uses the gallery endpoint. Neither gets an offset, so the request covers the
            // first page.
            val endpoint = if(isBlog) BlogListAsGalleryEndpoint(callback.countries,
                    callback.languages, callback.fishes, callback.fishings) else
                GalleryListEndpoint(callback.countries, callback.fishes,
                        callback.fishings, callback.languages, false, false)
            val bundle = Bundle()
            bundle.putInt("search", 1)
            bundle.putString("lang", callback.language)
            bundle.putLong("id_user", callback.loggedUser!!.id)
            bundle.putString("hash", callback.loggedUser!!.hash)

            // Filter entries are added after the fixed parameters, so a filter key with the same
            // name overrides them.
            filters?.let { bundle.putAll(it) }
            bundle.remove("type")

            DownloadTask(context)
                    .setParameters(bundle)
                    .setCallback(object : RestCallback<List<GalleryItem>> {
                        // On success, the items are replaced and both listeners notified. A worker
                        // thread saves each item's user, then empties the item table and inserts
                        // the new page, so the cache holds only this result set.
                        override fun onSuccess(response: List<GalleryItem>) {
                            loading = false
                            items.clear()
                            items.addAll(response)
                            listener?.onRefresh(response)
                            this@TimelineFragment.listener?.onRefresh(response)
                            Thread {
                                val dao = daoSession.galleryItemDao
                                val userInfoDao = daoSession.userInfoDao
                                for (i in response) {
                                    userInfoDao.insertOrReplace(i.user)
                                }
                                dao.deleteAll()
                                dao.insertOrReplaceInTx(response)
                            }.start()
                            // loadTwice is cleared, and loading is already false, so this loadNext
                            // always starts and fetches the second page at offset response.size,
                            // without the full-page chaining.
                            loadTwice = false
                            loadNext(listener)
                        }

                        // On error, the current items stay unchanged and listeners receive null.
                        override fun onError(message: String?) {
                            loading = false
                            listener?.onRefresh(null)
                            this@TimelineFragment.listener?.onRefresh(null)
                        }
                    })
                    .executeParallel(endpoint)
            // The flag is set right after the task is scheduled, so calls made before a callback
            // runs are refused.
            loading = true
            updateDelay()
        }
    }

    /**
     * Appends the next page, using the current item count as the offset; for example, 18 loaded
     * items request offset 18. It returns true when a request was started and false when loading
     * or detached.
     */
    override fun loadNext(listener: GalleryRefreshListener?): Boolean {
        if (!loading && callback != null && context != null) {
            val isBlog = filters?.getInt("type", 1) == 2
            Log.d("Type", isBlog.toString())
            val offset = items.size
            // A paging analytics event for the current type is logged before each page request.
            if(isBlog) {
                val bundle = Bundle()
                bundle.putString("place", "timeline_blog")
                bundle.putLong("user_id", callback.loggedUser!!.id)
                AnalyticsUtils.logEvent(context, "blog_paging", bundle)

            } else {
                val bundle = Bundle()
                bundle.putString("place", "timeline_gallery")
                bundle.putLong("user_id", callback.loggedUser!!.id)
                AnalyticsUtils.logEvent(context, "gallery_paging", bundle)
            }
            val endpoint = if (isBlog) BlogListAsGalleryEndpoint(callback.countries,
                    callback.languages, callback.fishes, callback.fishings, offset) else
                GalleryListEndpoint(callback.countries, callback.fishes,
                        callback.fishings, callback.languages, false, false, offset)
            val bundle = Bundle()
            bundle.putInt("search", 1)
            bundle.putString("lang", callback.language)
            bundle.putLong("id_user", callback.loggedUser!!.id)
            bundle.putString("hash", callback.loggedUser!!.hash)
            // The offset is passed both to the endpoint and as a request parameter.
            bundle.putInt("offset", offset)

            filters?.let { bundle.putAll(it) }
            bundle.remove("type")

            DownloadTask(context)
                    .setParameters(bundle)
                    .setCallback(object : RestCallback<List<GalleryItem>> {
                        override fun onSuccess(response: List<GalleryItem>) {
                            loading = false

                            // Pages are appended in arrival order, and the cache rows are inserted
                            // or replaced without clearing, so cached pages accumulate until the
                            // next refresh or type switch.
                            items.addAll(response)
                            Log.d("timeline", "loadednext ${items.size}")

                            listener?.onRefresh(response)
                            refreshListener?.onRefresh(response)
                            this@TimelineFragment.listener?.onRefresh(response)

                            Thread {
                                val dao = daoSession.galleryItemDao
                                val userInfoDao = daoSession.userInfoDao
                                for (i in response) {
                                    userInfoDao.insertOrReplace(i.user)
                                }
                                dao.insertOrReplaceInTx(response)
                            }.start()

                            // a full page of 9 items means more may follow, so load one more page once
                            if (response.size == 9 && loadTwice) {
                                // Cleared before the recursive call so the chain stops after one
                                // extra page.
                                loadTwice = false
                                loadNext(listener)
                            }
                        }

                        // On error, the shared listener is notified only when a per-call listener
                        // was also passed.
                        override fun onError(message: String?) {
                            loading = false
                            if (listener != null) {
                                listener.onRefresh(null)
                                this@TimelineFragment.listener?.onRefresh(null)
                            }
                        }
                    })
                    .executeParallel(endpoint)
            loading = true
            return true
        }
        return false
    }

    override fun setCurrentPosition(pos: Int) {
        setCurrentPosition(pos, false)
    }

    override fun setCurrentPosition(pos: Int, alsoLoadNext: Boolean) {
        setCurrentPosition(pos, alsoLoadNext, null)
    }

    /**
     * Records the position and, when asked, prefetches near the end. With 20 items, position 15
     * reaches 20 - 5 and loads the next page, while position 14 does not; the loading flag keeps
     * repeated calls from stacking requests.
     */
    override fun setCurrentPosition(pos: Int, alsoLoadNext: Boolean, listener: GalleryRefreshListener?) {
        galleryPosition = pos
        if (alsoLoadNext) {
            if(pos >= items.size - 5) {
                loadNext(listener)
            }
        }
    }

    override fun getCurrentPosition(): Int {
        return galleryPosition
    }

    override fun getFilters(): Bundle? {
        return filters
    }

    /**
     * Replaces the whole bundle, including span, type and the keys onCreate added; after a null,
     * the filter writes and merges are skipped.
     */
    override fun setFilters(bundle: Bundle?) {
        filters = bundle
    }

    override fun bind(data: Bundle?) {
        // START_POS "gallery" switches to type 1, and any other value switches to type 2.
        if (data != null && data.containsKey(START_POS)) {
            if (data.getString(START_POS) == "gallery") {
                onSwitchType(1)
            } else {
                onSwitchType(2)
            }
        }
        // An "insert" flag marks the logged user as having a story, rebuilds the list without a
        // back stack entry and shows the saved-story dialog.
        if (data != null && data.getBoolean("insert", false)) {
            if (context != null) {
                callback.loggedUser?.userInfo?.hasStory = true
                showFragment(GalleryListFragment.newInstance(), false)
                FragmentHelper.showAllowingStateLoss(fragmentManager, StorySavedDialog.newInstance())
            }
        }
    }

    /**
     * Replaces the child container's content, tagging the fragment and naming its back stack entry
     * with its simple class name, which menuIconClicked relies on. commitAllowingStateLoss lets
     * this run after the state has been saved.
     */
    private fun showFragment(fragment: BaseFragment, addToBackStack: Boolean) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.gallery_container, fragment,
                fragment.javaClass.simpleName)
        if (addToBackStack) {
            transaction.addToBackStack(fragment.javaClass.simpleName)
        }
        transaction.commitAllowingStateLoss()
    }

    override fun setCustomIcon(view: ImageButton) {
        // The blog type clears the icon image, since it offers no column switch.
        if(getType() == 2) {
            view.setImageResource(0)
            return
        }
        // 18 dp is converted to pixels for the current display density.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics).toInt()
        view.setPadding(padding, padding, padding, padding)
        when (getLayoutType()) {
            TimelineHeaderCallback.TimelineLayoutType.ONE -> view.setImageResource(R.drawable.timeline_span_2)
            else -> view.setImageResource(R.drawable.timeline_span_1)
        }
    }

    override fun customIconClicked() {
        // Ignored for the blog type; otherwise toggles between one and three columns.
        if(getType() == 2) {
            return
        }
        when (getLayoutType()) {
            TimelineHeaderCallback.TimelineLayoutType.ONE -> onSwitchToLayout(TimelineHeaderCallback.TimelineLayoutType.THREE)
            else -> onSwitchToLayout(TimelineHeaderCallback.TimelineLayoutType.ONE)
        }
        mainFragmentManager.invalidateMenus()
    }

    override fun getSelectedIconPosition(): Int {
        return 1
    }

    override fun getToolsIconType(): Int {
        return 9
    }

    override fun usesTools(): Boolean {
        return true
    }

    /**
     * Rebuilds the Language objects of cached items and their users from their raw id strings; a
     * null string yields an empty list, and items without a user skip the user step.
     */
    private fun addLangsToCached(languages: List<Language>) {
        for (item in items) {
            val langStr = item._raw_languages_ids ?: ""
            item.languages = createLanguages(langStr, languages)
            val userInfo = item.user ?: continue
            val userLangStr = userInfo.langsRaw ?: ""
            userInfo.languages = createLanguages(userLangStr, languages)
        }
    }

    /**
     * Splits the ids on ";" and drops trailing empty pieces. Matches follow the order of langs,
     * not of the string: "3;1" against languages 1, 2, 3 gives 1 then 3. Pieces that do not parse
     * as a Long are skipped, and a repeated id adds its language again.
     */
    private fun createLanguages(str: String, langs: List<Language>): List<Language> {
        val langList = mutableListOf<Language>()
        val split = str.replace("^;+", "").replace(";+$", "").split(";".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
        for (lang: Language in langs) {
            for (langId in split) {
                try {
                    if (lang.id == java.lang.Long.valueOf(langId)) {
                        langList.add(lang)
                    }
                } catch (e: NumberFormatException) {
                    //ignore
                }
            }
        }
        return langList
    }

    /**
     * The database is opened once and stored in the companion, so every instance in the process
     * shares it, while each onCreate opens a new session on it. requireContext throws if the
     * fragment is not attached.
     */
    private fun createDaoSession() {
        val db = timelineDb ?: DaoMaster.DevOpenHelper(requireContext().applicationContext, "time-line-db", null)
                .writableDatabase.also { timelineDb = it }
        val daoMaster = DaoMaster(db)
        daoSession = daoMaster.newSession()
    }

    companion object {
        /**
         * Key that bind reads to choose the content type.
         */
        const val START_POS = "start_pos"
        private var timelineDb: SQLiteDatabase? = null
        @JvmStatic
        fun newInstance(): TimelineFragment {
            return TimelineFragment()
        }
    }
}
