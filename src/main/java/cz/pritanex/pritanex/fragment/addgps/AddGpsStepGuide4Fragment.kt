/*
 * Runs one step of a wizard that adds or edits a GpsItem, where the user sets five yes/no switches
 * and picks fish species. The step's state arrives as a Bundle under "data" in the arguments.
 * onViewCreated shows that state on the switches and the fish button. When the user goes back,
 * goingBack writes the state into the Bundle, and onBackPressed passes it to the target fragment.
 * Going forward calls validate, then createItem copies the switches and fish ids into the item
 * before AddGpsStep3Fragment opens with this fragment as its target. Bundles returned from that
 * step are merged into the same data.
 */
package cz.pritanex.pritanex.fragment.addgps

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.kyleduo.switchbutton.SwitchButton
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.fragment.BaseFragment
import cz.pritanex.pritanex.fragment.FishPickerFragment
import cz.pritanex.pritanex.listener.FishSelectListener
import cz.pritanex.pritanex.model.Fish
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection

class AddGpsStepGuide4Fragment : BaseFragment(), FishSelectListener {
    /**
     * Set only by newInstance, or by onCreate when it is still null, so a GpsItem exists once
     * onCreate has run.
     */
    var item: GpsItem? = null
        private set
    /**
     * Values shared between wizard steps; it can stay null until onBackPressed, nextStep or
     * onActivityResult creates an empty Bundle.
     */
    protected var data: Bundle? = null
    /**
     * The current fish selection; onMultipleSelectFishes replaces it as a whole, and validate,
     * goingBack, createItem and the picker read it.
     */
    private val fishes: MutableList<Fish> = ArrayList()
    /**
     * Request code handed to the next step and checked in onActivityResult to recognise the Bundle
     * that step sends back.
     */
    private val REQUEST_TARGET = 66
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            data = requireArguments().getBundle("data")
        }
        if (item == null) item = GpsItem()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_gps_guide4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pan mode keeps the layout from resizing while this step is shown; nextStep and
        // onDestroyView switch back to resize.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val titleTextView = requireView().findViewById<TextView>(R.id.type_desc)
        val section = GpsSection.getByStringId(data?.getString("id_category"))
        // A missing or unknown category id leaves the title as an empty string.
        titleTextView.text = section?.getTitleString()?.let { getString(it) }.orEmpty()
        requireView().findViewById<Button>(R.id.add_gps_next).setOnClickListener { nextStep() }
        requireView().findViewById<SwitchButton>(R.id.gps_switch_accommodation).isChecked =
            data?.getBoolean("accommodation", false) ?: false
        requireView().findViewById<SwitchButton>(R.id.gps_switch_equipment).isChecked =
            data?.getBoolean("equipment", false) ?: false
        requireView().findViewById<SwitchButton>(R.id.gps_switch_on_boat).isChecked =
            data?.getBoolean("boat", false) ?: false
        requireView().findViewById<SwitchButton>(R.id.gps_switch_motor_boat).isChecked =
            data?.getBoolean("motor_boat", false) ?: false
        requireView().findViewById<SwitchButton>(R.id.gps_switch_license).isChecked =
            data?.getBoolean("licence", false) ?: false
        requireView().findViewById<Button>(R.id.search_fish).setOnClickListener { chooseFish() }
        // Stored ids look like ";3;7;", so split gives "", "3", "7", "" and the empty parts match
        // no fish. A missing Bundle leaves ids null, and then no fish is preselected.
        val ids = data?.getString("ids_fish_type", "")?.split(";")?.toTypedArray()
        val allFishes = callback.fishes
        val defaultFishes: MutableList<Fish> = mutableListOf()
        // Matches each known fish by its id as text, so the preselection follows the order of
        // callback.fishes, not the order of the stored ids.
        for (fishingType in allFishes) {
            if (ids?.contains(fishingType.id.toString()) == true) {
                defaultFishes.add(fishingType)
            }
        }
        onMultipleSelectFishes(defaultFishes)
        requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fish)
            .setOnClickListener {
                // One button does two jobs: with nothing selected it opens the picker, otherwise
                // it clears the selection. onMultipleSelectFishes sets its icon to match.
                if (fishes.isEmpty()) {
                    chooseFish()
                } else {
                    onMultipleSelectFishes(arrayListOf())
                }
            }
    }

    /**
     * Uses the same keys that onViewCreated reads, so reopening this step restores the switches
     * and the fish.
     */
    fun goingBack(data: Bundle) {
        data.putBoolean(
            "accommodation",
            requireView().findViewById<SwitchButton>(R.id.gps_switch_accommodation).isChecked
        )
        data.putBoolean(
            "equipment",
            requireView().findViewById<SwitchButton>(R.id.gps_switch_equipment).isChecked
        )
        data.putBoolean(
            "boat",
            requireView().findViewById<SwitchButton>(R.id.gps_switch_on_boat).isChecked
        )
        data.putBoolean(
            "motor_boat",
            requireView().findViewById<SwitchButton>(R.id.gps_switch_motor_boat).isChecked
        )
        data.putBoolean(
            "licence",
            requireView().findViewById<SwitchButton>(R.id.gps_switch_license).isChecked
        )
        // Starts with a separator, so fish 3 and 7 give ";3;7;".
        val fishesIds = StringBuilder(";")
        for (fish in fishes) {
            fishesIds.append(fish.id.toString())
            fishesIds.append(";")
        }
        data.putString("ids_fish_type", fishesIds.toString())
    }

    /**
     * Fails when there is no item, or when no fish is chosen; in that case a toast asks the user
     * to select fish.
     */
    fun validate(): Boolean {
        if (item == null) {
            return false
        }
        if (fishes.isEmpty()) {
            Toast.makeText(context, "Select fish", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    fun createItem(item: GpsItem) {
        item.setAccommodation(requireView().findViewById<SwitchButton>(R.id.gps_switch_accommodation).isChecked())
        item.setFishingEquipment(requireView().findViewById<SwitchButton>(R.id.gps_switch_equipment).isChecked())
        item.setBoat(requireView().findViewById<SwitchButton>(R.id.gps_switch_on_boat).isChecked())
        item.setMotorBoat(requireView().findViewById<SwitchButton>(R.id.gps_switch_motor_boat).isChecked())
        item.setLicense(requireView().findViewById<SwitchButton>(R.id.gps_switch_license).isChecked())
        // Has no leading separator, so fish 3 and 7 give "3;7;", unlike the string goingBack
        // stores.
        val sb = StringBuilder()
        for (fish in fishes) {
            sb.append(fish.id.toString())
            sb.append(";")
        }
        item.setFishesIds(sb.toString())
    }

    override fun onBackPressed(): Boolean {
        // Saves the state and sends it to the target fragment as a RESULT_OK result only while the
        // view exists and is visible; the method returns true in every case.
        if (isVisible && view != null) {
            if (data == null) data = Bundle()
            data?.let { goingBack(it) }
            val returnIntent = Intent(context, AddGpsStepGuide4Fragment::class.java)
            returnIntent.putExtra("data", data)
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, returnIntent)
        }
        return true
    }

    private fun nextStep() {
        // The local copy lets the null check keep holding for the calls below.
        val item = item
        if (validate() && item != null) {
            createItem(item)
            // Makes sure the Bundle exists, because nextFragment dereferences it with !!.
            if (data == null) data = Bundle()
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            nextFragment(item)
        }
    }

    private fun nextFragment(item: GpsItem) {
        callback.replaceFragment(
            AddGpsStep3Fragment.newInstance(
                item,
                data!!,
                this,
                REQUEST_TARGET
            ), true
        )
    }

    private fun chooseFish() {
        val ft = childFragmentManager.beginTransaction()
        // The picker starts from the current selection and is shown through the child fragment
        // manager, with a back-stack entry named after its class.
        val dialogFragment = FishPickerFragment.newInstance(fishes)
        ft.addToBackStack(dialogFragment.javaClass.simpleName)
        dialogFragment.show(ft, dialogFragment.javaClass.simpleName)
    }

    override fun onMultipleSelectFishes(fishes: List<Fish>) {
        // Copies the argument before this.fishes is cleared, so the selection survives even when
        // the argument is this fragment's own list.
        val fishesFiltered: MutableList<Fish> = ArrayList()
        val fishesText = StringBuilder()
        for (f in fishes) {
            fishesFiltered.add(f)
            fishesText.append(f.name)
            fishesText.append(", ")
        }
        if (fishesText.isNotEmpty()) {
            // Removes the last separator, so "Pike, Carp, " becomes "Pike, Carp" on the button.
            fishesText.delete(fishesText.length - 2, fishesText.length)
            requireView().findViewById<Button>(R.id.search_fish).text = fishesText.toString()
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fish)
                .setImageResource(R.drawable.ic_close)
        } else {
            requireView().findViewById<Button>(R.id.search_fish)
                .setText(getString(R.string.gallery_filter_fish_type))
            requireView().findViewById<ImageButton>(R.id.gallery_filter_clear_fish)
                .setImageResource(R.drawable.ic_arrow_down)
        }
        // The list is replaced, not merged, so the call with an empty list in the clear button
        // removes every fish.
        this.fishes.clear()
        this.fishes.addAll(fishesFiltered)
    }

    /**
     * Picks of a single fish are ignored; only onMultipleSelectFishes changes the selection.
     */
    override fun onSelectFish(fish: Fish?) {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the pan mode set in onViewCreated, for whatever screen is shown next.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    protected fun isValidEmail(email: String): Boolean {
        // True only for a non-empty string that matches Android's built-in email pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_TARGET) {
            if (data == null) data = Bundle()
            // Values sent back by the next step overwrite matching keys in data, so they are kept
            // if that step opens again.
            data?.putAll(intent?.getBundleExtra("data"))
        }
    }

    override fun getAnalyticsScreenName(): String =
        if (item?.id != null && item?.id!! > 0) "gps_edit" else "gps_add"

    companion object {
        @JvmStatic
        fun newInstance(
            item: GpsItem, data: Bundle,
            target: Fragment,
            requestCode: Int
        ): AddGpsStepGuide4Fragment {
            val fragment = AddGpsStepGuide4Fragment()
            fragment.setTargetFragment(target, requestCode)
            fragment.item = item
            // Writes into the caller's own Bundle, then wraps it under "data", where onCreate
            // reads it.
            data.putString("ids_fishing_type", item.fishingsIds)
            val bundle = Bundle()
            bundle.putBundle("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }
}
