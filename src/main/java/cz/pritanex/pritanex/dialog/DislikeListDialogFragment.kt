/*
 * Shows, in a bottom sheet, the list of user profiles returned for one post, with a follow toggle
 * on each row and a header showing the count passed in by the caller. The first request fills the
 * shared users list and later requests append to it from an offset equal to its size. The loading
 * and end flags gate the scroll listener so only one page request runs at a time and paging stops
 * after an empty page or an error. Every server call and row action needs the hosting activity to
 * be MainActivity, whose callback supplies language, user id and hash.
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

/**
 * Owns the users list that the adapter displays, so every change to it must be followed by an
 * adapter notify call.
 */
class DislikeListDialogFragment : BottomSheetDialogFragment(), RecommendedFollowersAdapter.RecommendedCallback {
    /**
     * Both values come from the arguments set in newInstance and default to 0 when missing.
     */
    private var postId: Long = 0
    private var count = 0
    private lateinit var adapter: RecommendedFollowersAdapter
    private val users: MutableList<TopProfile> = ArrayList()
    /**
     * Set while a page request is in flight; end is set once an empty page or an error arrives,
     * and after that no further page is requested.
     */
    private var loading = false
    private var end = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

        postId = arguments?.getLong("post_id", 0) ?: 0
        count = arguments?.getInt("count", 0) ?: 0
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Clears the background of the parent of the fragment's view when such a view exists, so
        // that only the inflated layout's own background is drawn.
        val view = (view?.parent as? View)
        view?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dislike_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertion on callback means this fragment can only be shown inside
        // MainActivity; the logged user id is handed to the adapter.
        adapter = RecommendedFollowersAdapter(users, this, callback!!.loggedUser.id)
        requireView().findViewById<RecyclerView>(R.id.likes_recycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.likes_recycler).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.likes_recycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                super.onScrolled(recyclerView, dx, dy)
                // The size check keeps paging from starting before the first page has arrived.
                if (!loading && !end && users.size != 0)
                    // Prefetches once the last fully visible row is within five of the end; for
                    // example, with 20 rows, reaching index 15 triggers loadNext.
                    if ((recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() >= recyclerView.layoutManager!!.itemCount - 5) {
                        loadNext()
                    }
            }
        })

        requireView().findViewById<TextView>(R.id.count_text).text = count.toString()
        requireView().findViewById<TextView>(R.id.title).text = resources.getQuantityText(R.plurals.dislikes_label, count)

        // The users field outlives a recreated view, so the spinner is shown only when nothing has
        // been loaded yet.
        if (users.isEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.progress_container)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.progress_container)?.visibility = View.GONE
        }

        // Always refetches the first page, which replaces whatever list is already held.
        downloadUsers()
    }

    override fun onStop() {
        super.onStop()
    }


    override fun onUserClick(user: UserInfo, story: Boolean) {
        if (story && user.isHasStory) {
            callback!!.replaceFragment(StoryDetailFragment.newInstanceUser(user.id), true)
        } else {
            val b = Bundle()
            b.putLong("id", user.id)
            requireActivity().startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_PROFILE, b, true), MainActivity.MAIN_REQUEST_CODE)
        }
    }

    override fun onFollow(userInfo: UserInfo, position: Int) {
        doFollow(userInfo, position, true)
    }

    override fun onUnFollow(userInfo: UserInfo, position: Int) {
        doFollow(userInfo, position, false)
    }

    /**
     * Sends the follow toggle to the server and updates the row at once, without waiting for the
     * reply; position must be a valid index into users.
     */
    private fun doFollow(userInfo: UserInfo, position: Int, follow: Boolean) {
        val b = Bundle()
        b.putString("lang", callback!!.language)
        b.putLong("id_user", callback!!.loggedUser.id)
        b.putString("hash", callback!!.loggedUser.hash)
        b.putLong("id_user_other", userInfo.id)


        DownloadTask(context).setData(b).execute(DoFavouriteUserEndpoint())

        // The favourite flag is 1 for followed and 0 for not followed.
        users[position].user.favourite = if (follow) 1 else 0
        adapter.notifyItemChanged(position)

        val params = Bundle()
        params.putString("place", "reactions")
        params.putLong("user_id", callback!!.loggedUser.id)
        params.putLong("visited_user_id", userInfo.id)
        AnalyticsUtils.logEvent(context, "user_follow", params)
    }

    /**
     * Without a MainActivity host, nothing is requested and the spinner stays as it is.
     */
    private fun downloadUsers() {
        if (callback == null) return
        val b = Bundle()
        loading = true
        b.putString("lang", callback!!.language)
        b.putLong("id_user", callback!!.loggedUser.id)
        b.putString("hash", callback!!.loggedUser.hash)
        // No offset is sent here, unlike loadNext, so this call fetches the start of the list.
        b.putLong("id_post", postId)

        DownloadTask(context).setParameters(b).setCallback(object : RestCallback<List<TopProfile>> {
            override fun onSuccess(users: List<TopProfile>) {
                // Replaces the list instead of appending, so repeated calls from onViewCreated do
                // not duplicate rows.
                this@DislikeListDialogFragment.users.clear()
                this@DislikeListDialogFragment.users.addAll(users)
                if (users.isEmpty()) {
                    end = true
                }
                adapter.notifyDataSetChanged()
                view?.findViewById<FrameLayout>(R.id.progress_container)?.visibility = View.GONE
                loading = false
            }

            override fun onError(message: String?) {
                view?.findViewById<FrameLayout>(R.id.progress_container)?.visibility = View.GONE
                loading = false
                // An error also ends paging, so scrolling will not retry the request.
                end = true
            }
        }).execute(GalleryLikesListEndpoint(false, 1))
    }


    private fun loadNext() {
        if (callback == null) return
        val b = Bundle()
        loading = true

        b.putString("lang", callback!!.language)
        b.putLong("id_user", callback!!.loggedUser.id)
        b.putString("hash", callback!!.loggedUser.hash)
        // The offset is the number of rows already held; with 20 loaded, the next request asks
        // from 20.
        b.putInt("offset", users.size)
        b.putLong("id_post", postId)
        DownloadTask(context).setParameters(b).setCallback(object : RestCallback<List<TopProfile>> {
            override fun onSuccess(objects: List<TopProfile>) {
                users.addAll(objects)
                adapter.notifyDataSetChanged()
                loading = false
                if (objects.isEmpty()) {
                    end = true
                } else {
                    // Chains straight into the next request, so pages keep loading without further
                    // scrolling until an empty page or an error sets end.
                    loadNext()
                }
            }

            override fun onError(message: String?) {
                loading = false
                end = true
            }
        }).execute(GalleryLikesListEndpoint(false, 1))
    }

    /**
     * Non-null only while the fragment is attached to a MainActivity.
     */
    private val callback: MainActivityCallback?
        get() {
            val currentActivity = activity
            return if (currentActivity is MainActivity) currentActivity else null
        }

    companion object {
        /**
         * Stores the post id and count in the arguments bundle, where onCreate reads them back, so
         * they survive the fragment being recreated.
         */
        fun newInstance(postId: Long, count: Int): DislikeListDialogFragment {
            val f = DislikeListDialogFragment()
            val b = Bundle()
            Log.d("count", count.toString())
            b.putLong("post_id", postId)
            b.putInt("count", count)
            f.arguments = b
            return f
        }
    }
}
