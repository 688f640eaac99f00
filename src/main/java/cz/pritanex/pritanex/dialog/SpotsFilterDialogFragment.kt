/*
 * Shows a bottom sheet where the user picks the map type and which spot categories are shown. The
 * chosen filter lives in the companion's shared `filter`. `getSpotsFilter` loads it lazily from
 * shared preferences. The category adapters and the two map cards then change it in place. After
 * each change, `updateFilter` writes it back to preferences and the parent fragment's listener
 * receives it. `onAttach` must set the listener and `onViewCreated` must build the adapters before
 * any category callback runs.
 */
package cz.pritanex.pritanex.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.GoogleMap
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.SpotsCategoriesAdapter
import cz.pritanex.pritanex.adapter.SpotsParentCategoriesAdapter
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.SpotsFilter
import cz.pritanex.pritanex.util.NpaGridLayoutManager

import java.util.LinkedHashSet

class SpotsFilterDialogFragment: BottomSheetDialogFragment(),
SpotsParentCategoriesAdapter.ParentCategoriesCallback,
SpotsCategoriesAdapter.CategoriesCallback
{
    companion object {
        /**
         * Held in the companion, so one filter object is shared by every instance of this dialog
         * and outlives each of them. It stays null until `getSpotsFilter` runs.
         */
        var filter: SpotsFilter? = null
        @JvmStatic
        fun newInstance(): SpotsFilterDialogFragment = SpotsFilterDialogFragment().also {
            it.arguments = Bundle()
        }

        @JvmStatic
        fun getSpotsFilter(context: Context, callback: MainActivityCallback): SpotsFilter {
            if(filter != null){
                return filter!!
            }
            val sharedPreferences = context.getSharedPreferences("spots_filter", Context.MODE_PRIVATE)
            val f = SpotsFilter()
            f.mapType = sharedPreferences.getInt("spots_filter_map_type", GoogleMap.MAP_TYPE_SATELLITE)
            val filters = sharedPreferences.getStringSet("spots_filter_categories", null)
            if(filters == null){
                f.categories.addAll(callback.spotCategories.map {
                    return@map it.id
                })
            } else {
                // Category ids are saved as strings because preferences only store string sets, so
                // each one is parsed back to a Long here.
                for(c in filters){
                    f.categories.add(c.toLong())
                }
            }
            filter = f
            return f
        }
    }

    interface SpotsFilterListener {
        fun onEditSpotsFilters(filter: SpotsFilter)
    }

    private var adapter: SpotsCategoriesAdapter? = null
    private var parentAdapter: SpotsParentCategoriesAdapter? = null
    private var listener: SpotsFilterListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if(window != null){
            window.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val par = view?.parent
        if(par is View){
            par.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        // Waits for the show event so the layout has been measured. The peek height is then twice
        // the maps container's height, for example 120 px gives 240 px.
        dialog.setOnShowListener { dialogInterface ->
            val d = dialogInterface as BottomSheetDialog
            val bottomSheetInternal = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheetInternal)
            val mapsContainer = d.findViewById<View>(R.id.maps_container)!!
            behavior.peekHeight = mapsContainer.height * 2
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, i: Int) {
            }
            // The app bar is visible only at slide offset 1, when the sheet is fully expanded. Any
            // lower offset hides it.
            override fun onSlide(view: View, v: Float) {
                if (v < 1f) {
                    requireView().findViewById<AppBarLayout>(R.id.appBarLayout).visibility =
                        View.GONE
                } else {

                    requireView().findViewById<AppBarLayout>(R.id.appBarLayout).visibility =
                        View.VISIBLE
                }
            }
        })
        // Opens the sheet already fully expanded rather than at its peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.spots_filter_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener { saveAndDismiss() }
        requireView().findViewById<ImageView>(R.id.back_2).setOnClickListener { saveAndDismiss() }

        requireView().findViewById<MaterialCardView>(R.id.map_normal).setOnClickListener { chooseMapType(GoogleMap.MAP_TYPE_NORMAL) }
        // The satellite card selects hybrid, while the saved default is satellite. `chooseMapType`
        // highlights this card for any type other than normal.
        requireView().findViewById<MaterialCardView>(R.id.map_satelite).setOnClickListener { chooseMapType(GoogleMap.MAP_TYPE_HYBRID)}

        // Works only when the hosting context implements `MainActivityCallback`. Otherwise no
        // lists are built and no map card is highlighted.
        val callback = callback()
        if(callback != null){
            val context = requireContext()
            val filter = getSpotsFilter(context, callback)
            // Top-level categories are those whose parentId is 0.
            val parentCategories = callback.spotCategories.filter { return@filter it.parentId == 0L }
            val enabledCategories = filter.categories
            parentAdapter = SpotsParentCategoriesAdapter(parentCategories, enabledCategories, this)
            requireView().findViewById<RecyclerView>(R.id.parent_recycler).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.parent_recycler).adapter = parentAdapter

            adapter = SpotsCategoriesAdapter(callback.spotCategories, filter.categories, this)

            // The grid has 4 columns, and the adapter is given the same span count.
            val layoutManager = NpaGridLayoutManager(context, 4)
            requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
            adapter?.setLayoutManager(layoutManager, 4)
            requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter

            // Passes the stored type, so this only sets the highlight. Nothing is saved because
            // the type has not changed.
            this.chooseMapType(filter.mapType)
        }
    }

    // The selected card gets a blue stroke and label. The other card's stroke gets zero alpha, so
    // it disappears, and its label turns dark.
    private fun chooseMapType(type: Int){
        if(type == GoogleMap.MAP_TYPE_NORMAL){
            requireView().findViewById<MaterialCardView>(R.id.map_normal).strokeColor = Color.parseColor("#007bff")
            requireView().findViewById<MaterialCardView>(R.id.map_satelite).strokeColor = Color.parseColor("#00007bff")
            requireView().findViewById<TextView>(R.id.map_normal_label).setTextColor(Color.parseColor("#007bff"))
            requireView().findViewById<TextView>(R.id.map_satelite_label).setTextColor(
                Color.parseColor("#1c314d")
            )
        } else {
            requireView().findViewById<MaterialCardView>(R.id.map_normal).strokeColor = Color.parseColor("#00007bff")
            requireView().findViewById<MaterialCardView>(R.id.map_satelite).strokeColor = Color.parseColor("#007bff")
            requireView().findViewById<TextView>(R.id.map_normal_label).setTextColor(
                Color.parseColor("#1c314d")
            )
            requireView().findViewById<TextView>(R.id.map_satelite_label).setTextColor(Color.parseColor("#007bff"))
        }
        // Saves and notifies the listener only when the type actually changes. With no filter
        // loaded, `updateFilter` returns without writing.
        if(filter == null || filter!!.mapType != type) {
            filter?.mapType = type
            updateFilter()
            if(filter != null) {
                listener?.onEditSpotsFilters(filter!!)
            }
        }
    }

    // Expands a parent toggle into its children. If `added` is set, its children that are not yet
    // enabled are added. If `removed` is set, its enabled children are removed. Example: the list
    // holds [5, 11] and parent 5 has children 11 and 12. With `added` = 5, 12 is appended and the
    // list becomes [5, 11, 12]. `adapter!!` requires that `onViewCreated` built the adapters.
    override fun onParentCategoriesChange(
        enabled: MutableList<Long>,
        added: Long?,
        removed: Long?
    ) {
        val callback = callback()
        if(callback != null){
            val addCat = callback.spotCategories.filter {
                return@filter it.parentId == added && !enabled.contains(it.id)
            }.map {
                return@map it.id
            }
            val removeCat = callback.spotCategories.filter {
                return@filter it.parentId == removed && enabled.contains(it.id)
            }.map {
                return@map it.id
            }
            enabled.addAll(addCat)
            enabled.removeAll(removeCat)
        }
        updateFilter()
        if(filter != null) {
            listener?.onEditSpotsFilters(filter!!)
        }
        adapter!!.notifyDataSetChanged()
    }

    // Reconciles parent states after a child changes, editing the handed list in place. Example:
    // parent 5 with children 11 and 12, and the list holds [5, 11]. Child 12 is off, so 5 is
    // removed. If 12 were enabled instead, 5 would stay. Both adapters are then refreshed and the
    // filter is saved.
    override fun onCategoriesChange(enabled: MutableList<Long>) {
        val callback = callback()
        if(callback != null){
            // A parent category is enabled exactly when all of its children are enabled
            for(c in callback.spotCategories){
                if(enabled.contains(c.id) && c.parentId != null && c.parentId == 0L){
                    val notCheck = callback.spotCategories.any {
                        return@any it.parentId == c.id && !enabled.contains(it.id)
                    }
                    if(notCheck){
                        enabled.remove(c.id)
                    }
                    continue
                }
                // Enabled entries that are not top-level, meaning children, need no change here.
                if(enabled.contains(c.id)){
                    continue
                }
                // A disabled top-level category becomes enabled when none of its children is off.
                // A top-level category that has no children keeps its state.
                if(c.parentId != null && c.parentId == 0L){
                    val notCheck = callback.spotCategories.any {
                        return@any it.parentId == c.id && !enabled.contains(it.id)
                    }
                    if(!notCheck && callback.spotCategories.any { it.parentId == c.id }){
                        enabled.add(c.id)
                    }
                    continue
                }

            }
        }
        adapter!!.notifyDataSetChanged()
        parentAdapter!!.notifyDataSetChanged()
        updateFilter()
        if(filter != null) {
            listener?.onEditSpotsFilters(filter!!)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment
        // The listener is set only when the parent fragment implements it. Otherwise changes are
        // still saved but nobody is told.
        if(parentFragment is SpotsFilterListener){
            listener = parentFragment
        }
    }

    // Writes the map type and the category ids, as strings, to the same keys `getSpotsFilter`
    // reads. `apply` commits asynchronously.
    private fun updateFilter(){
        if(this.context == null){
            return
        }
        if(filter == null){
            return
        }
        val editor = requireContext().getSharedPreferences("spots_filter", Context.MODE_PRIVATE).edit()
        editor.putInt("spots_filter_map_type", filter!!.mapType)
        val categories = LinkedHashSet<String>()
        filter?.categories?.forEach {
            categories.add(it.toString())
        }
        editor.putStringSet("spots_filter_categories", categories)
        editor.apply()
    }

    // The host activity supplies the category list, and this returns null if it does not implement
    // the interface.
    private fun callback(): MainActivityCallback? = context as? MainActivityCallback

    // Only dismisses, because every change has already been saved as it happened.
    private fun saveAndDismiss(){
        dismiss()
    }
}
