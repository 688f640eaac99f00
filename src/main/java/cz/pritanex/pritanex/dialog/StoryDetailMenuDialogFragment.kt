/*
 * Shows a bottom-sheet menu of actions for a story. newInstance stores three flags in the
 * arguments, and onViewCreated reads them back to decide which buttons are visible. Each action
 * button closes the sheet and then forwards the choice to the listener. The listener is the parent
 * fragment, taken in onAttach only if it implements StoryItemMenuListener. Any dismissal also
 * calls onDialogDismiss, so an action tap leads to two callbacks.
 */
package cz.pritanex.pritanex.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.pritanex.pritanex.R
import kotlinx.android.synthetic.main.story_item_menu_dialog.view.*

class StoryDetailMenuDialogFragment : BottomSheetDialogFragment() {

    // Stays null unless onAttach finds a listening parent; every callback uses a safe call, so
    // without one a tap only closes the sheet.
    private var listener: StoryItemMenuListener? = null

    interface StoryItemMenuListener {
        fun onShare()
        fun onReport()
        fun onDelete()
        fun onChat()
        fun onInfo()
        fun onDialogDismiss()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            my: Boolean,
            favUser: Boolean,
            world: Boolean
        ): StoryDetailMenuDialogFragment =
            StoryDetailMenuDialogFragment().apply {
                // These keys must match the ones read in onViewCreated; a missing key reads as
                // false there.
                arguments = Bundle().apply {
                    putBoolean("my", my)
                    putBoolean("fav_user", favUser)
                    putBoolean("world", world)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects a dialog created afterwards, which is why it runs here in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val parent = view?.parent as? View
        parent?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        // show the whole sheet once it is laid out
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            val behaviour = BottomSheetBehavior.from(bottomSheet)
            // With the peek height equal to the sheet's measured height, the collapsed state
            // already shows every button, so the user never has to drag to reach the lower ones.
            behaviour.peekHeight = bottomSheet.height
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.story_item_menu_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val my = arguments?.getBoolean("my", false) ?: false
        val favUser = arguments?.getBoolean("fav_user", false) ?: false
        val world = arguments?.getBoolean("world", false) ?: false

        // Upper-cases the first character of the label text set by the layout.
        requireView().gallery_menu_info_text.text =
            requireView().gallery_menu_info_text.text.toString().capitalize()

        requireView().gallery_menu_info.setOnClickListener {
            dismiss()
            listener?.onInfo()
        }

        // show chat button
        if (favUser && !my) {
            // Chat shows only for a favourite user's story that is not the viewer's own;
            // favUser=true, my=false gives VISIBLE, while my=true gives GONE.
            requireView().gallery_menu_chat.visibility = View.VISIBLE
        } else {
            requireView().gallery_menu_chat.visibility = View.GONE
        }

        // button listeners
        requireView().gallery_menu_chat.setOnClickListener {
            dismiss()
            listener?.onChat()
        }
        requireView().gallery_menu_share.setOnClickListener {
            dismiss()
            listener?.onShare()
        }

        // Exactly one of report and delete is visible. Delete appears only for the viewer's own
        // story outside world; my=true, world=true still shows report.
        if (my && !world) {
            requireView().gallery_menu_report.visibility = View.GONE
            requireView().gallery_menu_delete.visibility = View.VISIBLE
        } else {
            requireView().gallery_menu_report.visibility = View.VISIBLE
            requireView().gallery_menu_delete.visibility = View.GONE
        }

        requireView().gallery_menu_report.setOnClickListener {
            dismiss()
            listener?.onReport()
        }
        requireView().gallery_menu_delete.setOnClickListener {
            dismiss()
            listener?.onDelete()
        }
        requireView().gallery_menu_cancel.setOnClickListener {
            // Cancel calls no action, but the dismissal still reaches onDialogDismiss through
            // onDismiss.
            dismiss()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the parent fragment is checked, so a host activity that implements the interface is
        // not used.
        val parent = parentFragment
        if (parent is StoryItemMenuListener) {
            listener = parent
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether it comes from a button, the back key or a tap outside
        // the sheet.
        listener?.onDialogDismiss()
    }

    override fun onStop() {
        super.onStop()
    }

}
