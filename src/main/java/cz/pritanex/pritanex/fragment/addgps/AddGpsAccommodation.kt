/*
 * Supplies the accommodation form for the GPS step-2 flow by overriding hooks from
 * AddGpsStep2Fragment. When the view is created, the name, email, web, address and phone fields
 * and the eat switch are filled from the data bundle. goingBack writes the same values back under
 * the same keys. validate checks the fields one at a time and stops at the first failure.
 * createItem copies the values onto a GpsItem.
 */
package cz.pritanex.pritanex.fragment.addgps

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.kyleduo.switchbutton.SwitchButton
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.model.GpsItem
import kotlin.jvm.JvmStatic

class AddGpsAccommodation : AddGpsStep2Fragment() {

    /**
     * Only delegates to the superclass.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing keys leave a field empty; eat is stored as an int, and only 1 turns the switch
        // on.
        requireView().findViewById<EditText>(R.id.gps_add_name).setText(data?.getString("name", "") ?: "")
        requireView().findViewById<EditText>(R.id.gps_add_email).setText(data?.getString("email", "") ?: "")
        requireView().findViewById<EditText>(R.id.gps_add_web).setText(data?.getString("url", "") ?: "")
        requireView().findViewById<EditText>(R.id.gps_add_address).setText(data?.getString("address", "") ?: "")
        requireView().findViewById<EditText>(R.id.gps_add_phone).setText(data?.getString("phone", "") ?: "")
        requireView().findViewById<SwitchButton>(R.id.gps_add_eat).isChecked = (data?.getInt("eat", 0) ?: 0) == 1
    }

    /**
     * Keys must match those read in onViewCreated so values round-trip when the user returns to
     * this step.
     */
    override fun goingBack(data: Bundle) {
        data.putString("name", requireView().findViewById<EditText>(R.id.gps_add_name).text.toString())
        data.putString("email", requireView().findViewById<EditText>(R.id.gps_add_email).text.toString())
        data.putString("url", requireView().findViewById<EditText>(R.id.gps_add_web).text.toString())
        data.putString("address", requireView().findViewById<EditText>(R.id.gps_add_address).text.toString())
        data.putString("phone", requireView().findViewById<EditText>(R.id.gps_add_phone).text.toString())
        data.putInt("eat", if (requireView().findViewById<SwitchButton>(R.id.gps_add_eat).isChecked) 1 else 0)
    }

    /**
     * Checks run in order: name, empty email, email format, web, address, phone. Each failure
     * shows its own toast. An empty email gets gps_add_alert_email, not email_not_valid, because
     * emptiness is checked first. With a null item it returns false with no message.
     */
    override fun validate(): Boolean {
        item?.let {
            if (requireView().findViewById<EditText>(R.id.gps_add_name).text.toString().isEmpty()) {
                Toast.makeText(context, getString(R.string.gps_add_alert_name), Toast.LENGTH_LONG).show()
                return false
            }

            if (requireView().findViewById<EditText>(R.id.gps_add_email).text.toString().isEmpty()) {
                Toast.makeText(context, getString(R.string.gps_add_alert_email), Toast.LENGTH_LONG).show()
                return false
            }

            if (!isValidEmail(requireView().findViewById<EditText>(R.id.gps_add_email).text.toString())) {
                Toast.makeText(context, getString(R.string.email_not_valid), Toast.LENGTH_LONG).show()
                return false
            }

            if (requireView().findViewById<EditText>(R.id.gps_add_web).text.toString().isEmpty()) {
                Toast.makeText(context, getString(R.string.gps_add_alert_web), Toast.LENGTH_LONG).show()
                return false
            }

            if (requireView().findViewById<EditText>(R.id.gps_add_address).text.toString().isEmpty()) {
                Toast.makeText(context, getString(R.string.gps_add_alert_address), Toast.LENGTH_LONG).show()
                return false
            }

            if (requireView().findViewById<EditText>(R.id.gps_add_phone).text.toString().isEmpty()) {
                Toast.makeText(context, getString(R.string.gps_add_alert_phone), Toast.LENGTH_LONG).show()
                return false
            }

            return true
        }

        return false
    }

    /**
     * Copies the current field text onto the item; eat becomes 1 when the switch is on, else 0.
     */
    override fun createItem(item: GpsItem) {
        item.name = requireView().findViewById<EditText>(R.id.gps_add_name).text.toString()
        item.email = requireView().findViewById<EditText>(R.id.gps_add_email).text.toString()
        item.url = requireView().findViewById<EditText>(R.id.gps_add_web).text.toString()
        item.address = requireView().findViewById<EditText>(R.id.gps_add_address).text.toString()
        item.phone = requireView().findViewById<EditText>(R.id.gps_add_phone).text.toString()
        item.eat = if (requireView().findViewById<SwitchButton>(R.id.gps_add_eat).isChecked) 1 else 0
    }

    /**
     * Layout used for this form's content.
     */
    override fun getContentLayout(): Int = R.layout.fragment_add_gps_accommodation

    companion object {

        @JvmStatic
        fun newInstance(): AddGpsAccommodation {
            return AddGpsAccommodation()
        }
    }
}
