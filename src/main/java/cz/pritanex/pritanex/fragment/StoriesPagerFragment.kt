/*
 * Pages through stories in a ViewPager2 whose adapter is fed from lists and flags kept in the
 * companion object, so every instance shares them. Callers fill the lists with setStoryUsers or
 * setRecommendedStories and set the mode with newInstance before the fragment is created. In world
 * or recommended mode, onCreate starts a world download at once. As pages near the end, loadNext
 * picks the users endpoint or the world posts endpoint, and each success appends to the shared
 * lists and notifies the adapter of the inserted range. The loading flag keeps one request in
 * flight; endUsers and endWorld mark a source as done, and when one runs out the other is started.
 */
package cz.pritanex.pritanex.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.StoriesListAdapter
import cz.pritanex.pritanex.adapter.transformer.CubeOutsideTransformer
import cz.pritanex.pritanex.listener.StoriesListCallback
import cz.pritanex.pritanex.model.StoryItem
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.rest.StoriesUsersListEndpoint
import cz.pritanex.pritanex.rest.UserPostsEndpoint

import java.util.ArrayList

/**
 * Stories list Fragment.
 * Use the [StoriesPagerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class StoriesPagerFragment : BaseFragment(), StoriesListCallback {
    /**
     * Set true when a user page comes back empty or fails; endWorld does the same for world posts,
     * and a source marked done is not requested again.
     */
    private var endUsers = false
    private var endWorld = false
    /**
     * True from the start of a request until its onSuccess or onError runs.
     */
    private var loading = false
    private lateinit var adapter: StoriesListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter must exist before the world download below, because its success callback
        // notifies this adapter.
        adapter = StoriesListAdapter(this)
        if (world || recommended) downloadWorldItems()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stories_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager2>(R.id.view_pager).adapter = adapter
        // Jumps without animation to the shared index, which newInstance has already shifted for
        // the mode.
        requireView().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(index, false)
        requireView().findViewById<ViewPager2>(R.id.view_pager).setPageTransformer(CubeOutsideTransformer())
        Log.d("StoriesPagerFragment", "onViewCreated: $index")
        requireView().findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Stored in the shared index so that onNextStory and prevStory step from the page
                // actually shown.
                index = position
                Log.d("StoriesPagerFragment", "onPageSelected: $position")
                // Loads when within 3 pages of the adapter's end and a source is not yet done; for
                // example, with 10 items, selecting position 7 loads. The second branch, for world
                // mode, compares against storyItems only: with 20 items, position 15 loads.
                if (position >= adapter.itemCount - 3 && (!endUsers || !endWorld) &&
                    !loading) {//load more when close to the end of the list
                    loadNext()
                } else if (world && !endWorld && !loading && position >= storyItems.size - 5) {
                    loadNext()
                }
            }
        })
    }

    override fun onNextStory() {
        // On the last page the callback's back press is triggered instead, so swiping past the end
        // closes the pager; prevStory does the same on the first page.
        if (index < adapter.itemCount - 1) {
            requireView().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(
                index + 1, true
            )
        } else if (callback != null) {
            callback!!.triggerBackPress()
        }
    }

    override fun prevStory() {
        if (index > 0) {
            requireView().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(
                index - 1, true
            )
        } else if (callback != null) {
            callback!!.triggerBackPress()
        }
    }

    override fun disableSwipe() {
        // While false, the user cannot swipe, but onNextStory and prevStory still change the page
        // in code.
        requireView().findViewById<ViewPager2>(R.id.view_pager).isUserInputEnabled = false
    }

    override fun enableSwipe() {
        requireView().findViewById<ViewPager2>(R.id.view_pager).isUserInputEnabled = true
    }

    private fun loadNext() {
        Log.d("StoriesPagerFragment", "loadNext: $index $world $recommended $endUsers $endWorld")
        // Users are requested only outside recommended mode, when not in world mode or when world
        // posts are done. Otherwise world items are requested, so recommended mode never loads
        // users from here.
        if (!world && !recommended || endWorld) {
            if (!endUsers && !recommended) downloadStoryUsers()
        } else {
            downloadWorldItems()
        }
    }

    private fun downloadStoryUsers() {
        if (context == null || callback == null || loading) return
        loading = true
        val params = Bundle()
        params.putLong("id_user", callback!!.loggedUser.id)
        params.putString("lang", callback!!.language)
        params.putString("hash", callback!!.loggedUser.hash)
        var offset = 0
        // If the logged-in user is first in the list, that entry is not counted. For example, 11
        // users starting with the logged-in user give offset 10.
        if (storyUsers.isNotEmpty()) offset = if (storyUsers[0].id == callback!!.loggedUser.id) 1 else 0
        params.putInt("offset", storyUsers.size - offset)
        DownloadTask(context)
            .setParameters(params)
            .setCallback(object : RestCallback<List<UserInfo>> {
                override fun onSuccess(users: List<UserInfo>) {
                    val index = storyUsers.size
                    storyUsers.addAll(users)
                    // Without world mode, users come first in the adapter, so they are inserted at
                    // the old user count. In world mode they follow the story items: with 8 items
                    // and 3 users, 5 new users go to range (11, 5).
                    if (!world) adapter.notifyItemRangeInserted(index, users.size) else adapter.notifyItemRangeInserted(
                        index + storyItems.size, users.size
                    )
                    endUsers = users.isEmpty()
                    loading = false
                    // When users run out, world posts are started so the pager keeps filling.
                    if (endUsers && !endWorld) downloadWorldItems() //get some world post already
                }

                override fun onError(message: String?) {
                    loading = false
                    // A failed request is treated as the end of users, so no retry happens.
                    endUsers = true
                }
            })
            .executeParallel(
                StoriesUsersListEndpoint(
                    callback!!.languages, callback!!.countries,
                    callback!!.loggedUser.id
                )
            )
    }

    private fun downloadWorldItems() {
        if (loading) return
        loading = true
        val params = Bundle()
        params.putString("lang", callback!!.language)
        params.putLong("id_user", callback!!.loggedUser.id)
        params.putString("hash", callback!!.loggedUser.hash)
        // The country filter is sent only in country mode with a real country id.
        if (country && countryId != -1L) params.putLong("id_country", countryId)
        // The offset is the number of story items already held, so each request continues where
        // the last one ended.
        params.putInt("offset", storyItems.size)
        DownloadTask(context)
            .setParameters(params)
            .setCallback(object : RestCallback<List<StoryItem>> {
                override fun onSuccess(stories: List<StoryItem>) {
                    Log.d("StoriesPagerFragment", "onSuccess world stories: " + stories.size + " " + true)
                    val index = storyItems.size
                    storyItems.addAll(stories)
                    // In plain users mode, world items sit after all users; in world and
                    // recommended mode they come first.
                    if (!world && !recommended) adapter.notifyItemRangeInserted(
                        index + storyUsers.size,
                        stories.size
                    ) else adapter.notifyItemRangeInserted(
                        index, stories.size
                    )
                    // Users kept aside by setStoryUsers in world mode move into storyUsers after
                    // the first successful world download. They are placed after all story items,
                    // and this happens only while storyUsers is still empty.
                    if (prefetchedStoryUsers.isNotEmpty() && storyUsers.isEmpty()) {
                        storyUsers.addAll(prefetchedStoryUsers)
                        prefetchedStoryUsers.clear()
                        adapter.notifyItemRangeInserted(storyItems.size, storyUsers.size)
                    }
                    endWorld = stories.isEmpty()
                    loading = false
                    // When world posts run out, users follow, except in recommended mode.
                    if (endWorld && !endUsers && !recommended) downloadStoryUsers() //continue with story users
                }

                override fun onError(message: String?) {
                    Log.d("StoriesPagerFragment", "onError world stories: $message")
                    endWorld = true
                    loading = false
                }
            })
            .executeParallel(
                UserPostsEndpoint(
                    callback!!.countries, callback!!.languages,
                    true, country, recommended
                )
            )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * These lists are static, so they outlive any single fragment and keep their content until
         * setStoryUsers or setRecommendedStories clears them.
         */
        val storyUsers: MutableList<UserInfo> = ArrayList ()
        val storyItems: MutableList<StoryItem> = ArrayList ()
        val prefetchedStoryUsers: MutableList<UserInfo> = ArrayList ()
        /**
         * The current page position, shared by the pager callback, the navigation methods and
         * newInstance.
         */
        var index = 0

        @JvmStatic
        fun setStoryUsers(users: List<UserInfo>, world: Boolean): Int {
            // All three lists are cleared before refilling. The entry at position 1 is always
            // dropped, so at least two users are needed. Position 0 is dropped too when it has no
            // story; for example, [A (no story), B, C, D] outside world mode becomes [C, D] and
            // returns 1. The return value is 1 only in that non-world case.
            storyItems.clear()
            storyUsers.clear()
            prefetchedStoryUsers.clear()
            if (world) {
                prefetchedStoryUsers.addAll(users)
                prefetchedStoryUsers.removeAt(1)
                if (!prefetchedStoryUsers[0].hasStory) prefetchedStoryUsers.removeAt(0) //remove non story
            } else {
                storyUsers.addAll(users)
                storyUsers.removeAt(1)
                if (!storyUsers[0].hasStory) {
                    storyUsers.removeAt(0) //remove non story
                    return 1
                }
            }
            return 0
        }

        @JvmStatic
        fun setRecommendedStories(stories: List<StoryItem>) {
            // Replaces every list, so recommended mode starts with only the given stories.
            storyItems.clear()
            storyUsers.clear()
            prefetchedStoryUsers.clear()
            storyItems.addAll(stories)
        }

        /**
         * Mode flags that newInstance sets and every instance reads.
         */
        var world = false
        var recommended = false
        var country = false
        var countryId: Long = -1

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment StoriesPagerFragment.
         */
        @JvmStatic
        fun newInstance(index: Int, world: Boolean, recommended: Boolean, countryId: Long): StoriesPagerFragment {
            val fragment = StoriesPagerFragment()
            Log.d("StoriesPagerFragment", "newInstance: $index $world $countryId")
            // Recommended keeps the given index and world always starts at 0. Otherwise, index 3
            // becomes 2, and 0 stays 0.
            if (recommended) Companion.index = index
            else if (world) Companion.index = 0
            //shift for the entries removed in setStoryUsers
            else if (index > 0) Companion.index = index - 1 else Companion.index = index
            Companion.recommended = recommended
            Companion.world = world
            Companion.countryId = countryId
            // Country mode is derived from the id, with -1 meaning no country.
            country = countryId != -1L
            return fragment
        }
    }
}
