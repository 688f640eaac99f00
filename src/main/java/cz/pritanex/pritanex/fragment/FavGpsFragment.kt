/*
 * Shows the user's saved GPS entries in a swipe-to-refresh list grouped by section, and lets each
 * entry be opened, edited or deleted. A refresh bumps a generation counter and fetches every
 * section (or only the filtered one). Each section is paged by offset until an empty page arrives.
 * Responses from an older generation are dropped, and the first current response clears the old
 * list. refreshCount tracks unfinished sections and decides when the spinner stops and when the
 * empty view shows. positionOf and removeItemAtPosition convert between map entries and adapter
 * rows, where each section adds one header row.
 */
package cz.pritanex.pritanex.fragment

import android.content.Context
import android.os.Bundle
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
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.FavGPSAdapter
import cz.pritanex.pritanex.fragment.addgps.AddGpsFragment
import cz.pritanex.pritanex.listener.GpsFavItemClickListener
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.rest.DoFavouriteGpsEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.GpsFavListEndpoint
import cz.pritanex.pritanex.rest.RestCallback

import java.util.Locale

class FavGpsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    GpsFavItemClickListener {

    /**
     * Sections are keyed in insertion order (mutableMapOf keeps it), so their order follows
     * whichever section first returns items, not the order of sections. The adapter receives this
     * map, and every change here is followed by a notify call.
     */
    val items: MutableMap<GpsSection, MutableList<GpsItem>> = mutableMapOf()
    /**
     * Used only when section is ALL. One download chain runs per entry, so five chains run at
     * once.
     */
    val sections = listOf(
        GpsSection.STATE_DISTRICT, GpsSection.GROUNDS, GpsSection.ACCOMMODATION,
        GpsSection.GUIDE, GpsSection.FISHING_SHOP
    )
    /**
     * Number of sections in the current refresh that are not finished yet. It only reaches zero
     * after each chain has hit an empty page, a STATE_DISTRICT reply or an error.
     */
    var refreshCount = 0
    /**
     * Bumped by each refresh. Callbacks compare it with the value they captured and ignore replies
     * from an earlier refresh or filter.
     */
    private var generation = 0
    /**
     * Generation whose first reply has already cleared items, so later replies of the same refresh
     * append instead of wiping.
     */
    private var clearedGeneration = 0

