/*
 * Shows the fishing-grounds step of the GPS-adding flow: contact fields, a grid of fishing-type
 * check boxes and a fish picker. onViewCreated first restores all input from the shared `data`
 * bundle, using ";"-joined id strings for the two selections. While the user edits, the check-box
 * listener keeps `fishing` in step with the boxes, and onMultipleSelectFishes keeps `fishes` in
 * step with the picker result. goingBack writes the same bundle keys back, so the step can be
 * rebuilt later, and createItem copies the same values into a GpsItem once validate has passed.
 */
package cz.pritanex.pritanex.fragment.addgps

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.fragment.FishPickerFragment
import cz.pritanex.pritanex.listener.FishSelectListener
import cz.pritanex.pritanex.model.Fish
import cz.pritanex.pritanex.model.Fishing
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.view.RoundCheckBox

class AddGpsGrounds : AddGpsStep2Fragment(), FishSelectListener {


    /**
     * Fishing types from callback.getFishings(), loaded in addFishingTypes; index i here matches
     * check box i in fishingTypes, and the change listener relies on that.
     */
    private var fishings: List<Fishing>? = null
    /**
     * Check boxes in the order they were created, one per entry of fishings.
     */
    private val fishingTypes = ArrayList<RoundCheckBox>()
    /**
     * Fishing types currently checked. The listener rebuilds this list from scratch on every
     * change, and validate, goingBack and createItem read it.
     */
    private val fishing = mutableListOf<Fishing>()
    /**
     * Current fish selection. It is only changed in place by onMultipleSelectFishes, so the list
     * object itself never changes.
     */
    private var fishes = mutableListOf<Fish>()

    override fun onSelectFish(fish: Fish?) {
    }

