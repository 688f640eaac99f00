package cz.pritanex.pritanex.dialog.help

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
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
 * Full-screen help overlay for the blog list on a transparent background, closed by its dismiss
 * button. Shown once: the first show marks Helpers.HELPER_BLOG done.
 */
class BlogHelpDialog : DialogFragment() {

    /**
     * Not stored in arguments, so a recreated dialog starts with it null.
     */
    var listener: HelpDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.addFlags(0)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_blog_list_help, container, false)

        view.findViewById<Button>(R.id.dismiss).setOnClickListener {
            dismiss()
        }

        return view
    }

    /**
     * Fires on any dismissal, including back press, not only the button.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        listener?.onDismiss()
    }

    interface HelpDismissListener {
        fun onDismiss()
    }

    companion object {

        @JvmStatic
        fun newInstance() = BlogHelpDialog()

        /**
         * Shows the help unless it was already shown (the "app" preference Helpers.HELPER_BLOG)
         * or is showing now in this fragment manager, then marks it done. A manager whose state
         * is already saved is left alone.
         */
        @JvmStatic
        fun show(fragmentManager: FragmentManager, context: Context) {
            if (context.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean(Helpers.HELPER_BLOG, false)) {
                return
            }
            val tag = BlogHelpDialog::class.java.simpleName
            if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(tag) != null) {
                return
            }
            try {
                newInstance().show(fragmentManager, tag)
                Helpers.markDone(Helpers.HELPER_BLOG, context)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

}
