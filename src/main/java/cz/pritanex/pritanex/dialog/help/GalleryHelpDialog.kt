package cz.pritanex.pritanex.dialog.help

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
 * Full-screen help overlay for the gallery list on a transparent background, closed by its dismiss
 * button. Shown once: the first show marks it done.
 */
class GalleryHelpDialog : DialogFragment() {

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
        val view = inflater.inflate(R.layout.dialog_help_gallery_list, container, false)

        view.findViewById<Button>(R.id.dismiss).setOnClickListener {
            dismiss()
        }

        return view
    }

    companion object {

        @JvmStatic
        fun newInstance() = GalleryHelpDialog()

        /**
         * Shows the help unless it was already shown (the "app" preference Helpers.HELPER_GALLERY) or is
         * showing now in this fragment manager, then marks it done. A manager whose state is
         * already saved is left alone.
         */
        @JvmStatic
        fun show(fragmentManager: FragmentManager, context: Context) {
            if (context.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean(Helpers.HELPER_GALLERY, false)) {
                return
            }
            val tag = GalleryHelpDialog::class.java.simpleName
            if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(tag) != null) {
                return
            }
            try {
                newInstance().show(fragmentManager, tag)
                Helpers.markDone(Helpers.HELPER_GALLERY, context)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

}
