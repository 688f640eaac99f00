/*
 * Lets a logged-in user forward shared text to one of their favourite users as a chat message.
 * onCreate reads the incoming text and, for a send action, checks it against a fixed order of link
 * patterns, each of which turns a recognised link into a section name and numeric id and clears
 * the text. Links on the dynamic-link host are first resolved through Firebase Dynamic Links and
 * come back into this activity as a fresh send intent. A searchable, paged favourites list fills a
 * shared list that both download callbacks change. Tapping a user posts the message and opens that
 * chat.
 */
package cz.pritanex.pritanex.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import cz.pritanex.pritanex.PritaNexApp
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.ShareUsersAdapter
import cz.pritanex.pritanex.fragment.ChatFragment
import cz.pritanex.pritanex.model.ChatMessage
import cz.pritanex.pritanex.model.User
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.FavouritesListEndopoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.rest.SendMessageEndpoint
import cz.pritanex.pritanex.util.AnalyticsUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Implements the adapter's share callback so that a tap on a row in the favourites list reaches
 * onUserClick.
 */
class ShareActivity : BaseActivity(), ShareUsersAdapter.ShareCallback {

    private lateinit var preferences: SharedPreferences

    private lateinit var user: User
    private lateinit var lang: String

    /**
     * Backing list handed to the adapter by reference, so each change here must be followed by
     * notifyDataSetChanged; downloadUsers replaces its contents and loadNext appends to them.
     */
    private val users = ArrayList<UserInfo>()
    private lateinit var adapter: ShareUsersAdapter

    /**
     * Set once a page comes back empty; while true, scrolling starts no further page loads, and a
     * new search resets it.
     */
    private var end = false
    /**
     * Guards against starting a second page request before the current one answers; it is cleared
     * in both loadNext callbacks.
     */
    private var loading = false

    /**
     * Together with shareSection, this is only sent when isShareSection is true; otherwise the
     * plain text goes out as the message.
     */
    private var shareId: Long = 0
    private var shareSection = ""
    private var isShareSection = false
    private var shareText :String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        preferences = getSharedPreferences("app", Context.MODE_PRIVATE)
        val currentUser = (application as PritaNexApp).loggedUser
        lang = (application as PritaNexApp).language
        // Without a logged-in user the activity closes at once and returns before any view or
        // listener is set up, so every later use of user is safe to assume initialised.
        user = currentUser ?: run {
            finish()
            return
        }

        val action = intent.action
        // Text from a non-send intent, or a missing extra, becomes an empty string rather than
        // null.
        shareText = intent?.getStringExtra(Intent.EXTRA_TEXT) ?: ""

        Log.d("shareactivity", "sharetext = " + shareText)

        // Short dynamic links have to be resolved first; the resolved link comes back through a
        // new send intent, so nothing else in this call runs.
        if (shareText.contains("app.anglerhub.example")) {
            processDynamicLink(shareText)
            return
        }

        // Removes one fixed tracking suffix so the id patterns below see the bare link; a link
        // carrying other trailing parameters keeps them.
        shareText = shareText.replace("&utm_source=link&utm_medium=share&utm_campaign=anglerhub-link-share", "")

        Log.d("shareactivity", "sharetext parsed = " + shareText)

        // Links are only turned into section shares for a send action; any other action sends the
        // text as it is.
        if (Intent.ACTION_SEND == action) {

            // Each match clears shareText, so every later pattern sees an empty string and fails,
            // and the first match in this order wins. For example, a gallery link sets section
            // "gallery" and the user, blog, bazzar, guide, spot and GPS checks that follow all
            // return null.
            var id = actionGetGalleryId(shareText)
            if (id != null)
            {
                isShareSection = true
                shareSection = "gallery"
                shareId = id
                shareText = ""
            }

            id = actionGetUserId(shareText)
            if (id != null)
            {
                isShareSection = true
                shareSection = "user"
                shareId = id
                shareText = ""
            }

            id = actionGetBlogId(shareText)
            if (id != null)
            {
                isShareSection = true
                shareSection = "blog"
                shareId = id
                shareText = ""
            }

            id = actionGetBazzarId(shareText)
            if (id != null)
            {
                isShareSection = true
                shareSection = "bazzar"
                shareId = id
                shareText = ""
            }

            id = actionGetGuideId(shareText)
            if (id != null)
            {
                isShareSection = true
                shareSection = "guide"
                shareId = id
                shareText = ""
            }

            id = actionGetSpotId(shareText)
            if (id != null)
            {
                isShareSection = true
                shareSection = "my_spots"
                shareId = id
                shareText = ""
            }

            // The GPS pattern yields its section from the link's tag, not from a fixed name.
            val gpsInfo = actionGetGpsId(shareText)
            if (gpsInfo != null)
            {
                isShareSection = true
                shareSection = gpsInfo.second
                shareId = gpsInfo.first
                shareText = ""
            }
        }
        Log.d("share: ", "section=" + shareSection + ", id=" + shareId)

