/*
 * Confirmation dialog whose window is transparent, so only the card drawn by dialog_photo_saved
 * shows. It takes no arguments and reports nothing back to its host. Both the OK button and a tap
 * on the root view just close it.
 */
package cz.pritanex.pritanex.dialog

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
 * Confirms that a new gallery or marketplace post was saved.
 */
class PhotoSavedDialog : DialogFragment() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects the dialog if called before onCreateDialog builds it, hence here
        // in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_photo_saved, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.dialog_ok).setOnClickListener { dismiss() }
        // A tap on the dimmed area around the card closes it as well.
        view.setOnClickListener { dismiss() }
    }

    companion object {

        @JvmStatic
        fun newInstance(): PhotoSavedDialog {
            // No arguments are needed, so a bare instance is returned.
            return PhotoSavedDialog()
        }
    }
}
