/*
 * Searches users by name and shows the results in a paged list where each user can be followed or
 * unfollowed. onSearch stores the query and calls downloadUsers, which replaces the list only if
 * the reply still matches the latest query. Scrolling near the bottom calls loadNext, which
 * appends the next page using the current list size as the offset. Three fields coordinate this:
 * loading keeps page requests from overlapping, end stops paging after an empty page or an error,
 * and downloading keeps the adapter's loading state on while any search is still pending.
 */
package cz.pritanex.pritanex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.FindFriendsAdapter
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.rest.SearchUsersEndpoint
import cz.pritanex.pritanex.util.AnalyticsUtils
import kotlin.jvm.JvmStatic

class FindFriendsSearchFragment : BaseFragment(), FindFriendsAdapter.RecommendedCallback {
    /**
     * Handed to the adapter in onViewCreated. Search results replace or extend this list in place,
     * and each change is followed by a notify call on the adapter.
     */
    private val users = ArrayList<UserInfo>()
    /**
     * This is lateinit and only assigned in onViewCreated, so downloadUsers and doFollow must not
     * run before the view exists.
     */
    private lateinit var adapter: FindFriendsAdapter
    /**
     * Counts search requests still waiting for a reply. It goes up in downloadUsers and down in
     * both of its callbacks. For example, two quick searches raise it to 2; the first reply lowers
     * it to 1, so the adapter stays in its loading state until the second reply brings it to 0.
     */
    private var downloading = 0
    /**
     * Holds the most recent query. Replies to older searches are compared against it and
     * discarded, and loadNext pages with it.
     */
    private var query: String = ""
    /**
     * Set to true just before loadNext runs and cleared by every success and error callback. While
     * it is true, later scroll events cannot start another page request.
     */
    private var loading = false
    /**
     * Set to true after an empty page or any error, which stops scroll-triggered paging. Only a
     * successful search sets it back to false.
     */
    private var end = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_find_friends_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter reads from the same users list that this fragment fills.
        adapter = FindFriendsAdapter(users, this, true)

        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Loads the next page once the last fully visible row is within 10 rows of the
                // adapter's item count. For example, with itemCount 30, a last visible position of
                // 20 satisfies 20 >= 20 and triggers a load. Setting loading first stops the
                // following scroll events from firing duplicate requests.
                if (!loading && !end) {
                    val linearLayoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() >= recyclerView.layoutManager!!.itemCount - 10) {
                        loading = true
                        loadNext()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Logs the event only when both the callback and its analytics instance are present.
        if (callback != null && callback.firebaseAnalytics != null) { callback.firebaseAnalytics.logEvent("search_user", null); }
    }

    override fun getAnalyticsScreenName(): String {
        return "community_findfriends"
    }

    /**
     * A story tap on a user who has a story opens that story. Every other tap opens the profile
     * through a MainActivity intent that carries the user id. On that profile path, user!! throws
     * if the adapter passed null.
     */
    override fun onUserClick(user: UserInfo?, story: Boolean) {
        if (story && user != null && user.isHasStory) {
            callback.replaceFragment(StoryDetailFragment.newInstanceUser(user.id), true)
            return
        }
        val bundle = Bundle()
        bundle.putLong("id", user!!.id)
        activity?.startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE)
    }

    override fun onFollow(userInfo: UserInfo?, position: Int) {
        doFollow(userInfo!!, position, true)
    }

    override fun onUnFollow(userInfo: UserInfo?, position: Int) {
        doFollow(userInfo!!, position, false)
    }

    /**
     * Sends the request without any callback, and the request parameters are the same whether
     * following or unfollowing. The follow flag only decides the local favourite value, which is
     * set to 1 or 0 right away whatever the server replies. The adapter row is position + 1, so
     * list index 0 refreshes adapter row 1.
     */
    private fun doFollow(userInfo: UserInfo, position: Int, follow: Boolean) {
        val params = Bundle()
        params.putString("lang", callback.language)
        params.putLong("id_user", callback.loggedUser.id)
        params.putString("hash", callback.loggedUser.hash)
        params.putLong("id_user_other", userInfo.id)
        DownloadTask(context).setData(params).execute(DoFavouriteUserEndpoint())

        users[position].favourite = if (follow) 1 else 0
        adapter.notifyItemChanged(position + 1)

        val params2 = Bundle()
        params2.putString("place", "findfriends_search")
        params2.putLong("user_id", callback.loggedUser.id)
        params2.putLong("visited_user_id", userInfo.id)
        AnalyticsUtils.logEvent(context, "user_follow", params2)
    }

    /**
     * A null query becomes an empty string. That string is stored for paging and sent as the
     * search name.
     */
    override fun onSearch(query: String?) {
        this.query = query ?: ""
        downloadUsers(query ?: "")
    }

    private fun downloadUsers(query: String) {
        downloading++
        adapter.loading = true
        adapter.notifyDataSetChanged()
        val params = Bundle()
        params.putString("hash", callback.loggedUser.hash)
        params.putLong("id_user", callback.loggedUser.id)
        params.putString("name", query)
        val params2 = Bundle()
        params2.putString("section", "user")
        params2.putString("input", query)
        params2.putLong("user_id", callback.loggedUser.id)
        AnalyticsUtils.logEvent(context, "search", params2)

        DownloadTask(context).setParameters(params).setCallback(object : RestCallback<List<UserInfo>> {
            override fun onSuccess(users: List<UserInfo>) {
                // The captured query is compared with the field, so a reply to an outdated search
                // leaves the list as it is. For example, if "ab" is answered after "abc" was
                // typed, the list is kept. The counters and flags below are still updated for
                // every reply.
                if (query == this@FindFriendsSearchFragment.query) {
                    this@FindFriendsSearchFragment.users.clear()
                    this@FindFriendsSearchFragment.users.addAll(users)
                    view?.findViewById<RecyclerView>(R.id.recycler)?.scrollToPosition(0)
                }
                downloading--
                adapter.loading = downloading > 0
                adapter.notifyDataSetChanged()
                // A successful search turns paging back on, even after a previous error or empty
                // page.
                end = false
                loading = false
            }

            override fun onError(message: String?) {
                downloading--
                adapter.loading = downloading > 0
                adapter.notifyDataSetChanged()
                // A failed search stops paging until the next successful search.
                end = true
                loading = false
            }
        }).execute(SearchUsersEndpoint())
    }

    /**
     * The offset is the number of users already loaded. For example, 20 loaded users request the
     * page starting at offset 20. Unlike downloadUsers, this request also sends the language and
     * does not check the query.
     */
    private fun loadNext() {
        val params = Bundle()
        params.putString("hash", callback.loggedUser.hash)
        params.putLong("id_user", callback.loggedUser.id)
        params.putString("lang", callback.language)
        params.putString("name", query)
        params.putInt("offset", users.size)

        DownloadTask(context).setParameters(params).setCallback(object : RestCallback<List<UserInfo>> {
            override fun onSuccess(users: List<UserInfo>) {
                this@FindFriendsSearchFragment.users.addAll(users)
                adapter.notifyDataSetChanged()
                loading = false
                // An empty page marks the end, so scrolling no longer requests more.
                end = users.isEmpty()
            }

            override fun onError(message: String?) {
                loading = false
                end = true
            }
        }).execute(SearchUsersEndpoint())
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment FindFriendsSearchFragment.
         */
        @JvmStatic
        fun newInstance(): FindFriendsSearchFragment {
            return FindFriendsSearchFragment()
        }
    }
}