    var section: GpsSection = GpsSection.ALL
    private var rootView: View? = null
    private var recycler: RecyclerView? = null
    var adapter: FavGPSAdapter? = null
    private var loading: Boolean = false
    private var end: Boolean = false
    private var top: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated once and kept. When the fragment comes back from the back stack,
        // the same view and items are returned without a new download.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fav_gps, container, false)
            val recycler = rootView!!.findViewById<RecyclerView>(R.id.manage_gps_recycler)
            recycler.setHasFixedSize(true)
            recycler.layoutManager = LinearLayoutManager(context)
            recycler.setItemViewCacheSize(20)
            adapter = FavGPSAdapter(
                items, requireContext(),
                arguments?.getBoolean("header", true) ?: true, this
            )
            recycler.adapter = adapter
            val mySwipeRefreshLayout =
                rootView!!.findViewById<SwipeRefreshLayout>(R.id.manage_gps_refresh)
            mySwipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                )
            )
            mySwipeRefreshLayout.setOnRefreshListener(this)
            this.recycler = recycler

            loading = true
            // view is still null here, so refresh() cannot find this layout itself.
            mySwipeRefreshLayout.isRefreshing = true
            refresh()
        }
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Callers must not rely on items being empty afterwards: the old list stays until the first
     * reply of this generation arrives.
     */
    fun refresh() {
        generation++
        val params = Bundle()
        params.putString("lang", getCallback().getLanguage())
        params.putLong("id_user", getCallback().getLoggedUser().id)
        params.putString("hash", getCallback().getLoggedUser().hash)
        params.putString("id_category", GpsSection.GUIDE.toString())

        // The fragment view is not attached yet when called from onCreateView
        val mySwipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.manage_gps_refresh)
        mySwipeRefreshLayout?.isRefreshing = true

        if (section == GpsSection.ALL) {
            // With ALL, refreshCount starts at 5, and the spinner stays until all five chains
            // finish.
            refreshCount = sections.size
            sections.forEach { section ->
                downloadSection(section, params, true)
            }
        } else {
            refreshCount = 1
            downloadSection(section, params, true)
        }
    }

    /**
     * Each call fetches one page. On a non-empty reply it calls itself with refresh=false and a
     * larger offset, so only the first page of a refresh can clear items.
     */
    fun downloadSection(section: GpsSection, params: Bundle, refresh: Boolean) {
        if (getCallback() == null) {
            return
        }
        val args = Bundle()
        // A fresh Bundle per call keeps one section's id_category and offset from leaking into
        // another section's request.
        args.putAll(params)
        args.putString("id_category", section.toString())
        // Captured now, so the callback can tell whether a newer refresh started while this
        // request was running.
        val gen = generation

        DownloadTask(context)
            .setParameters(args)
            .setCallback(object : RestCallback<List<GpsItem>> {
                override fun onSuccess(items: List<GpsItem>) {
                    if (gen != generation) {
                        return
                    }
                    // Only the first response of a refresh clears old items. Until then the
                    // previous list stays on screen. Follow-up pages pass refresh=false and never clear.
                    if (refresh && clearedGeneration != gen) {
                        this@FavGpsFragment.items.clear()
                        clearedGeneration = gen
                    }
                    // A section stays pending until its last page arrives.
                    if (items.isEmpty() || section == GpsSection.STATE_DISTRICT) {
                        refreshCount--
                    }
                    if (items.isNotEmpty()) {
                        if (this@FavGpsFragment.items.containsKey(section)) {
                            this@FavGpsFragment.items[section]?.addAll(items)
                        } else {
                            this@FavGpsFragment.items[section] = items.toMutableList()
                        }
                    }
                    onRefresh(items)
                    if (items.isNotEmpty() && section != GpsSection.STATE_DISTRICT) {
                        // Offset grows by the page size. For example, pages of 20 and 20 lead to
                        // requests at offset 20 and then 40, and an empty third page ends the
                        // chain.
                        args.putInt("offset", args.getInt("offset", 0) + items.size)
                        downloadSection(section, args, false)
                    }
                }

                override fun onError(message: String?) {
                    if (gen != generation) {
                        return
                    }
                    // Clearing here too means a failed refresh does not leave the previous
                    // generation's list on screen.
                    if (refresh && clearedGeneration != gen) {
                        this@FavGpsFragment.items.clear()
                        clearedGeneration = gen
                    }
                    // An error ends this section's chain with no retry.
                    refreshCount--
                    onRefresh(null)
                }
            })
            .execute(
                GpsFavListEndpoint(
                    getCallback().getLanguages(),
                    section,
                    getCallback().getCountries()
                )
            )
    }

    /**
     * items is the reply just handled, or null after an error. end reflects only that last reply,
     * while the spinner and empty view depend on refreshCount for the whole refresh.
     */
    fun onRefresh(items: List<GpsItem>?) {
        adapter?.notifyDataSetChanged()
        loading = false
        if (items == null || items.isEmpty()) {
            end = true
        } else {
            if (adapter != null) {
                end = false
            }
        }
        if (refreshCount <= 0) {
            val mySwipeRefreshLayout =
                view?.findViewById<SwipeRefreshLayout>(R.id.manage_gps_refresh)
            mySwipeRefreshLayout?.isRefreshing = false
        }
        // The empty view appears only once every section has finished with nothing stored. While
        // any section is pending, it stays hidden.
        if (this.items.isEmpty() && refreshCount <= 0) {
            view?.findViewById<View>(R.id.manage_gps_no_results)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.manage_gps_no_results)?.visibility = View.GONE
        }
    }

    /**
     * Swipe gesture entry point; it runs the same refresh as the initial load.
     */
    override fun onRefresh() {
        end = false
        loading = true
        refresh()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Changing the filter starts a new generation, so late replies from the previous filter are
     * ignored.
     */
    override fun onFilter(section: GpsSection) {
        this.section = section

        refresh()
    }


    companion object {
        @JvmStatic
        fun newInstance(header: Boolean = false) =
            FavGpsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("header", header)
                }

            }
    }

    override fun onGpsItemClick(gpsItem: GpsItem?, position: Int) {
        gpsItem?.let {
            val args = Bundle()
            args.putLong("id", gpsItem.id)
            args.putString("category", it.section.id)
            args.putInt("bind_type", GPSFragment.BIND_TYPE_DETAIL)
            // The country code is lowercased before being passed on; it is null when the item has
            // no country.
            args.putString("country", it.country?.iso?.lowercase(Locale.getDefault()))
            requireActivity().startActivityForResult(
                MainActivity.createIntent(
                    context,
                    MainActivity.START_POINT_GPS,
                    args, true
                ), MainActivity.MAIN_REQUEST_CODE
            )
        }
    }

    override fun onGpsEditClick(gpsItem: GpsItem?, position: Int) {
        gpsItem?.let {
            getCallback().replaceFragment(AddGpsFragment.newInstance(it.id, it.section.id), true)
        }
    }

    /**
     * Returns before building the dialog if the fragment is no longer attached to a context.
     */
    override fun onGpsDeleteClick(gpsItem: GpsItem?, position: Int) {
        if (context == null) {
            return
        }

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
            val params = Bundle()
            params.putString("lang", getCallback().getLanguage())
            // A null item sends id_post 0 and a null category.
            params.putLong("id_post", gpsItem?.id ?: 0)
            params.putLong("id_user", getCallback().getLoggedUser().id)
            params.putString("hash", getCallback().getLoggedUser().hash)
            params.putString("id_category", gpsItem?.section?.id)
            params.putString("country", gpsItem?.country?.iso?.lowercase(Locale.getDefault()) ?: "")

            DownloadTask(context).setData(params)
                .setCallback(object : RestCallback<Any?> {
                    override fun onSuccess(result: Any?) {
                        // Looked up again, since a refresh may have changed the list since the
                        // dialog opened.
                        val current = gpsItem?.let { positionOf(it) } ?: -1
                        if ( adapter != null && current >= 0) {
                            removeItemAtPosition(current)
                            adapter?.notifyItemRemoved(current + 1)
                        }
                        // The cached guide total is set to -1, then
                        // GpsStartFragment.updateGuideCount is called with this fragment manager.
                        if (getCallback().getLoggedUser().userInfo != null) {
                            getCallback().getLoggedUser().userInfo!!.totalGuide = -1
                            GpsStartFragment.updateGuideCount(fragmentManager)
                        }
                    }

                    override fun onError(throwable: String?) {
                        // Falls back to a generic "Error" text when the request gives no message.
                        Toast.makeText(context, throwable ?: "Error", Toast.LENGTH_LONG).show()
                    }

                })
                .execute(DoFavouriteGpsEndpoint(gpsItem?.section ?: GpsSection.ALL))
            // The dialog closes as soon as the request starts. The result is handled later in the
            // callback.
            dialog.dismiss()
        }
    }

    // The position removeItemAtPosition takes for this item, or -1 when it is no longer listed
    private fun positionOf(gpsItem: GpsItem): Int {
        // Every earlier section adds its size plus one header row. With section sizes 3 and 2, the
        // second item of the second section gives 4 + 1 + 1 = 6.
        var offset = 0
        for (value in items.values) {
            val index = value.indexOfFirst { it.id == gpsItem.id && it.section == gpsItem.section }
            if (index >= 0) {
                return offset + index + 1
            }
            offset += value.size + 1
        }
        return -1
    }

    // Adapter positions include one header row per section
    fun removeItemAtPosition(pos: Int) {
        // Reverses positionOf. pos must be an item row, not a header row. Tracing 6 with sizes 3
        // and 2: 6 > 3, so p becomes 2; 2 <= 2 picks the second section, and removeAt(1) removes
        // its second item. A pos past the last section matches no key, and nothing is removed.
        var p = pos
        var myItem: GpsSection? = null
        for ((key, value) in items) {
            if (p <= value.size) {
                myItem = key
                break
            } else {
                p -= (value.size + 1)
            }
        }

        items[myItem]?.removeAt(p - 1)
    }

    override fun getAnalyticsScreenName(): String? {
        return "saved_gps"
    }

}