    /**
     * Rebuilds `fishing` from every box rather than applying the single change, so the list
     * follows box order and never holds duplicates.
     */
    private val fishingTypeChangeListener =  RoundCheckBox.CheckedChangeListener { _,_ ->
        fishing.clear()
        fishingTypes.indices.forEach { i ->
            if (fishingTypes[i].isChecked) {
                fishings?.get(i)?.let { fishing.add(it) }
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): AddGpsGrounds {
            return AddGpsGrounds()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A stored value such as "3;5;" splits into "3", "5" and a trailing empty entry. A missing
        // key or missing bundle leaves the array null, and then no box is pre-checked.
        val fishingTypeIds = data?.getString("ids_fishing_type", "")?.split(";")?.toTypedArray()

        addFishingTypes(fishingTypeIds)

        view.findViewById<Button>(R.id.add_gps_grounds_choose_fish).setOnClickListener {
            chooseFish()
        }

        // Restores text saved by goingBack under the same keys; a missing key or missing bundle
        // gives an empty field.
        view.findViewById<EditText>(R.id.gps_add_name).setText(data?.getString("name", "") ?: "")
        view.findViewById<EditText>(R.id.gps_add_email).setText(data?.getString("email", "") ?: "")
        view.findViewById<EditText>(R.id.gps_add_web).setText(data?.getString("url", "") ?: "")
        view.findViewById<EditText>(R.id.gps_add_address).setText(data?.getString("address", "") ?: "")
        view.findViewById<EditText>(R.id.gps_add_phone).setText(data?.getString("phone", "") ?: "")

        // Fish ids are compared as strings, so a fish is pre-selected when fish.id.toString()
        // equals one of the split entries exactly.
        val fishTypeIds = data?.getString("ids_fish_type", "")?.split(";")?.toTypedArray()
        val allFish = callback.getFishes()
        val selectedFish = ArrayList<Fish>()

        allFish.forEach { fish ->
            fishTypeIds?.let { ids ->
                if (ids.contains(fish.id.toString())) {
                    selectedFish.add(fish)
                }
            }
        }
        // Routed through the same method as a picker result, so the button text, the clear icon
        // and `fishes` are all set up consistently.
        onMultipleSelectFishes(selectedFish)

        val btnClear = view.findViewById<ImageButton>(R.id.gallery_filter_clear_fish)

        // One button with two roles: with nothing selected it opens the picker (shown with the
        // arrow icon), otherwise it clears the selection (shown with the close icon).
        btnClear.setOnClickListener {
            if (fishes.isEmpty()) {
                chooseFish()
            } else {
                onMultipleSelectFishes(ArrayList())
            }
        }
    }

    /**
     * Builds one RoundCheckBox per fishing type and places them two per row in the container. A
     * box is checked when its id appears in `ids`. This needs the view to exist already, because
     * rows are added through requireView().
     */
    private fun addFishingTypes(ids: Array<String>?) {
        fishings = callback.getFishings()
        Log.d("Fishigns", fishings?.size.toString())

        val context = requireContext()
        // Converts 10 dp into pixels for the current screen; this is used as the bottom margin of
        // each row.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10f,
            context.resources.displayMetrics
        ).toInt()
        fishingTypes.clear()
        var lL: LinearLayout? = null

        // Check boxes are laid out two per row
        fishings!!.indices.forEach { i ->

            val frameLayout = FrameLayout(context)
            // Zero width with weight 1, so two frames in a row share the width equally.
            frameLayout.layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f
            )

            val checkBox = RoundCheckBox(context)
            checkBox.setColor(RoundCheckBox.COLOR_BLUE)
            checkBox.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.START
            }
            checkBox.setText(fishings?.get(i)?.name)

            // The box goes into fishingTypes before it can be pre-checked, so its index equals i
            // by the time the listener reads fishingTypes.
            fishingTypes.add(checkBox)
            checkBox.setCheckedChangeListener(fishingTypeChangeListener)

            val fishingId = fishings?.get(i)?.id

            ids?.let { fIds ->
                if (fIds.contains(fishingId.toString())) {
                    checkBox.setChecked(true, true)
                }
            }

            frameLayout.addView(checkBox)

            // Even indexes start a new row and odd indexes close it. With 3 fishings: i=0 opens
            // row A, i=1 fills and attaches A, and i=2 opens row B, which is attached at once
            // because it is the last one.
            if (i % 2 == 0) {
                lL = LinearLayout(context)
                lL?.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, 0, 0, padding)
                }
                lL?.gravity = Gravity.CENTER_VERTICAL
                lL?.addView(frameLayout)

