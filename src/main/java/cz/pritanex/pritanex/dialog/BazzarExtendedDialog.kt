/*
 * Shows the confirmation with a transparent window background and closes it itself. onResume posts
 * autoDismiss to a main-looper handler after AUTO_DISMISS_MS, and onPause removes it, so the
 * countdown runs only while the dialog is resumed. The button and root view dismiss it directly.
 */
package cz.pritanex.pritanex.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import cz.pritanex.pritanex.R
import kotlin.jvm.JvmStatic

/**
 * Confirms that the server extended a bazaar ad's active time. It closes on its button, on a tap
 * anywhere, or by itself after a few seconds.
 */
class BazzarExtendedDialog : DialogFragment() {

    /**
     * Bound to the main looper, so autoDismiss runs on the UI thread, where the dialog can be
     * dismissed.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val autoDismiss = Runnable {
        // The state may be saved by then; dismissAllowingStateLoss closes it anyway.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // With the window background cleared, only the inflated layout is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_bazzar_extended, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.bazzar_extended_ok).setOnClickListener { dismiss() }
        // A tap on the root view closes the dialog, just as the button does.
        view.setOnClickListener { dismiss() }
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts a fresh 3000 ms countdown. Time that passed before a pause is not
        // counted.
        handler.postDelayed(autoDismiss, AUTO_DISMISS_MS)
    }

    override fun onPause() {
        super.onPause()
        // Removing the callback means no close fires while the dialog is paused.
        handler.removeCallbacks(autoDismiss)
    }

    companion object {

        private const val AUTO_DISMISS_MS = 3000L

        @JvmStatic
        fun newInstance(): BazzarExtendedDialog {
            return BazzarExtendedDialog()
        }
    }
}
