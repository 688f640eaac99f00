/*
 * Full-screen dialog for choosing which GPS sections are active. The current sections arrive as an
 * int array of numId values: newInstance builds it and onCreate turns each value back into a
 * section with GpsSection.getById. onViewCreated checks the matching toggle for each section and
 * groups all nine toggles. Each change in the group replaces current with the sections behind the
 * checked toggles. Search passes current to the parent fragment's GpsStartCallback and dismisses.
 * The callback is set only when the parent fragment implements that interface; otherwise the
 * choice is not delivered.
 */
package cz.pritanex.pritanex.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.listener.GpsStartCallback
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.view.GpsSectionRadioButtonRectangle

/**
 * Argument key for the int array of section numId values.
 */
const val ARG_CURRENT_SECTION = "current_section"

/**
 * Use the [GpsCategoryChooseDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GpsCategoryChooseDialogFragment : DialogFragment() {
    /**
     * Starts as the sections from the arguments, built from GpsSection.getById results. Every
     * change in the toggle group replaces it with the newly checked set.
     */
    private var current: List<GpsSection?>? = null
    private var callback: GpsStartCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here in onCreate, before the dialog is created, so that it applies to
        // the dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar)
        // Missing arguments give an empty array, so no toggle starts checked.
        val c = arguments?.getIntArray(ARG_CURRENT_SECTION) ?: IntArray(0)
        val sections = ArrayList<GpsSection?>()
        for (i in c) {
            sections.add(GpsSection.getById(i))
        }
        current = sections
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)

        d.window?.addFlags(0)
        // A transparent window background lets the layout's own background show.
        d.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return d
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gps_category_choose_dialog, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val gpsFishingshops = requireView().findViewById<GpsSectionRadioButtonRectangle>(R.id.gps_start_radio_fish_shops)
        val gpsOtherShops = requireView().findViewById<GpsSectionRadioButtonRectangle>(R.id.gps_start_radio_other)
        val gpsGrounds = requireView().findViewById<GpsSectionRadioButtonRectangle>(R.id.gps_start_radio_grounds)
        val gpsCompetitions = requireView().findViewById<GpsSectionRadioButtonRectangle>(R.id.gps_start_radio_competitions)
        val gpsGuide = requireView().findViewById<GpsSectionRadioButtonRectangle>(R.id.gps_start_radio_guide)
        val gpsUsers = requireView().findViewById<GpsSectionRadioButtonRectangle>(R.id.gps_start_radio_users)
        val gpsSpot = requireView().findViewById<GpsSectionRadioButtonRectangle>(R.id.gps_start_radio_spots)
        val gpsAccomodation = requireView().findViewById<GpsSectionRadioButtonRectangle>(R.id.gps_start_radio_accommodation)
        val gpsStateDistrict = requireView().findViewById<GpsSectionRadioButtonRectangle>(R.id.gps_start_radio_state_district)
        val options = ArrayList<GpsSectionRadioButtonRectangle>()
        options.add(gpsFishingshops)
        options.add(gpsOtherShops)
        options.add(gpsGrounds)
        options.add(gpsCompetitions)
        options.add(gpsGuide)
        options.add(gpsUsers)
        options.add(gpsSpot)
        options.add(gpsAccomodation)
        options.add(gpsStateDistrict)

        val selected = ArrayList<GpsSectionRadioButtonRectangle>()
        // Each known section checks its toggle and adds it to the preselected list. Values that
        // match no case, including null, are ignored.
        for (s in current.orEmpty()) {
            when (s) {
                GpsSection.USERS -> {
                    gpsUsers.isChecked = true
                    selected.add(gpsUsers)
                }
                GpsSection.FISHING_SHOP -> {
                    gpsFishingshops.isChecked = true
                    selected.add(gpsFishingshops)
                }
                GpsSection.ACCOMMODATION -> {
                    gpsAccomodation.isChecked = true
                    selected.add(gpsAccomodation)
                }
                GpsSection.STATE_DISTRICT -> {
                    gpsStateDistrict.isChecked = true
                    selected.add(gpsStateDistrict)
                }
                GpsSection.SECRET_SPOT -> {
                    gpsSpot.isChecked = true
                    selected.add(gpsSpot)
                }
                GpsSection.OTHER_SHOP -> {
                    gpsOtherShops.isChecked = true
                    selected.add(gpsOtherShops)
                }
                GpsSection.COMPETITIONS -> {
                    gpsCompetitions.isChecked = true
                    selected.add(gpsCompetitions)
                }
                GpsSection.GROUNDS -> {
                    gpsGrounds.isChecked = true
                    selected.add(gpsGrounds)
                }
                GpsSection.GUIDE -> {
                    gpsGuide.isChecked = true
                    selected.add(gpsGuide)
                }
                else -> {
                }
            }
        }

        // The group receives all nine toggles and the ones already checked.
        val b = GpsSectionRadioButtonRectangle.GpsRadioButtonsGroup(options, selected)
        b.setCheckedChangeListener(object : GpsSectionRadioButtonRectangle.GpsRadioButtonsGroup.GpsRadioButtonsGroupListener {
            // Maps each checked toggle's view id back to its section. For example, checked users
            // and guide toggles give [GUIDE, USERS] in the group's order. current changes only
            // when the group reports a change, so searching without touching anything returns the
            // sections from the arguments.
            override fun onCheckedChange(newChecked: MutableList<GpsSectionRadioButtonRectangle>?) {
                val cat = ArrayList<GpsSection>()
                newChecked!!.forEach {
                    when (it.id) {
                        R.id.gps_start_radio_competitions -> {
                            cat.add(GpsSection.COMPETITIONS)
                        }
                        R.id.gps_start_radio_fish_shops -> {
                            cat.add(GpsSection.FISHING_SHOP)
                        }
                        R.id.gps_start_radio_grounds -> {
                            cat.add(GpsSection.GROUNDS)
                        }
                        R.id.gps_start_radio_guide -> {
                            cat.add(GpsSection.GUIDE)
                        }
                        R.id.gps_start_radio_other -> {
                            cat.add(GpsSection.OTHER_SHOP)
                        }
                        R.id.gps_start_radio_spots -> {
                            cat.add(GpsSection.SECRET_SPOT)
                        }
                        R.id.gps_start_radio_accommodation -> {
                            cat.add(GpsSection.ACCOMMODATION)
                        }
                        R.id.gps_start_radio_state_district -> {
                            cat.add(GpsSection.STATE_DISTRICT)
                        }
                        R.id.gps_start_radio_users -> {
                            cat.add(GpsSection.USERS)
                        }
                    }
                }
                current = cat
            }

        })

        requireView().findViewById<Button>(R.id.gps_start_choose_all).setOnClickListener {
            b.chooseAll()
        }

        // Delivers the selection only if a parent callback was found in onAttach, then closes the
        // dialog.
        requireView().findViewById<Button>(R.id.gps_start_search).setOnClickListener {
            callback?.changeSection(current)
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a parent fragment that implements the interface is used. A hosting activity is
        // never used as the callback.
        if (parentFragment is GpsStartCallback) {
            callback = parentFragment as GpsStartCallback
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param current Parameter 1.
         * @return A new instance of fragment GpsCategoryChooseDialogFragment.
         */
        fun newInstance(current: List<GpsSection>?): GpsCategoryChooseDialogFragment {
            // A null list stores no array, so nothing starts checked. Otherwise each section is
            // stored by its numId, so [USERS, GUIDE] becomes [USERS.numId, GUIDE.numId].
            val fragment = GpsCategoryChooseDialogFragment()
            val args = Bundle()
            if (current != null) {
                val c = IntArray(current.size)
                for (i in c.indices) {
                    c[i] = current[i].numId
                }
                args.putIntArray(ARG_CURRENT_SECTION, c)
            }

            fragment.arguments = args
            return fragment
        }
    }
}