                // An odd count leaves the final box alone, so its row has to be attached here,
                // since no odd index will come to close it.
                if (i == fishings!!.size - 1) {
                    requireView().findViewById<LinearLayout>(R.id.add_gps_grounds_fishing_types_container)
                        .addView(lL)
                }
            } else if (lL != null) {
                lL?.addView(frameLayout)
                requireView().findViewById<LinearLayout>(R.id.add_gps_grounds_fishing_types_container)
                    .addView(lL)
                // Cleared so the next even index starts a new row.
                lL = null
            }
        }
    }


    override fun getContentLayout(): Int {
        return R.layout.fragment_add_gps_grounds
    }


    /**
     * Opens FishPickerFragment as a dialog on the child fragment manager, seeded with the current
     * selection, and puts it on the back stack so Back dismisses it.
     */
    private fun chooseFish() {
        val ft = childFragmentManager.beginTransaction()
        val dialog = FishPickerFragment.newInstance(fishes)
        ft.addToBackStack(dialog.javaClass.simpleName)
        dialog.show(ft, dialog.javaClass.simpleName)
    }

    /**
     * Replaces the selection and updates the button. A non-empty list shows the names and the
     * close icon; an empty list shows the default prompt and the arrow icon.
     */
    override fun onMultipleSelectFishes(fishes: List<Fish>) {
        val list = mutableListOf<Fish>()
        val selected = StringBuilder()
        fishes.forEach { f ->
            list.add(f)
            selected.append(f.name).append(", ")
        }
        if (selected.isNotEmpty()) {
            // Removes only the final comma. For example "Pike, Carp, " becomes "Pike, Carp " with
            // the trailing space kept.
            selected.delete(selected.length - 2, selected.length - 1)
            requireView().findViewById<Button>(R.id.add_gps_grounds_choose_fish).text = selected.toString()
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fish).setImageResource(R.drawable.ic_close)
        } else {
            requireView().findViewById<Button>(R.id.add_gps_grounds_choose_fish).text =
                getString(R.string.gallery_filter_fish_type)
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fish)
                .setImageResource(R.drawable.ic_arrow_down)
        }
        // The input was copied into `list` first, so passing this.fishes itself still works even
        // after clear().
        this.fishes.clear()
        this.fishes.addAll(list)
    }

    /**
     * Saves the step's state under the same keys that onViewCreated reads, so reopening the step
     * restores it.
     */
    override fun goingBack(data: Bundle) {
        data.putString("name", requireView().findViewById<EditText>(R.id.gps_add_name).text.toString())
        data.putString("email", requireView().findViewById<EditText>(R.id.gps_add_email).text.toString())
        data.putString("url", requireView().findViewById<EditText>(R.id.gps_add_web).text.toString())
        data.putString("address", requireView().findViewById<EditText>(R.id.gps_add_address).text.toString())
        data.putString("phone", requireView().findViewById<EditText>(R.id.gps_add_phone).text.toString())
        val sb = StringBuilder()
        // Each id gets a trailing ";", so ids 3 and 5 give "3;5;", the same form that
        // onViewCreated splits.
        fishing.forEach { f -> sb.append(f.id.toString()).append(";") }
        data.putString("ids_fishing_type", sb.toString())
        val fsb = StringBuilder()
        fishes.forEach { f -> fsb.append(f.id.toString()).append(";") }
        data.putString("ids_fish_type", fsb.toString())
    }


    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast. A null
     * `item` fails silently. The web field must be non-empty, and at least one fishing type and
     * one fish must be chosen.
     */
    override fun validate() : Boolean {
        if (item == null) {
            return false
        }
        if (requireView().findViewById<EditText>(R.id.gps_add_name).text.toString().isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.gps_add_alert_name), Toast.LENGTH_LONG).show()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.gps_add_email).text.toString().isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.gps_add_alert_email), Toast.LENGTH_LONG).show()
            return false
        }
        if (!isValidEmail(requireView().findViewById<EditText>(R.id.gps_add_email).text.toString())) {
            Toast.makeText(requireContext(), getString(R.string.email_not_valid), Toast.LENGTH_LONG).show()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.gps_add_web).text.toString().isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.gps_add_alert_web), Toast.LENGTH_LONG).show()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.gps_add_address).text.toString().isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.gps_add_alert_address), Toast.LENGTH_LONG).show()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.gps_add_phone).text.toString().isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.gps_add_alert_phone), Toast.LENGTH_LONG).show()
            return false
        }
        if (fishing.isEmpty()) {
            Toast.makeText(requireContext(), "Select fishing", Toast.LENGTH_LONG).show()
            return false
        }
        if (fishes.isEmpty()) {
            Toast.makeText(requireContext(), "Select fish", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * Copies the same values that goingBack stores, with the same ";"-terminated id format, into
     * the item's fields.
     */
    override fun createItem(item: GpsItem) {
        item.name = requireView().findViewById<EditText>(R.id.gps_add_name).text.toString()
        item.email = requireView().findViewById<EditText>(R.id.gps_add_email).text.toString()
        item.url = requireView().findViewById<EditText>(R.id.gps_add_web).text.toString()
        item.address = requireView().findViewById<EditText>(R.id.gps_add_address).text.toString()
        item.phone = requireView().findViewById<EditText>(R.id.gps_add_phone).text.toString()
        val sb = StringBuilder()
        fishing.forEach { f -> sb.append(f.id.toString()).append(";") }
        item.fishingsIds = sb.toString()
        val fsb = StringBuilder()
        fishes.forEach { f -> fsb.append(f.id.toString()).append(";") }
        item.fishesIds = fsb.toString()
    }


}
