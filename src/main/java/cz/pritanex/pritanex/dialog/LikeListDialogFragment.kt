/*
 * Lists, in a bottom sheet, the users who liked a post, with follow and unfollow buttons and
 * endless scrolling. `onCreate` reads the post id, the like count and the endpoint type from the
 * arguments. `onViewCreated` binds the shared `users` list to the adapter and starts
 * `downloadUsers`, which replaces the list with the first page. Scrolling near the end calls
 * `loadNext`, which appends pages by offset. The `loading` and `end` flags keep these requests
 * from overlapping or repeating. Every request takes its language and credentials from the hosting
 * `MainActivity`, which is exposed through `callback`.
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
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.RecommendedFollowersAdapter
import cz.pritanex.pritanex.fragment.StoryDetailFragment
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.TopProfile
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.GalleryLikesListEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.AnalyticsUtils

import java.util.ArrayList

class LikeListDialogFragment : BottomSheetDialogFragment(), RecommendedFollowersAdapter.RecommendedCallback {

    private var postId: Long = 0L
    /**
     * Comes only from the arguments and sets the header text and plural label. Loading users never
     * changes it.
     */
    private var count: Int = 0
    private var type: Int = TYPE_EVENTS

    private val users: MutableList<TopProfile> = ArrayList()
    private lateinit var adapter: RecommendedFollowersAdapter

    /**
     * `loading` is true while a page request is in flight, and `end` becomes true after an empty
     * page or an error. Together they stop the scroll listener from starting new requests.
     */
    private var loading = false
    private var end = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // Missing arguments give post id 0, count 0 and `TYPE_EVENTS`.
        this.postId = this.arguments?.getLong(KEY_POST_ID, 0) ?: 0L
        this.count = this.arguments?.getInt(KEY_COUNT, 0) ?: 0
        this.type = this.arguments?.getInt(KEY_TYPE, TYPE_EVENTS) ?: TYPE_EVENTS
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val parent = view?.parent as? View
        parent?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.like_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter holds the same `users` list this fragment mutates, so every change must be
        // followed by a notify call. The `!!` throws if the host activity is not `MainActivity`.
        adapter = RecommendedFollowersAdapter(users, this, callback!!.loggedUser.id)

        requireView().findViewById<RecyclerView>(R.id.likes_recycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.likes_recycler).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.likes_recycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!loading && !end && users.size != 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    if (layoutManager!!.findLastCompletelyVisibleItemPosition() >= recyclerView.layoutManager!!.itemCount - 5) {
                        loadNext()
                    }
                }
            }
        })

        requireView().findViewById<TextView>(R.id.count_text).text = count.toString()
        requireView().findViewById<TextView>(R.id.title).text = resources.getQuantityText(R.plurals.likes_label, count)

        // `users` is a field, so it outlives a recreated view. The spinner shows only while
        // nothing has been loaded yet.
        if (users.isEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.progress_container)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.progress_container)?.visibility = View.GONE
        }

        // Runs on every view creation and always refetches the first page, replacing whatever the
        // list already holds.
        this.downloadUsers()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onUserClick(user: UserInfo, story: Boolean) {
        if (story && user.isHasStory) {
            callback!!.replaceFragment(StoryDetailFragment.newInstanceUser(user.id), true)
        } else {
            val args = Bundle()
            args.putLong("id", user.id)
            // Launched through the activity, so the result with MAIN_REQUEST_CODE goes to the
            // activity rather than this fragment.
            requireActivity().startActivityForResult(
                MainActivity.createIntent(context, MainActivity.START_POINT_PROFILE, args, true),
                MainActivity.MAIN_REQUEST_CODE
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
     * Sends the follow toggle to `DoFavouriteUserEndpoint` with no result callback, so the
     * server's response is never checked. The same request is built for both follow and unfollow,
     * differing only in the flag set locally.
     */
    private fun doFollow(userInfo: UserInfo, position: Int, follow: Boolean) {
        val params = Bundle()
        params.putString("lang", callback!!.language)
        params.putLong("id_user", callback!!.loggedUser.id)
        params.putString("hash", callback!!.loggedUser.hash)
        params.putLong("id_user_other", userInfo.id)

        val downloadTask = DownloadTask(context)
        downloadTask.setData(params)
            .execute(DoFavouriteUserEndpoint())

        // The row's favourite flag is changed right away, not after the request completes.
        // `position` must still index the same user in `users`.
        users[position].user.setFavourite(if (follow) 1 else 0)
        adapter.notifyItemChanged(position)

        val bundle = Bundle()
        bundle.putString("place", "reactions")
        bundle.putLong("user_id", callback!!.loggedUser.id)
        bundle.putLong("visited_user_id", userInfo.id)
        AnalyticsUtils.logEvent(context, "user_follow", bundle)
    }

    private fun downloadUsers() {
        // Without a host `MainActivity` it returns before setting `loading`, so the spinner stays
        // visible and nothing loads.
        if (callback == null){
            return
        }
        val params = Bundle()
        loading = true
        params.putString("lang", callback!!.language)
        params.putLong("id_user", callback!!.loggedUser.id)
        params.putString("hash", callback!!.loggedUser.hash)
        params.putLong("id_post", postId)

        val downloadTask = DownloadTask(context)
        downloadTask.setParameters(params)
            .setCallback(object : RestCallback<List<TopProfile>> {
                override fun onSuccess(result: List<TopProfile>) {
                    // Replaces rather than appends, because this is always the first page. An
                    // empty first page also marks the list as finished.
                    users.clear()
                    users.addAll(result)

                    if (result.isEmpty()) {
                        end = true
                    }
                    adapter.notifyDataSetChanged()

                    view?.findViewById<FrameLayout>(R.id.progress_container)?.visibility = View.GONE

                    loading = false
                }

                // A failure hides the spinner and sets `end`, which turns off scroll paging for
                // this fragment instance.
                override fun onError(msg: String?) {
                    view?.findViewById<FrameLayout>(R.id.progress_container)?.visibility = View.GONE
                    loading = false
                    end = true
                }
            })
            .execute(GalleryLikesListEndpoint(true, type))
    }

    private fun loadNext() {
        if (callback == null){
            return
        }
        val params = Bundle()
        loading = true
        params.putString("lang", callback!!.language)
        params.putLong("id_user", callback!!.loggedUser.id)
        params.putString("hash", callback!!.loggedUser.hash)
        // The offset is the number of users already held. With 20 loaded, the next request asks
        // from offset 20.
        params.putInt("offset", users.size)
        params.putLong("id_post", postId)

        val downloadTask = DownloadTask(context)
        downloadTask.setParameters(params)
            .setCallback(object : RestCallback<List<TopProfile>> {
                override fun onSuccess(result: List<TopProfile>) {
                    users.addAll(result)

                    adapter.notifyDataSetChanged()

                    loading = false

                    if (result.isEmpty()) {
                        end = true
                    } else {
                        // A non-empty page at once requests the following one. Loading therefore
                        // keeps chaining until an empty page or an error sets `end`.
                        loadNext()
                    }
                }

                override fun onError(msg: String?) {
                    loading = false
                    end = true
                }
            })
            .execute(GalleryLikesListEndpoint(true, type))
    }

    /**
     * Returns the activity as `MainActivityCallback` only when it is a `MainActivity`. Otherwise
     * it returns null, which makes both download methods return early.
     */
    private val callback: MainActivityCallback?
        get() {
            val activity = this.activity
            return if (activity is MainActivity) activity else null
        }

    companion object {
        const val KEY_POST_ID = "post_id"
        const val KEY_COUNT = "count"
        const val KEY_TYPE = "type"

        const val TYPE_EVENTS = 1
        const val TYPE_BLOG = 2


        /**
         * Creates a dialog that queries likes with `TYPE_EVENTS`. `newInstanceBlog` differs only
         * in storing `TYPE_BLOG`, which is passed on to `GalleryLikesListEndpoint`.
         */
        fun newInstance(postId: Long, count: Int): LikeListDialogFragment {
            val dialog = LikeListDialogFragment()
            val args = Bundle()
            Log.d("count", count.toString())
            args.putLong(KEY_POST_ID, postId)
            args.putInt(KEY_COUNT, count)
            args.putInt(KEY_TYPE, TYPE_EVENTS)
            dialog.arguments = args
            return dialog
        }

        fun newInstanceBlog(postId: Long, count: Int): LikeListDialogFragment {
            val dialog = LikeListDialogFragment()
            val args = Bundle()
            Log.d("count", count.toString())
            args.putLong(KEY_POST_ID, postId)
            args.putInt(KEY_COUNT, count)
            args.putInt(KEY_TYPE, TYPE_BLOG)
            dialog.arguments = args
            return dialog
        }
    }
}
