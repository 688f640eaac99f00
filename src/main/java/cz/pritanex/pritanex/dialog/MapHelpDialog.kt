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
import androidx.fragment.app.FragmentManager

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.util.Helpers

/**
 * Full-screen help overlay of the GPS map page on a transparent background, closed by its dismiss
 * button. Shown once.
 */
class MapHelpDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_help_map, container, false)

        view.findViewById<Button>(R.id.dismiss).setOnClickListener {
            dismiss()
        }

        return view
    }

    companion object {

        /** "app" preference that records the help as shown. */
        const val HELPER_MAP = "help_dialog_map"

        @JvmStatic
        fun newInstance() = MapHelpDialog()

        /**
         * Shows the help unless it was already shown (the "app" preference HELPER_MAP) or it is
         * showing now in this fragment manager, then marks it done. A manager whose state is
         * already saved is left alone.
         */
        @JvmStatic
        fun show(fragmentManager: FragmentManager, context: Context) {
            if (context.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean(HELPER_MAP, false)) {
                return
            }
            val tag = MapHelpDialog::class.java.simpleName
            if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(tag) != null) {
                return
            }
            try {
                newInstance().show(fragmentManager, tag)
                Helpers.markDone(HELPER_MAP, context)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

}
