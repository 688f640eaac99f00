package cz.pritanex.pritanex.fragment.addgps

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.fragment.BaseFragment
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection

/**
 * Second step of adding or editing a GPS place: the contact details of the place. Each section
 * has its own form (a subclass, picked by newInstance), which this base puts between the step
 * header and the next button. The form's values live in the shared `data` bundle (written by
 * goingBack, read back by the subclass in onViewCreated), and they go into `item` (createItem)
 * before the next step is opened with both.
 */
abstract class AddGpsStep2Fragment : BaseFragment() {

    protected var data: Bundle? = null

    /**
     * A blank item of the chosen section. The form fills it in createItem; the next step copies
     * its fields into data.
     */
    protected var item: GpsItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        data = arguments?.getBundle("data") ?: Bundle()
        item = GpsItem().apply {
            GpsSection.getByStringId(data?.getString("id_category"))?.let { section = it }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_add_gps_step2, container, false)
        val content = view.findViewById<FrameLayout>(R.id.add_gps_step2_content)
        content.addView(inflater.inflate(getContentLayout(), content, false))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.type_desc).text =
            GpsSection.getByStringId(data?.getString("id_category"))?.let { getString(it.titleString) } ?: ""
        view.findViewById<TextView>(R.id.page).text = page()
        view.findViewById<TextView>(R.id.title).text = getString(R.string.add_gps_step_2)

        view.findViewById<Button>(R.id.add_gps_next).setOnClickListener {
            nextStep()
        }
    }

    /**
     * Layout of the section's form, put into the content frame of this step.
     */
    protected abstract fun getContentLayout(): Int

    /**
     * Writes the form's values into data under the keys the form reads back.
     */
    protected abstract fun goingBack(data: Bundle)

    /**
     * Checks the form, showing a message for the first problem found.
     */
    protected abstract fun validate(): Boolean

    /**
     * Copies the form's values into item.
     */
    protected abstract fun createItem(item: GpsItem)

    /**
     * Which step comes next: 1 the descriptions (AddGpsStep3Fragment), 2 the guide's offer
     * (AddGpsStepGuide4Fragment).
     */
    protected open fun nextFr(): Int = 1

    /**
     * Step counter shown in the header; guides have six steps, the other sections four.
     */
    protected open fun page(): String = "2/4"

    protected fun isValidEmail(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun nextStep() {
        val item = item ?: return
        if (!validate()) {
            return
        }
        createItem(item)
        val data = data ?: Bundle().also { this.data = it }
        // The form's own keys (price, place, eat, fish and fishing ids) go into data too, so every
        // value reaches the upload in the last step.
        goingBack(data)
        val next = if (nextFr() == 2) {
            AddGpsStepGuide4Fragment.newInstance(item, data, this, REQUEST_TARGET)
        } else {
            AddGpsStep3Fragment.newInstance(item, data, this, REQUEST_TARGET)
        }
        callback.replaceFragment(next, true)
    }

    /**
     * Saves the form into data and hands data to the previous step as RESULT_OK. It always
     * returns true.
     */
    override fun onBackPressed(): Boolean {
        if (isVisible && view != null) {
            val data = data ?: Bundle().also { this.data = it }
            goingBack(data)
            // Only carries the bundle under "data"; the class is not started as a component.
            val intent = Intent(context, AddGpsStep2Fragment::class.java)
            intent.putExtra("data", data)
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        }
        return true
    }

    /**
     * The next step hands its bundle back here when the user returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_TARGET) {
            val returned = intent?.getBundleExtra("data") ?: return
            if (data == null) data = Bundle()
            data?.putAll(returned)
        }
    }

    /**
     * An "id" in data means an existing place is being edited.
     */
    override fun getAnalyticsScreenName(): String {
        return if (data?.containsKey("id") == true) "gps_edit" else "gps_add"
    }

    companion object {

        /**
         * Request code under which the next step reports back to this fragment.
         */
        private const val REQUEST_TARGET = 66

        /**
         * Picks the form by the item's section: grounds, guide, or the contact form of
         * accommodation (also used by shops). The item's section, id, country and media slots are
         * written into the caller's own data bundle, so the caller sees them too, and the bundle
         * goes on through the steps to the upload.
         */
        @JvmStatic
        fun newInstance(
            item: GpsItem, data: Bundle,
            target: Fragment,
            requestCode: Int,
        ): AddGpsStep2Fragment {
            val fragment = when (item.section) {
                GpsSection.GROUNDS -> AddGpsGrounds.newInstance()
                GpsSection.GUIDE -> AddGpsGuide2.newInstance()
                else -> AddGpsAccommodation.newInstance()
            }
            fragment.setTargetFragment(target, requestCode)

            item.id?.let { id ->
                if (id > 0) data.putLong("id", id)
            }
            item.section?.let { data.putString("id_category", it.id) }
            item.country?.let { country ->
                data.putString("gallery_filter_item_ids_country", ";" + country.id + ";")
                data.putString("country_iso", country.iso)
                data.putString("country_name", country.name)
                data.putLong("country_id", country.id)
            }
            // Media slots are numbered from 1: type 1 is an image, 2 a video, 0 an empty slot.
            item.types?.forEachIndexed { index, type ->
                val i = index + 1
                data.putInt("type_$i", type)
                when (type) {
                    1 -> data.putString("image_$i", item.images[index])
                    2 -> {
                        data.putString("video_url_$i", item.videoUrls[index])
                        data.putString("video_id_$i", item.videoIds[index])
                    }
                }
            }

            val args = Bundle()
            args.putBundle("data", data)
            fragment.arguments = args
            return fragment
        }
    }
}
