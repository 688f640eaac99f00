/*
 * Inflates the main screen's help layout into a full-screen, see-through dialog and tells an
 * optional listener when it closes. A caller builds it with newInstance, attaches the listener
 * through setListener, and shows it. The dismiss button and any other dismissal both reach
 * onDismiss, which lets the base class finish first.
 */
package cz.pritanex.pritanex.dialog.help

import android.app.Dialog
import android.content.DialogInterface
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
 * Full-screen help overlay of the main screen (bottom menu, side menu, notifications and chat) on
 * a transparent background, closed by its dismiss button. The listener hears every dismissal.
 */
class MainHelpDialog : DialogFragment() {

    private var listener: HelpDismissListener? = null

    fun setListener(listener: HelpDismissListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Holo theme without an action bar makes the dialog window fill the screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_main_help, container, false)

        view.findViewById<Button>(R.id.dismiss).setOnClickListener {
            dismiss()
        }

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Null when no listener was set, or after the fragment manager recreated the dialog, and
        // then the callback is skipped.
        listener?.onDismiss()
    }

    interface HelpDismissListener {
        fun onDismiss()
    }

    companion object {

        @JvmStatic
        fun newInstance() = MainHelpDialog()

    }

}
