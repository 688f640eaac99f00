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
 * Asks before a blog post is opened for editing. Only the confirm button reaches the host, through
 * EditBlogDialogCallback.onEditBlogOk; cancel, a tap beside the card and back just close it. The
 * host remembers which post is meant.
 */
class EditBlogDialog : DialogFragment() {

    private var callback: EditBlogDialogCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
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
        return inflater.inflate(R.layout.dialog_edit_blog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.edit_blog_ok).setOnClickListener {
            dismiss()
            callback?.onEditBlogOk()
        }
        view.findViewById<Button>(R.id.edit_blog_cancel).setOnClickListener {
            dismiss()
        }
        // The dimmed area around the card closes the dialog as well.
        view.findViewById<View>(R.id.edit_blog_root).setOnClickListener {
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment host takes precedence over the activity.
        val parent = parentFragment
        if (parent is EditBlogDialogCallback) {
            callback = parent
        } else if (context is EditBlogDialogCallback) {
            callback = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    interface EditBlogDialogCallback {
        fun onEditBlogOk()
    }

    companion object {

        @JvmStatic
        fun newInstance(): EditBlogDialog {
            return EditBlogDialog()
        }
    }
}
