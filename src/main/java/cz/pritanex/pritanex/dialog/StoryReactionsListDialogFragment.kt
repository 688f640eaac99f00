/*
 * Shows, in a bottom sheet, the users who reacted to one story post, with one tab per reaction
 * type whose count is above zero. newInstance packs the post id and six reaction counts into the
 * arguments, onCreate reads them back into a map keyed 1 to 6, and onViewCreated builds the tabs,
 * wires the list and starts the first download. Picking a tab clears the list, stores the tab's
 * reaction as type and calls downloadUsers, which replaces the list. Scrolling near the bottom
 * calls loadNext, which appends pages offset by the list size. The loading and end flags, shared
 * by both loaders and the scroll listener, decide when paging may run.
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
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.RecommendedFollowersAdapter
import cz.pritanex.pritanex.fragment.StoryDetailFragment
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.StoryItem
import cz.pritanex.pritanex.model.TopProfile
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.rest.StoryReactionsLikesListEndpoint
import cz.pritanex.pritanex.util.AnalyticsUtils
import cz.pritanex.pritanex.util.Reactions
import java.util.HashMap
import java.util.LinkedList

class StoryReactionsListDialogFragment : BottomSheetDialogFragment(),
    RecommendedFollowersAdapter.RecommendedCallback {

    companion object {

        /**
         * The argument keys written here must match the keys onCreate reads back, one per reaction
         * slot 1 to 6.
         */
        fun newInstance(item: StoryItem): StoryReactionsListDialogFragment {

            val f = StoryReactionsListDialogFragment()

            val b = Bundle()
            b.putLong("post_id", item.id)
            b.putInt("reaction1", item.reaction1)
            b.putInt("reaction2", item.reaction2)
            b.putInt("reaction3", item.reaction3)
            b.putInt("reaction4", item.reaction4)
            b.putInt("reaction5", item.reaction5)
            b.putInt("reaction6", item.reaction6)

            f.setArguments(b)

            return f
        }
    }

    /**
     * Handed to the adapter in onViewCreated; every change to this list is followed by a notify
     * call so the rows match it.
     */
    private var users: MutableList<TopProfile> = mutableListOf()
    private var postId: Long = 0
    /**
     * Reaction key sent to the server as "type"; onViewCreated resets it to the first reaction
     * with a non-zero count, or leaves -1 when all six counts are zero.
     */
    private var type = 3
    private lateinit var adapter: RecommendedFollowersAdapter
    /**
     * Set while a request is in flight so the scroll listener does not start a second page on top
     * of it.
     */
    private var loading = false
    /**
     * Set after an empty page or an error to stop further paging; only downloadUsers clears it
     * again.
     */
    private var end = false
    private lateinit var reactions: Map<Int, Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

        // Missing arguments fall back to 0 for the id and for every count.
        postId = arguments?.getLong("post_id", 0) ?: 0
        reactions = HashMap<Int, Int>().apply {
            this[1] = arguments?.getInt("reaction1", 0) ?: 0
            this[2] = arguments?.getInt("reaction2", 0) ?: 0
            this[3] = arguments?.getInt("reaction3", 0) ?: 0
            this[4] = arguments?.getInt("reaction4", 0) ?: 0
            this[5] = arguments?.getInt("reaction5", 0) ?: 0
            this[6] = arguments?.getInt("reaction6", 0) ?: 0
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Clears the background of the sheet's parent view when a view already exists at this point.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // make the background transparent
        (view?.parent as? View)?.run {
            setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.reactions_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d("reactionlist", reactions.toString())

        // the first reaction with a non-zero count becomes the initially loaded type
        type = -1
        // Entries are sorted by key so index i walks reactions 1 to 6 in order and is used as the
        // tab position; with counts 0, 5, 2, … the first loaded type becomes 2.
        LinkedList(reactions.entries).apply {
            sortBy {it.key}
        }.forEachIndexed { i, item ->
            val reaction = item.key
            val count = item.value
            if (count > 0) {
                if (type == -1) type = reaction
                // A tab already in the layout at position i is reused; if none exists, one is
                // created with the custom item view and appended.
                var tab = requireView().findViewById<TabLayout>(R.id.reactions_tabs).getTabAt(i)
                if (tab == null) {
                    tab = requireView().findViewById<TabLayout>(R.id.reactions_tabs).newTab().apply {
                        setCustomView(R.layout.reaction_tab_item)
                    }
                    requireView().findViewById<TabLayout>(R.id.reactions_tabs).addTab(tab)
                }
                tab.setIcon(Reactions.drawable(reaction))
                tab.text = count.toString()
                // The tag keeps the reaction key, which onTabSelected reads back as an Int to set
                // type.
                tab.tag = reaction
            } else requireView().findViewById<TabLayout>(R.id.reactions_tabs).getTabAt(i)?.run {
                requireView().findViewById<TabLayout>(R.id.reactions_tabs).removeTabAt(i)
            }
        }

        requireView().findViewById<TabLayout>(R.id.reactions_tabs).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // The old rows are cleared and the progress overlay shown before the new type is
            // requested, so results from the previous tab never stay visible under the new one.
            override fun onTabSelected(tab: TabLayout.Tab) {
                users.clear()
                adapter.notifyDataSetChanged()
                requireView().findViewById<FrameLayout>(R.id.progress_container)?.run {
                    visibility = View.VISIBLE
                }
                type = tab.tag as Int
                downloadUsers()
            }
        })

        // Requires the host to be MainActivity; the !! throws when callback is null.
        adapter = RecommendedFollowersAdapter(users, this, callback!!.loggedUser.id)

        requireView().findViewById<RecyclerView>(R.id.likes_recycler).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.likes_recycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.likes_recycler).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Paging starts only when idle, not ended, the list is non-empty and the last
                // fully visible row is within five of the end; with 20 items, row 15 being fully
                // visible triggers it.
                if (!loading && !end && users.size != 0 && (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    >= (recyclerView.layoutManager?.itemCount!!) - 5) {
                    loadNext()
                }
            }
        })

        // The overlay stays up until the first response arrives for an empty list.
        if (users.isEmpty()) requireView().findViewById<FrameLayout>(R.id.progress_container)?.run {
            visibility = View.VISIBLE
        }
        else requireView().findViewById<FrameLayout>(R.id.progress_container)?.run {
            visibility = View.GONE
        }

        // First request, for the type chosen while building the tabs.
        downloadUsers()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Resolved on each access; null whenever the fragment is detached or hosted by another
     * activity.
     */
    private val callback: MainActivityCallback?
        get() {
            val activity = activity
            return if (activity !is MainActivity) null else activity
        }

    /**
     * With story set and the user having a story, the story detail replaces the current fragment;
     * otherwise the profile opens in a new MainActivity started for a result.
     */
    override fun onUserClick(user: UserInfo, story: Boolean) {
        if (story && user.isHasStory) {
            callback!!.replaceFragment(
                StoryDetailFragment.newInstanceUser(user.id),
                true
            )
        } else {
            val b = Bundle()
            b.putLong("id", user.id)
            startActivityForResult(
                MainActivity.createIntent(
                    context,
                    MainActivity.START_POINT_PROFILE,
                    b,
                    true
                ), MainActivity.MAIN_REQUEST_CODE
            )
        }
    }

    override fun onFollow(userInfo: UserInfo, position: Int) {
        doFollow(userInfo, position, true)
    }

    override fun onUnFollow(userInfo: UserInfo, position: Int) {
        doFollow(userInfo, position, false)
    }

    /**
     * The same endpoint is called for follow and unfollow, with no result handling; only the local
     * favourite flag differs, set before any reply so the row updates at once. pos must index
     * users.
     */
    private fun doFollow(userR: UserInfo, pos: Int, follow: Boolean) {
        val params = Bundle()
        params.putString("lang", callback!!.getLanguage())
        params.putLong("id_user", callback!!.loggedUser.id)
        params.putString("hash", callback!!.loggedUser.hash)
        params.putLong("id_user_other", userR.id)

        DownloadTask(context)
            .setData(params)
            .execute(DoFavouriteUserEndpoint())
        users[pos].user.setFavourite(if (follow) 1 else 0)
        adapter.notifyItemChanged(pos)

        val bundle = Bundle()
        bundle.putString("place", "reactions")
        bundle.putLong("user_id", callback!!.loggedUser.id)
        bundle.putLong("visited_user_id", userR.id)
        // Logs the follow with "reactions" as the place it happened.
        AnalyticsUtils.logEvent(
            context, "user_follow", bundle
        )
    }

    /**
     * Without a host activity no request is made and the loading state stays unchanged.
     */
    private fun downloadUsers() {
        if (callback == null) {
            return
        }

        val params = Bundle()
        loading = true
        // A new type starts a fresh list, so paging is re-enabled.
        end = false
        params.putString("lang", callback!!.getLanguage())
        params.putLong("id_user", callback!!.loggedUser.id)
        params.putString("hash", callback!!.loggedUser.hash)
        params.putLong("id_post", postId)
        params.putInt("type", type)
        DownloadTask(context)
            .setParameters(params)
            .setCallback(object : RestCallback<List<TopProfile>> {
                override fun onSuccess(users: List<TopProfile>) {
                    // The response replaces, rather than appends to, whatever the list held.
                    this@StoryReactionsListDialogFragment.users.clear()
                    this@StoryReactionsListDialogFragment.users.addAll(users)
                    // An empty first page means there is nothing more to page through.
                    if (users.isEmpty()) end = true
                    adapter.notifyDataSetChanged()
                    view?.findViewById<FrameLayout>(R.id.progress_container)?.run {
                        visibility = View.GONE
                    }
                    loading = false
                }

                // An error also ends paging, so scrolling will not retry until another tab is
                // selected.
                override fun onError(message: String?) {
                    view?.findViewById<FrameLayout>(R.id.progress_container)?.run {
                        visibility = View.GONE
                    }
                    loading = false
                    end = true
                }
            })
            .execute(StoryReactionsLikesListEndpoint())
    }

    private fun loadNext() {
        if (callback == null) {
            return
        }

        val params = Bundle()
        loading = true
        params.putString("lang", callback!!.getLanguage())
        params.putLong("id_user", callback!!.loggedUser.id)
        params.putString("hash", callback!!.loggedUser.hash)
        // The offset is the number of rows already held; with 20 loaded the request asks from
        // offset 20.
        params.putInt("offset", users.size)
        params.putLong("id_post", postId)
        params.putInt("type", type)
        // The type at request time is captured so a reply that arrives after a tab switch can be
        // recognised and dropped.
        val requestType = type
        DownloadTask(context)
            .setParameters(params)
            .setCallback(object : RestCallback<List<TopProfile>> {
                override fun onSuccess(users: List<TopProfile>) {
                    // A reply for an older type is discarded, which also leaves loading as the
                    // newer request set it.
                    if (requestType != type) return
                    this@StoryReactionsListDialogFragment.users.addAll(users)
                    adapter.notifyDataSetChanged()
                    loading = false
                    if (users.isEmpty()) {
                        end = true
                    } else {
                        // A non-empty page immediately requests the next one, so pages keep
                        // loading without further scrolling until an empty page or an error:
                        // offsets 20, 40, 60 and so on.
                        loadNext()
                    }
                }

                override fun onError(message: String?) {
                    // A stale error is ignored so it cannot end paging for the tab now shown.
                    if (requestType != type) return
                    loading = false
                    end = true
                }
            })
            .execute(StoryReactionsLikesListEndpoint())
    }

}