        adapter = ShareUsersAdapter(users, this, this)
        findViewById<RecyclerView>(R.id.fav_users_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.fav_users_recycler).adapter = adapter


        // Requests the next page once the last fully visible row is within 10 of the end; with 30
        // rows loaded, row 20 being fully visible meets 20 >= 30 - 10 and starts loadNext.
        findViewById<RecyclerView>(R.id.fav_users_recycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (loading || end) {
                    return
                }
                recyclerView.run {
                    val layoutManager = layoutManager as LinearLayoutManager
                    val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    val numItems = layoutManager.itemCount
                    if (lastVisibleItemPosition >= numItems - 10) {
                        loadNext()
                        loading = true
                    }
                }
            }
        })

        // Each edit of the search box starts a new first-page search, whose result replaces the
        // whole list.
        findViewById<EditText>(R.id.fav_users_box).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                downloadUsers(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // The initial empty query loads the first page of favourites without a name filter.
        downloadUsers("")
    }

    /**
     * Fetches the first page of favourites whose name matches query and replaces the list with it.
     * Both callbacks hide the progress bar, and on error the current list stays as it is.
     */
    private fun downloadUsers(query: String) {
        val data = Bundle()
        data.putString("hash", user.hash)
        data.putLong("id_user", user.id)
        data.putString("lang", lang)
        data.putString("name", query)

        DownloadTask(this).setParameters(data).setCallback(object : RestCallback<List<UserInfo>> {
            override fun onSuccess(users: List<UserInfo>) {
                this@ShareActivity.users.clear()
                // A new search may have more pages again, so the end flag from an earlier search
                // is cleared.
                end = false
                this@ShareActivity.users.addAll(users)
                adapter.notifyDataSetChanged()
                findViewById<ProgressBar>(R.id.fav_list_progress).visibility = View.GONE
            }

            override fun onError(message: String) {
                findViewById<ProgressBar>(R.id.fav_list_progress).visibility = View.GONE
            }

        }).execute(FavouritesListEndopoint(ArrayList()))
    }

    /**
     * Fetches the next page for the current search text, with the offset set to the number of rows
     * already held; for example, 25 rows loaded asks from offset 25, and the result is appended.
     */
    private fun loadNext() {
        val query = findViewById<EditText>(R.id.fav_users_box).text.toString()
        val data = Bundle()
        data.putString("hash", user.hash)
        data.putLong("id_user", user.id)
        data.putString("lang", lang)
        data.putString("name", query)
        data.putInt("offset", users.size)

        DownloadTask(this).setParameters(data).setCallback(object : RestCallback<List<UserInfo>> {
            override fun onSuccess(_users: List<UserInfo>) {
                users.addAll(_users)
                adapter.notifyDataSetChanged()
                loading = false
                // An empty page marks the end; scrolling requests no more until a new search.
                end = if (_users.size == 0) true else false
            }

            override fun onError(message: String?) {
                loading = false
                findViewById<ProgressBar>(R.id.fav_list_progress).visibility = View.GONE
            }
        }).execute(FavouritesListEndopoint(ArrayList()))
    }

    /**
     * Builds a chat message from the shared text, adds the section and id when a link was
     * recognised, and posts it to the tapped user. On success it opens the chat with that user and
     * closes this activity; on failure the activity stays open with nothing shown.
     */
    override fun onUserClick(userInfo: UserInfo) {
        val msg = ChatMessage()
        msg.isDone = false
        // The text is Java-escaped here, and the form field below doubles the backslashes of that
        // escaped result once more.
        msg.message = StringEscapeUtils.escapeJava(shareText)
        msg.userId = user.id
        // The timestamp uses the device's default locale and local time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        msg.dateTime = format.format(Date())

        if(isShareSection)
        {
            // The local message object holds the id as an Int, while the request below sends it as
            // a Long.
            msg.shareId = shareId.toInt()
            msg.shareSection = shareSection
        }

        val formData = Bundle()
        formData.putString("hash", user.hash)
        formData.putString("lang", lang)
        formData.putLong("id_user", user.id)
        if(isShareSection)
        {
            formData.putString("share_section", shareSection)
            formData.putLong("share_id", shareId)
        }
        // Each backslash is doubled in the sent text
        formData.putString("text", msg.message!!.replace("\\", "\\\\"))
        Log.d("message", msg.message!!.replace("\\", "\\\\"))
        formData.putLong("id_user_to", userInfo.id)

        // The message goes out through setData, unlike the favourites requests, which use
        // setParameters.
        DownloadTask(this).setData(formData).setCallback(object : RestCallback<Int> {
            override fun onSuccess(chatId: Int) {
                val options = Bundle()
                options.putInt("bind_type", ChatFragment.BIND_TYPE_DETAIL)
                options.putLong("detail_id", userInfo.id)

                this@ShareActivity.startActivityForResult(
                    MainActivity.createIntent(this@ShareActivity, MainActivity.START_POINT_CHAT, options, true), MainActivity.MAIN_REQUEST_CODE
                )
                finish()
            }

            override fun onError(message: String) {}
        }).execute(SendMessageEndpoint())

        // The analytics event is logged as soon as the request is started, whatever its outcome.
        val analyticsData = Bundle()
        analyticsData.putLong("user_id", this.user.id)
        analyticsData.putLong("visited_user_id", userInfo.id)
        AnalyticsUtils.logEvent(this.applicationContext, "send_message", analyticsData)
    }

    /**
     * Returns the id from a user link, or null. The regex must match the whole string; then the
     * text is split on "/", the segment after "user" has "?id=" removed and is parsed. For example
     * ".../user/?id=42" gives 42, while "?id=42&x=1" fails to parse and gives null.
     */
    private fun actionGetUserId(string: String?): Long? {
        val re = ".*anglerhub\\.example/user/\\?id=[0-9]+.*".toRegex()
        if (string != null && re.matches(string.toString())) {
            val array = string.toString().split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in array.indices) {
                if(i>0 && array.get(i-1) == "user")
                    return try {
                            array.get(i).replace("?id=", "").toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        null
                    }
            }
        }
        return null
    }

    /**
     * Same steps as actionGetUserId, keyed on the "gallery" path segment.
     */
    private fun actionGetGalleryId(string: String?): Long? {
        val re = ".*anglerhub\\.example/gallery/\\?id=[0-9]+.*".toRegex()
        if (string != null && re.matches(string.toString())) {
            val array = string.toString().split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in array.indices) {
                if(i>0 && array.get(i-1) == "gallery")
                    return try {
                        array.get(i).replace("?id=", "").toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        null
                    }
            }
        }
        return null
    }

    /**
     * Same steps as actionGetUserId, keyed on the "blog" path segment.
     */
    private fun actionGetBlogId(string: String?): Long? {
        val re = ".*anglerhub\\.example/blog/\\?id=[0-9]+.*".toRegex()
        if (string != null && re.matches(string.toString())) {
            val array = string.toString().split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in array.indices) {
                if(i>0 && array.get(i-1) == "blog")
                    return try {
                        array.get(i).replace("?id=", "").toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        null
                    }
            }
        }
        return null
    }

    /**
     * Same steps as actionGetUserId, keyed on the "bazzar" path segment.
     */
    private fun actionGetBazzarId(string: String?): Long? {
        val re = ".*anglerhub\\.example/bazzar/\\?id=[0-9]+.*".toRegex()
        if (string != null && re.matches(string.toString())) {
            val array = string.toString().split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in array.indices) {
                if(i>0 && array.get(i-1) == "bazzar")
                    return try {
                        array.get(i).replace("?id=", "").toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        null
                    }
            }
        }
        return null
    }

    /**
     * Returns the id and a section tag from a GPS link, or null. For example,
     * "?id=7&tag=state_district_pl" loses "?id=" and "tag=" to become "7&state_district_pl",
     * splits into id 7 and that tag, and the tag is mapped to "grounds_pl". Tags with no mapping
     * pass through unchanged, and any exception, such as a missing part or a bad number, yields
     * null.
     */
    private fun actionGetGpsId(string: String?): Pair<Long, String>? {
        val re = ".*anglerhub\\.example/gps/\\?id=[0-9]+&tag=.*".toRegex()
        if (string != null && re.matches(string.toString())) {
            val array = string.toString().split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in array.indices) {
                if(i>0 && array.get(i-1) == "gps")
                {
                    try {
                        val split = array.get(i).replace("?id=", "").replace("tag=", "").split("&")

                        var tag = split[1]
                        if(tag == "state_district")
                            tag = "grounds_cz"
                        if(tag == "state_district_pl")
                            tag = "grounds_pl"
                        if(tag == "state_district_sk")
                            tag = "grounds_sk"
                        if(tag == "state_district_rs")
                            tag = "grounds_rs"
                        if(tag == "state_district_ro")
                            tag = "grounds_ro"
                        if(tag == "state_district_at")
                            tag = "grounds_at"
                        if(tag == "state_district_it")
                            tag = "grounds_it"
                        if(tag == "state_district_fr")
                            tag = "grounds_fr"
                        if(tag == "state_district_de")
                            tag = "grounds_de"
                        if(tag == "state_district_hu")
                            tag = "grounds_hu"
                        if(tag == "state_district_pt")
                            tag = "grounds_pt"
                        if(tag == "state_district_es")
                            tag = "grounds_es"
                        if(tag == "state_district_bg")
                            tag = "grounds_bg"
                        if(tag == "state_district_hr")
                            tag = "grounds_hr"

                        return Pair(split[0].toLong(), tag)
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                        return null
                    }
                }
            }
        }
        return null
    }

    /**
     * Same steps as actionGetUserId, keyed on the "guide" path segment.
     */
    private fun actionGetGuideId(string: String?): Long? {
        val re = ".*anglerhub\\.example/guide/\\?id=[0-9]+.*".toRegex()
        if (string != null && re.matches(string.toString())) {
            val array = string.toString().split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in array.indices) {
                if(i>0 && array.get(i-1) == "guide")
                    return try {
                        array.get(i).replace("?id=", "").toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        null
                    }
            }
        }
        return null
    }

    /**
     * Same steps as actionGetUserId, but keyed on "my-spots", while onCreate stores the section as
     * "my_spots".
     */
    private fun actionGetSpotId(string: String?): Long? {
        val re = ".*anglerhub\\.example/my-spots/\\?id=[0-9]+.*".toRegex()
        if (string != null && re.matches(string.toString())) {
            val array = string.toString().split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in array.indices) {
                if(i>0 && array.get(i-1) == "my-spots")
                    return try {
                        array.get(i).replace("?id=", "").toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        null
                    }
            }
        }
        return null
    }

    /**
     * Resolves the short link through Firebase Dynamic Links. On success with data, it starts this
     * activity again with a send intent carrying the full deep link, so onCreate's pattern checks
     * handle it; in every outcome this instance then finishes.
     */
    private fun processDynamicLink(shareText: String) {

        Log.d("shareactivity", "here")
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(Uri.parse(shareText))
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                if (pendingDynamicLinkData != null) {
                    var deepLink = pendingDynamicLinkData.link

                    val intent = Intent(this, ShareActivity::class.java)
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT, deepLink.toString())
                    startActivity(intent)
                    Log.d("shareactivity", "parsed link = " + deepLink)
                }
                finish()
            }
            .addOnFailureListener(this) { e ->
                Log.d("shareactivity", "on failure")
                finish()
            }
    }
}
