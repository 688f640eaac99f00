/*
 * Lets a logged-in user sign in with Google, get an OAuth access token for the read-only contacts
 * scope, send it to the backend, and show the returned users so they can be opened, followed or
 * unfollowed. Control runs from a tap on the login row to getToken, which starts the sign-in
 * screen. The result comes back through onActivityResult to handleSignInResult and then
 * onHasAccount, which fetches the token on a worker thread. onHasToken stores the token and calls
 * downloadUsers. The users list is shared by reference with the adapter, so the download and the
 * follow toggles edit it in place and then notify the adapter.
 */
package cz.pritanex.pritanex.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.FindFriendsAdapter
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.rest.DoFavouriteUserEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.GmailUsersEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.AnalyticsUtils
import cz.pritanex.pritanex.view.materialshowcaseview.MaterialShowcaseView
import java.io.IOException
import java.util.ArrayList

/**
 * Implements the adapter's RecommendedCallback, so clicks, follows and unfollows on a row are
 * routed back to this fragment.
 */
class FindFriendsGmailFragment : BaseFragment(), FindFriendsAdapter.RecommendedCallback {

    private lateinit var adapter: FindFriendsAdapter
    /**
     * The adapter is given this same list instance, so the list is never reassigned; its contents
     * are only cleared and refilled, and row positions index straight into it.
     */
    private val users: MutableList<UserInfo> = ArrayList()
    /**
     * Stays empty until onHasToken runs; downloadUsers sends whatever is stored here as
     * access_token.
     */
    private var token = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_find_friends_gmail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner stays hidden until a token arrives and a download begins.
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

