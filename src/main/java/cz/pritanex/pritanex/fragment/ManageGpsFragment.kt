/*
 * Lists the logged user's own GPS entries from five sections and lets the user open, edit or
 * delete them. refresh starts one paged download chain for each section in parallel. Every chain
 * appends its pages to the shared items list that the adapter displays, and asks for the next
 * offset until a page comes back empty or a request fails. A generation counter drops answers that
 * belong to an older refresh. refreshCount tracks how many chains are still running; when it
 * reaches zero, the pull-to-refresh spinner stops and the no-results view is updated. Deleting an
 * entry asks for confirmation, then calls the guide or GPS delete endpoint and removes the
 * matching row.
 */
package cz.pritanex.pritanex.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetDialog

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.ManageGPSAdapter
import cz.pritanex.pritanex.fragment.addgps.AddGpsFragment
import cz.pritanex.pritanex.listener.GpsItemClickListener
import cz.pritanex.pritanex.listener.GpsStartCallback
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.rest.DeleteGpsEndpoint
import cz.pritanex.pritanex.rest.DeleteGuideEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.GpsListEndpoint
import cz.pritanex.pritanex.rest.RestCallback

class ManageGpsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, GpsItemClickListener {

    private var loading: Boolean = false
    private var end: Boolean = false
    /**
     * Cached, so a later onCreateView returns the same view and does not start a new load.
     */
    private var rootView: View? = null
    private var recycler: RecyclerView? = null
    internal var adapter: ManageGPSAdapter? = null
    private var top: Boolean = true
    /**
     * The same list instance is passed to ManageGPSAdapter, so changing it and then notifying the
     * adapter updates the screen.
     */
    internal val items: MutableList<GpsItem> = mutableListOf()
    /**
     * Each section gets its own download chain, so this list's size is the starting value of
     * refreshCount.
     */
    private val sections: List<GpsSection> = listOf(GpsSection.FISHING_SHOP, GpsSection.GROUNDS, GpsSection.COMPETITIONS, GpsSection.GUIDE, GpsSection.ACCOMMODATION)
    private var startCallback: GpsStartCallback? = null
    /**
     * Counts down once per section, when that section ends with an empty page or an error.
     */
    internal var refreshCount = 0
    /**
     * Raised by every refresh; each request captures it, and answers carrying an older value are
     * ignored.
     */
    private var refreshGeneration = 0
    /**
     * Lets only the first answer of a refresh, success or error, clear the old list, so results
     * from other sections that arrive afterwards are kept.
     */
    private var clearPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manage_gps, container, false)
            rootView?.let {
                it.findViewById<RecyclerView>(R.id.manage_gps_recycler).apply {
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(this@ManageGpsFragment.context)
                    setItemViewCacheSize(20)
                    // Inside apply, adapter resolves to the RecyclerView's own property; the next
                    // lines copy the view and that adapter into the fragment's fields.
                    adapter = ManageGPSAdapter(items, requireContext(), this@ManageGpsFragment)
                    this@ManageGpsFragment.recycler = this
                    this@ManageGpsFragment.adapter = adapter as ManageGPSAdapter
                }


                it.findViewById<SwipeRefreshLayout>(R.id.manage_gps_refresh).also {
                    // Configure the refreshing colors
                    it.setColorSchemeColors(
                            ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark))

                    it.setOnRefreshListener(this)

                    // The first load starts here, so it runs only when the view is inflated for
                    // the first time.
                    loading = true
                    it.isRefreshing = true
                    refresh()
                }

            }
        }

        return rootView
    }

    fun refresh() {
        val bundle = Bundle()
        bundle.putInt("search", 1)
        bundle.putString("lang", callback.language)
        bundle.putLong("id_user", callback.loggedUser.id)
        bundle.putString("hash", callback.loggedUser.hash)
        // downloadSection overwrites this id_category with each section's value, so this GUIDE
        // value is never sent.
        bundle.putString("id_category", GpsSection.GUIDE.toString())
        bundle.putString("manage", "true")
        bundle.putLong("id_user_show", callback.loggedUser.id)

        val languages = callback.languages.toTypedArray()
        Log.d("languages", "${languages.contentToString()}")

        view?.findViewById<SwipeRefreshLayout>(R.id.manage_gps_refresh)?.let {
            it.isRefreshing = true
        }

        // Set before any request starts; the first answer of this refresh clears the old list.
        refreshCount = sections.size
        refreshGeneration += 1
        clearPending = true
        for (section: GpsSection in sections) {
            downloadSection(section, bundle, true)
        }
    }

    /**
     * Loads one page of a section. On success it calls itself with refresh = false and a larger
     * offset, so only the first page of a chain may clear the list.
     */
    internal fun downloadSection(section: GpsSection, params: Bundle, refresh: Boolean) {
        if (callback == null) {
            return
        }
        // Each call works on its own copy, so one section's offset never changes the parameters of
        // another section.
        val bundle = Bundle()
        bundle.putAll(params)
        bundle.putString("id_category", section.toString())
        // Read before the request starts, so the comparison below detects any refresh that
        // happened in the meantime.
        val generation = refreshGeneration

        DownloadTask(context)
                .setParameters(bundle)
                .setCallback(object : RestCallback<List<GpsItem>> {
                    override fun onSuccess(items: List<GpsItem>) {
                        if (generation != refreshGeneration) {
                            return
                        }
                        // The first answer of a refresh replaces the old list
                        if (refresh && clearPending) {
                            this@ManageGpsFragment.items.clear()
                            clearPending = false
                        }
                        // An empty page ends this section's chain, so refreshCount drops by one
                        // here and no further page is requested.
                        if (items.isEmpty()) {
                            refreshCount -= 1
                        }
                        this@ManageGpsFragment.items.addAll(items)
                        onRefresh(items)

                        if (!items.isEmpty()) {
                            // Example: pages of 20 and then 15 entries set offset to 20 and then
                            // 35. The next call, with offset 35, gets an empty page and the chain
                            // stops.
                            bundle.putInt("offset", bundle.getInt("offset", 0) + items.size)
                            downloadSection(section, bundle, false)
                        }
                    }

                    override fun onError(message: String?) {
                        if (generation != refreshGeneration) {
                            return
                        }
                        if (refresh && clearPending) {
                            this@ManageGpsFragment.items.clear()
                            clearPending = false
                        }
                        // An error ends the chain at once without a retry; it counts as finished
                        // just like an empty page.
                        refreshCount -= 1
                        onRefresh(null)
                    }
                })
                .execute(GpsListEndpoint(callback.languages, section, callback.countries))
    }

    /**
     * Runs after every page, but the spinner and the no-results view change only once refreshCount
     * reaches 0. Example: with five sections, the fifth finished chain brings the count from 5
     * down to 0.
     */
    fun onRefresh(items: List<GpsItem>?) {
        adapter?.let {
            it.loading(false)
            it.notifyDataSetChanged()
        }
        loading = false

        if (items != null && !items.isEmpty()) {
            if (adapter != null) {
                end = false
            }
        } else {
            // Both a null list (an error) and an empty page set end to true.
            end = true
        }

        if (refreshCount <= 0) {
            view?.findViewById<SwipeRefreshLayout>(R.id.manage_gps_refresh)?.isRefreshing = false

            if (this.items.size == 0) {
                view?.findViewById<View>(R.id.manage_gps_no_results)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<View>(R.id.manage_gps_no_results)?.visibility = View.GONE
            }
        }
    }

    override fun onRefresh() {
        // The swipe gesture resets the flags and runs the same refresh as the first load.
        end = false
        loading = true
        refresh()
    }

    override fun onGpsItemClick(gpsItem: GpsItem?, position: Int) {
        // Opening a detail depends on startCallback, which onAttach sets only when the parent
        // fragment implements GpsStartCallback; otherwise the click is ignored.
        if (gpsItem != null && startCallback != null) {
            startCallback?.detail(gpsItem.id, gpsItem.section.id)
        }
    }

    override fun onGpsEditClick(gpsItem: GpsItem?, position: Int) {
        if (gpsItem != null) {
            callback.replaceFragment(AddGpsFragment.newInstance(gpsItem.id!!, gpsItem.section.id!!), true)
        }
    }

    /**
     * Shows a bottom sheet with delete and cancel buttons; nothing is sent until delete is tapped.
     */
    override fun onGpsDeleteClick(gpsItem: GpsItem?, position: Int) {
        if (context != null) {
            val dialog = BottomSheetDialog(requireContext())

            val view = layoutInflater.inflate(R.layout.edit_about_delete_dialog, null)
            val delete = view.findViewById<ImageButton>(R.id.delete_about_d_delete)
            val cancel = view.findViewById<ImageButton>(R.id.delete_about_d_cancel)
            dialog.setContentView(view)
            dialog.show()

            cancel.setOnClickListener {
                dialog.dismiss()
            }

            delete.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("lang", callback.language)
                bundle.putString("hash", callback.loggedUser.hash)
                bundle.putLong("id_user", callback.loggedUser.id)
                // The success callback looks the entry up again, since the list may have changed
                // since the dialog opened.
                bundle.putLong("id", gpsItem!!.id!!)
                bundle.putString("id_category", gpsItem!!.section.id)

                // Entries from the GUIDE section go to DeleteGuideEndpoint, and all other sections
                // go to DeleteGpsEndpoint.
                DownloadTask(context).setData(bundle)
                        .setCallback(object : RestCallback<Any>{
                            override fun onSuccess(t: Any) {
                                adapter?.let {
                                    // Entries are matched on both id and section. If no match is
                                    // found, for example because a refresh already dropped the
                                    // entry, nothing is removed.
                                    val index = items.indexOfFirst { item -> item.id == gpsItem!!.id && item.section == gpsItem!!.section }
                                    if (index >= 0) {
                                        items.removeAt(index)
                                        // The adapter is notified at position index + 1, one ahead
                                        // of the list index.
                                        adapter?.notifyItemRemoved(index + 1)
                                    }
                                }
                                // If userInfo is present, totalGuide is changed and then
                                // GpsStartFragment.updateGuideCount is called with this fragment
                                // manager.
                                if (callback.loggedUser.userInfo != null) {
                                    callback.loggedUser.userInfo.totalGuide =  -1
                                    GpsStartFragment.updateGuideCount(fragmentManager)
                                }
                            }

                            override fun onError(message: String?) {
                                Toast.makeText(context,message ?: "Error",Toast.LENGTH_LONG ).show();
                            }
                        })
                        .execute(if (gpsItem!!.section.ordinal == GpsSection.GUIDE.ordinal) DeleteGuideEndpoint() else DeleteGpsEndpoint())
                // The sheet closes as soon as the request starts; the outcome shows up only as the
                // removed row or an error toast.
                dialog.dismiss()
            }

        }
    }

    companion object {

        @JvmStatic
        fun newInstance() =
                ManageGpsFragment().apply {
                    arguments = Bundle().apply {
                    }
                }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // startCallback stays null unless the parent fragment implements GpsStartCallback.
        if (parentFragment is GpsStartCallback) {
            startCallback = parentFragment as GpsStartCallback
        }
    }

}
