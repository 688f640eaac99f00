/*
 * Shows the GPS help layout as a dialog over the current screen. onCreate picks a window-filling
 * theme before the dialog exists, onCreateDialog makes its window transparent, and onCreateView
 * inflates the layout and hooks up its dismiss button.
 */
package cz.pritanex.pritanex.dialog.help

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import cz.pritanex.pritanex.R

/**
 * Full-screen help overlay of the GPS map page on a transparent background, closed by its dismiss button.
 */
class GpsHelpDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here because setStyle only takes effect before onCreateDialog runs.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false; the DialogFragment places the returned view in the dialog.
        val view = inflater.inflate(R.layout.dialog_gps_help, container, false)

        view.findViewById<Button>(R.id.dismiss).setOnClickListener {
            dismiss()
        }

        return view
    }

    companion object {

        @JvmStatic
        fun newInstance() = GpsHelpDialog()

    }

}
