/*
 * Shows the guide step of the GPS-adding flow, with fields for name, price, email, web and place.
 * onViewCreated fills the fields from the shared `data` bundle, goingBack writes them back under
 * the same keys, and validate gates createItem. The place field is stored as the item's address.
 */
package cz.pritanex.pritanex.fragment.addgps

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.model.GpsItem

class AddGpsGuide2 : AddGpsStep2Fragment() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    companion object {
        @JvmStatic
        fun newInstance(): AddGpsGuide2 {
            return AddGpsGuide2()
        }
    }

    /**
     * Missing keys or a missing bundle leave the fields empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EditText>(R.id.gps_add_name).setText(data?.getString("name", "") ?: "")
        view.findViewById<EditText>(R.id.gps_add_price).setText(data?.getString("price", "") ?: "")
        view.findViewById<EditText>(R.id.gps_add_email).setText(data?.getString("email", "") ?: "")
        view.findViewById<EditText>(R.id.gps_add_web).setText(data?.getString("url", "") ?: "")
        view.findViewById<EditText>(R.id.gps_add_place).setText(data?.getString("place", "") ?: "")
    }

    override fun nextFr() = 2

    override fun page() = "2/6"


    override fun getContentLayout(): Int = R.layout.fragment_add_gps_guide2

    /**
     * Uses the same keys as onViewCreated, so the fields come back when the step is shown again.
     */
    override fun goingBack(data: Bundle) {
        data.putString("name", requireView().findViewById<EditText>(R.id.gps_add_name).text.toString())
        data.putString("price", requireView().findViewById<EditText>(R.id.gps_add_price).text.toString())
        data.putString("email", requireView().findViewById<EditText>(R.id.gps_add_email).text.toString())
        data.putString("url", requireView().findViewById<EditText>(R.id.gps_add_web).text.toString())
        data.putString("place", requireView().findViewById<EditText>(R.id.gps_add_place).text.toString())
    }

    /**
     * Checks name, email presence, email format, price and then place, in that order, and stops at
     * the first failure with a toast. A null `item` fails without a message. The web field is not
     * required here.
     */
    override fun validate() : Boolean {
        if (item == null) {
            return false
        }
        if (requireView().findViewById<EditText>(R.id.gps_add_name).text.toString().isEmpty()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.gps_add_alert_name),
                Toast.LENGTH_LONG
            )
                .show()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.gps_add_email).text.toString().isEmpty()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.gps_add_alert_email),
                Toast.LENGTH_LONG
            )
                .show()
            return false
        }
        if (!isValidEmail(requireView().findViewById<EditText>(R.id.gps_add_email).text.toString())) {
            Toast.makeText(
                requireContext(),
                getString(R.string.email_not_valid),
                Toast.LENGTH_LONG
            )
                .show()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.gps_add_price).text.toString().isEmpty()) {
            Toast.makeText(
                requireContext(),
                "Add price",
                Toast.LENGTH_LONG
            )
                .show()
            return false
        }
        if (requireView().findViewById<EditText>(R.id.gps_add_place).text.toString().isEmpty()) {
            Toast.makeText(
                requireContext(),
                "Add place",
                Toast.LENGTH_LONG
            )
                .show()
            return false
        }

        return true
    }

    /**
     * Runs with the same field values that validate accepted.
     */
    override fun createItem(item: GpsItem) {
        item.name = requireView().findViewById<EditText>(R.id.gps_add_name).text.toString()
        item.email = requireView().findViewById<EditText>(R.id.gps_add_email).text.toString()
        item.url = requireView().findViewById<EditText>(R.id.gps_add_web).text.toString()
        // The place field goes into `address`; no separate place property is set.
        item.address = requireView().findViewById<EditText>(R.id.gps_add_place).text.toString()
        item.price = requireView().findViewById<EditText>(R.id.gps_add_price).text.toString()
    }


}