        adapter = FindFriendsAdapter(users, this@FindFriendsGmailFragment, false)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Tapping the Google row is the only entry point into the sign-in, token and download
        // chain.
        requireView().findViewById<LinearLayout>(R.id.login_google).setOnClickListener { getToken() }
    }

    private fun showCase() {
        MaterialShowcaseView.Builder(activity, R.layout.showcase_content_2)
                .setTarget(requireView().findViewById<LinearLayout>(R.id.login_google))
                .setDismissText("OK")
                .setTitleText(R.string.help_gmail_title)
                .setContentText(R.string.help_gmail_content)
                .setDelay(1000)
                .withRectangleShape(true)
                .singleUse("help-gmail-friends4")
                .show()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Runs on the UI thread, posted from the token thread; the token must be stored before
     * downloadUsers reads it.
     */
    private fun onHasToken(token: String) {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        this.token = token
        downloadUsers()
    }

    private fun onHasAccount(account: GoogleSignInAccount) {
        // The login row is hidden while the token request is pending and shown again if the token
        // is null or the request throws, so the user can retry.
        requireView().findViewById<LinearLayout>(R.id.login_google).visibility = View.GONE
        // The OAuth token request blocks, so it runs off the main thread
        Thread {
            try {
                // The "oauth2:" prefix asks for an access token for the same contacts scope that
                // getToken requested at sign-in.
                val token = GoogleAuthUtil.getToken(requireContext(), account.account, "oauth2:https://www.googleapis.com/auth/contacts.other.readonly")
                Log.d("Token", if (token == null) "null" else "received")
                if (token == null) {
                    activity?.runOnUiThread { view?.findViewById<LinearLayout>(R.id.login_google)?.visibility = View.VISIBLE }
                } else {
                    // The view check skips the download if the fragment lost its view while the
                    // thread was working, because onHasToken calls requireView.
                    activity?.runOnUiThread { if (view != null) onHasToken(token) }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                activity?.runOnUiThread { view?.findViewById<LinearLayout>(R.id.login_google)?.visibility = View.VISIBLE }
            } catch (e: GoogleAuthException) {
                e.printStackTrace()
                activity?.runOnUiThread { view?.findViewById<LinearLayout>(R.id.login_google)?.visibility = View.VISIBLE }
            }
        }.start()
    }

    override fun onSearch(query: String?) {

    }

    override fun onUserClick(user: UserInfo?, story: Boolean) {
        if (story && user != null && user.isHasStory) {
            // A story tap on a user who has a story opens that story in place; every other case
            // opens the profile.
            callback.replaceFragment(StoryDetailFragment.newInstanceUser(user.getId()), true)
        } else {
            val bundle = Bundle()
            // In this branch the user must be non-null; the profile screen gets the id under the
            // key "id".
            bundle.putLong("id", user!!.getId())
            activity?.startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_PROFILE, bundle, true), MainActivity.MAIN_REQUEST_CODE)
        }
    }

    override fun onFollow(userInfo: UserInfo?, position: Int) {
        doFollow(userInfo!!, position, true)
    }

    override fun onUnFollow(userInfo: UserInfo?, position: Int) {
        doFollow(userInfo!!, position, false)
    }

    /**
     * Sends the follow request without a result callback and sets the local favourite flag at
     * once, so the row redraws without waiting for the server. For example, following the row at
     * position 3 sets users[3].favourite to 1 and redraws only that row.
     */
    private fun doFollow(userInfo: UserInfo, position: Int, follow: Boolean) {
        val bundle = Bundle()
        bundle.putString("lang", callback.language)
        bundle.putLong("id_user", callback.loggedUser.getId())
        bundle.putString("hash", callback.loggedUser.hash)
        bundle.putLong("id_user_other", userInfo.getId())
        DownloadTask(context)
                .setData(bundle)
                .execute(DoFavouriteUserEndpoint())
        // position must be a valid index into users, as passed by the adapter for the tapped row.
        users[position].favourite = if (follow) 1 else 0
        adapter.notifyItemChanged(position)
        val params = Bundle()
        params.putString("place", "findfriends_gmail")
        params.putLong("user_id", callback.loggedUser.id)
        params.putLong("visited_user_id", userInfo.id)
        AnalyticsUtils.logEvent(context, "user_follow", params)
    }

    protected override fun getAnalyticsScreenName(): String? {
        return "community_gmail"
    }

    private fun downloadUsers() {
        // Without a host callback there is no logged-in user to send, so nothing is requested.
        if (callback == null) return
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val bundle = Bundle()
        bundle.putString("hash", callback.loggedUser.hash)
        bundle.putLong("id_user", callback.loggedUser.getId())
        bundle.putString("access_token", token)
        val params = Bundle()
        params.putLong("user_id", callback.loggedUser.id)
        // The analytics event is logged at request time, whether or not the download succeeds.
        AnalyticsUtils.logEvent(context, "gmail_contacts", params)
        DownloadTask(context)
                .setParameters(bundle)
                .setCallback(object : RestCallback<List<UserInfo>> {
                    override fun onError(error: String?) {
                        Log.d("gmail friends", "error")
                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    }

                    override fun onSuccess(result: List<UserInfo>) {
                        Log.d("gmail friends", "success: " + result.size)
                        // The list is refilled in place rather than replaced, so the adapter,
                        // which holds the same list, sees the new rows.
                        users.clear()
                        users.addAll(result)
                        adapter.notifyDataSetChanged()
                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        // An empty result shows the no-results view; a non-empty one hides it
                        // again after an earlier empty search.
                        if (result.isEmpty())
                            requireView().findViewById<View>(R.id.manage_gps_no_results).visibility = View.VISIBLE
                        else
                            requireView().findViewById<View>(R.id.manage_gps_no_results).visibility = View.GONE
                    }
                })
                .execute(GmailUsersEndpoint(callback.countries))
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, and that case
            // shows an error dialog instead of continuing.
            val account = completedTask.getResult(ApiException::class.java)
            onHasAccount(account)
        } catch (e: ApiException) {
            Log.w("Login", "signInResult:failed code=" + e.statusCode)
            AlertDialog.Builder(requireContext())
                    .setMessage(R.string.google_login_error)
                    .setPositiveButton(R.string.small_yes, null)
                    .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the sign-in request code is handled; other results are left to the superclass.
        if (requestCode == RC_SIGN_IN) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
        }
    }

    private fun getToken() {
        // Asks for email, id, id token, profile and the read-only contacts scope, so the later
        // token request covers a scope the user has already granted.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestScopes(Scope("https://www.googleapis.com/auth/contacts.other.readonly"))
                .requestProfile()
                .build()

        val client = GoogleSignIn.getClient(requireContext(), gso)
        val signInIntent = client.signInIntent
        // The fragment's own startActivityForResult routes the result to this fragment's
        // onActivityResult.
        startActivityForResult(signInIntent, RC_SIGN_IN)
        // The event is logged when the sign-in screen opens, before its outcome is known.
        if (callback != null && callback.firebaseAnalytics != null)
            callback.firebaseAnalytics.logEvent("gmail_contacts", null)
    }

    companion object {
        /**
         * Pairs the sign-in launch in getToken with its check in onActivityResult.
         */
        const val RC_SIGN_IN = 1

        @JvmStatic
        fun newInstance(): FindFriendsGmailFragment {
            return FindFriendsGmailFragment()
        }
    }
}
