/*
 * Shows a bottom-sheet menu of actions for a gallery item: info, chat, share, save or unsave,
 * report and cancel. Every action row first dismisses the sheet and then notifies the parent
 * fragment, but only if that parent implements GalleryItemMenuListener; otherwise a tap just
 * closes the menu. The saved argument chooses the label and icon of the save row.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.pritanex.pritanex.R

class GalleryItemMenuDialogFragment : BottomSheetDialogFragment() {
    /**
     * Set in onAttach from the parent fragment only; it stays null when the sheet is hosted some
     * other way.
     */
    private var listener: GalleryItemMenuListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = (view?.parent as? View)
        view?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Waits until the dialog is shown so that the sheet has been measured; its height is then
        // known.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface) {
                val bottomSheetDialog = di as BottomSheetDialog

                val bottomSheetInternal = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?

                val bottomSheet = bottomSheetInternal!!
                val behavior = BottomSheetBehavior.from(bottomSheet)

                // Setting the peek height to the sheet's measured height makes the collapsed state
                // show the whole menu, so it opens fully instead of partly.
                behavior.peekHeight = bottomSheet.height
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gallery_item_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle is treated as not saved.
        val saved = arguments != null && requireArguments().getBoolean("saved", false)

        // Uppercases the first character of the label text already set in the layout.
        requireView().findViewById<TextView>(R.id.gallery_menu_info_text).text = requireView().findViewById<TextView>(R.id.gallery_menu_info_text).text.toString().capitalize()

        requireView().findViewById<TextView>(R.id.gallery_menu_save_text).setText(if (!saved) R.string.save_top_gallery else R.string.unsave_top_gallery)
        // Uses the blue bookmark icon when the item is saved and the plain one otherwise, matching
        // the unsave or save label above.
        requireView().findViewById<ImageView>(R.id.gallery_menu_save_icon).setImageResource(if (saved) R.drawable.bookmark_blue else R.drawable.ic_bookmark)


        requireView().findViewById<LinearLayout>(R.id.gallery_menu_info).setOnClickListener { view: View? ->
            dismiss()
            listener?.onInfo()
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_chat).setOnClickListener { view: View? ->
            dismiss()
            listener?.onChat()
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_share).setOnClickListener { view: View? ->
            dismiss()
            listener?.onShare()
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_save).setOnClickListener { view: View? ->
            dismiss()
            listener?.onSave()
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_report).setOnClickListener { view: View? ->
            dismiss()
            listener?.onReport()
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_cancel).setOnClickListener { view: View? -> dismiss() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the parent fragment is checked; the hosting activity is never used as the listener.
        val f = parentFragment
        if (f is GalleryItemMenuListener) listener = f
    }

    override fun onStop() {
        super.onStop()
    }

    interface GalleryItemMenuListener {
        fun onInfo()
        fun onChat()
        fun onShare()
        fun onSave()
        fun onReport()
    }

    companion object {
        @JvmStatic
        fun newInstance(saved: Boolean): GalleryItemMenuDialogFragment {
            val f = GalleryItemMenuDialogFragment()
            val b = Bundle()
            b.putBoolean("saved", saved)
            f.arguments = b
            return f
        }
    }
}
