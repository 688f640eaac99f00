/*
 * Shows a bottom sheet listing the users who reacted to one post, with one tab per reaction type.
 * The post id and six reaction counts come in through the arguments built by newInstance.
 * Selecting a tab sets type and calls downloadUsers, which replaces the list with the first page.
 * Scrolling near the bottom calls loadNext, which appends pages until an empty page arrives. The
 * loading, end and type fields coordinate these requests, and the host activity supplies the
 * language, the logged user and the navigation.
 */
package cz.pritanex.pritanex.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.RecommendedFollowersAdapter
import cz.pritanex.pritanex.fragment.StoryDetailFragment
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.GalleryItem
import cz.pritanex.pritanex.model.TopProfile
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.ReactionsLikesListEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.AnalyticsUtils
import cz.pritanex.pritanex.util.Reactions
import kotlinx.android.synthetic.main.reactions_list_dialog.view.*
import java.util.LinkedList

/**
 * Also acts as the adapter's RecommendedCallback, so row taps and follow buttons come back here.
 */
class ReactionsListDialogFragment : BottomSheetDialogFragment(), RecommendedFollowersAdapter.RecommendedCallback {
    /**
     * This one list is passed to the adapter, so clearing or appending here changes what the
     * RecyclerView shows once notified.
     */
    private val users = mutableListOf<TopProfile>()
    /**
     * Set once a page comes back empty or a request fails; it stops the scroll listener from
     * calling loadNext.
     */
    private var end = false
    /**
     * True while a request is in flight, so scrolling does not start a second one.
     */
    private var loading = false
    private var postId = 0L
    /**
     * Reaction type sent with each request; onViewCreated resets it to the first type with a
     * non-zero count, or leaves it at -1 if every count is zero.
     */
    private var type = 3
    /**
     * Maps reaction type 1 to 6 to its count, as passed by newInstance.
     */
    private lateinit var reactions: Map<Int, Int>
    private lateinit var adapter: RecommendedFollowersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // A missing arguments bundle or key falls back to 0.
        postId = arguments?.getLong("post_id", 0L) ?: 0L
        // Each count defaults to 0, and a zero count later means no tab for that type.
        reactions = mapOf(
            1 to (arguments?.getInt("reaction1", 0) ?: 0),
            2 to (arguments?.getInt("reaction2", 0) ?: 0),
            3 to (arguments?.getInt("reaction3", 0) ?: 0),
            4 to (arguments?.getInt("reaction4", 0) ?: 0),
            5 to (arguments?.getInt("reaction5", 0) ?: 0),
            6 to (arguments?.getInt("reaction6", 0) ?: 0)
        )
    }

    override fun onStart() {
        super.onStart()
        // Clears the window background so the sheet's own drawable shows through.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        // Makes the sheet's container transparent, matching the window background cleared in
        // onStart.
        super.setupDialog(dialog, style)
        (view?.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reactions_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d("reactionlist", reactions.toString())

        // The entries are copied into a mutable list so they can be sorted by reaction type before
        // tabs are matched to positions.
        val list = LinkedList(reactions.entries)

        list.sortBy { (key, _) -> key }

        // One tab per reaction type with a non-zero count; the first such type is preselected
        type = -1
        list.forEachIndexed { index, (key, value) ->

            if (value > 0) {
                if (type == -1) {
                    type = key
                }

                // Tabs are matched by list index, so an existing tab at that index (for example
                // one from the layout) is reused instead of adding a new one.
                var tab = requireView().reactions_tabs.getTabAt(index)

                if (tab == null) {
                    tab = requireView().reactions_tabs.newTab()

                    tab.setCustomView(R.layout.reaction_tab_item)

                    requireView().reactions_tabs.addTab(tab)
                }

                // Each tab shows the reaction icon and its count, and its tag holds the reaction
                // type that onTabSelected reads back.
                tab.setIcon(Reactions.drawable(key))
                tab.text = value.toString()
                tab.tag = key
            } else {
                // A type with no reactions loses any tab already at its index.
                requireView().reactions_tabs.getTabAt(index)?.let {
                    requireView().reactions_tabs.removeTabAt(index)
                }
            }
        }

        requireView().reactions_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The old type's rows are cleared at once and the spinner is shown while the new
                // type loads.
                users.clear()
                adapter.notifyDataSetChanged()
                requireView().progress_container?.visibility = View.VISIBLE

                // The tag set above is always an Int reaction key.
                type = tab.tag as Int
                downloadUsers()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })

        // The host must be a MainActivity here, because callback is null otherwise and !! throws.
        adapter = RecommendedFollowersAdapter(users, this, callback!!.loggedUser.id)

        requireView().likes_recycler.layoutManager = LinearLayoutManager(requireContext())
        requireView().likes_recycler.adapter = adapter

        requireView().likes_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Paging starts only after the first page has filled the list.
                if (!loading && !end && users.size != 0) {
                    val pastVisibleItems =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    // Fetches ahead when the last fully visible row is within five rows of the
                    // end, e.g. with 20 items it fires once row 15 is fully visible.
                    if (pastVisibleItems >= recyclerView.layoutManager!!.itemCount - 5) {
                        loadNext()
                    }
                }
            }
        })

        // The list is normally empty here, so the spinner shows until the first response.
        if (users.isEmpty()){
            requireView().progress_container?.visibility = View.VISIBLE
        }else{
            requireView().progress_container?.visibility = View.GONE
        }

        downloadUsers()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onUserClick(user: UserInfo, story: Boolean) {
        // Opens the user's stories only when the story area was tapped and the user has one;
        // otherwise it opens their profile in a new MainActivity.
        if(story && user.isHasStory) {
            callback!!.replaceFragment(StoryDetailFragment.newInstanceUser(user.id), true)
        } else {
            val data = Bundle()
            data.putLong("id", user.id)

            requireActivity().startActivityForResult(
                MainActivity.createIntent(context, MainActivity.START_POINT_PROFILE, data, true),
                MainActivity.MAIN_REQUEST_CODE)
        }
    }

    override fun onFollow(userInfo: UserInfo, position: Int) {
        doFollow(userInfo, position, true)
    }

    override fun onUnFollow(userInfo: UserInfo, position: Int) {
        doFollow(userInfo, position, false)
    }

    /**
     * Sends the follow toggle request without a callback, so the row's favourite flag and the
     * analytics event are updated whether or not the server call succeeds.
     */
    private fun doFollow(userInfo: UserInfo, position: Int, follow: Boolean) {
        val data = Bundle()
        data.putString("lang", callback!!.language)
        data.putLong("id_user", callback!!.loggedUser.id)
        data.putString("hash", callback!!.loggedUser.hash)
        data.putLong("id_user_other", userInfo.id)

        DownloadTask(context).setData(data)
            .execute(DoFavouriteUserEndpoint())

        // The position comes from the adapter and indexes the same shared users list.
        users[position].user.favourite = if (follow) 1 else 0
        adapter.notifyItemChanged(position)

        val bundle = Bundle()
        bundle.putString("place", "reactions")
        bundle.putLong("user_id", callback!!.loggedUser.id)
        bundle.putLong("visited_user_id", userInfo.id)

        AnalyticsUtils.logEvent(context, "user_follow", bundle)
    }

    /**
     * Loads the first page for the current type, replacing whatever the list holds.
     */
    private fun downloadUsers() {
        if (callback == null) {
            return
        }

        val downloadData = Bundle()

        loading = true
        // A new type or reload may have more pages even if the previous type ran out.
        end = false

        downloadData.putString("lang", callback!!.language)
        downloadData.putLong("id_user", callback!!.loggedUser.id)
        downloadData.putString("hash", callback!!.loggedUser.hash)
        downloadData.putLong("id_post", postId)
        downloadData.putInt("type", type)

        DownloadTask(context)
            .setParameters(downloadData)
            .setCallback(object : RestCallback<List<TopProfile>> {
                override fun onSuccess(responseBody: List<TopProfile>) {
                    users.clear()
                    users.addAll(responseBody)

                    // An empty first page means there is nothing to page through.
                    if (responseBody.isEmpty()) {
                        end = true
                    }

                    adapter.notifyDataSetChanged()

                    view?.progress_container?.visibility = View.GONE

                    loading = false
                }

                override fun onError(error: String?) {
                    view?.progress_container?.visibility = View.GONE

                    loading = false
                    // A failed request stops further paging until the next downloadUsers call.
                    end = true
                }
            })
            .execute(ReactionsLikesListEndpoint())
    }

    /**
     * Appends the next page at the current list size and, on a non-empty page, calls itself again,
     * so paging continues until an empty page or an error.
     */
    private fun loadNext() {
        if (callback == null) {
            return
        }

        val downloadData = Bundle()

        loading = true

        downloadData.putString("lang", callback!!.language)
        downloadData.putLong("id_user", callback!!.loggedUser.id)
        downloadData.putString("hash", callback!!.loggedUser.hash)
        // The offset equals the number of rows already held, e.g. 20 loaded rows ask for rows from
        // 20 onward.
        downloadData.putInt("offset", users.size)
        // Captures the type at request time so a response that arrives after a tab switch can be
        // recognised.
        val requestType = type
        downloadData.putLong("id_post", postId)
        downloadData.putInt("type", type)

        DownloadTask(context)
            .setParameters(downloadData)
            .setCallback(object : RestCallback<List<TopProfile>> {
                override fun onSuccess(responseBody: List<TopProfile>) {
                    // Drops results for a type that is no longer selected, so they do not mix into
                    // the new tab's list.
                    if (requestType != type) return
                    users.addAll(responseBody)

                    adapter.notifyDataSetChanged()

                    loading = false

                    if (responseBody.isEmpty()) {
                        end = true
                    } else {
                        // Chained immediately rather than waiting for more scrolling.
                        loadNext()
                    }
                }

                override fun onError(error: String?) {
                    if (requestType != type) return
                    loading = false
                    end = true
                }
            })
            .execute(ReactionsLikesListEndpoint())
    }

    /**
     * Null when the fragment is detached or hosted by any activity other than MainActivity.
     */
    private val callback: MainActivityCallback?
        get() = activity as? MainActivity

    companion object {
        /**
         * Packs the post id and its six reaction counts into the arguments that onCreate reads.
         */
        fun newInstance(item: GalleryItem): ReactionsListDialogFragment {
            val frag = ReactionsListDialogFragment()

            val args = Bundle()
            // The gallery item must have a non-null id, or !! throws.
            args.putLong("post_id", item.id!!)
            args.putInt("reaction1", item.reaction1)
            args.putInt("reaction2", item.reaction2)
            args.putInt("reaction3", item.reaction3)
            args.putInt("reaction4", item.reaction4)
            args.putInt("reaction5", item.reaction5)
            args.putInt("reaction6", item.reaction6)
            frag.arguments = args

            return frag
        }
    }
}
