/*
 * Confirmation dialog drawn by the dialog_reset_filter layout on a transparent window. onAttach
 * picks the listener once, when the fragment is attached; onViewCreated wires the reset button to
 * dismiss and then call it. Cancel and a tap on the root view only dismiss.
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
import android.widget.Button
import androidx.fragment.app.DialogFragment
import cz.pritanex.pritanex.R

/**
 * Asks before a filter is reset; confirming reaches the host through ResetFilterListener.onReset,
 * cancelling only closes the dialog.
 */
class ResetFilterDialog : DialogFragment() {

    /**
     * Stays null when neither the parent fragment nor the activity implements the interface; reset
     * then only closes the dialog.
     */
    private var listener: ResetFilterListener? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
        return inflater.inflate(R.layout.dialog_reset_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.dialog_reset).setOnClickListener {
            // The dialog is dismissed first and the host told afterwards.
            dismiss()
            listener?.onReset()
        }
        requireView().findViewById<Button>(R.id.dialog_cancel).setOnClickListener { dismiss() }
        // A tap on the root view counts as cancel, never as reset.
        view.setOnClickListener { dismiss() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment host takes precedence over the activity.
        val parent = parentFragment
        if (parent != null && parent is ResetFilterListener) {
            listener = parent
        } else if (context is ResetFilterListener) {
            listener = context
        }
    }

    /**
     * Implemented by whichever parent fragment or activity shows this dialog.
     */
    interface ResetFilterListener {
        fun onReset()
    }

    companion object {

        @JvmStatic
        fun newInstance(): ResetFilterDialog {
            return ResetFilterDialog()
        }
    }
}
