/*
 * Shows a bottom sheet menu for another user's profile and passes the chosen action to a listener
 * found on the parent fragment, closing the sheet before each callback. The blocked flag given to
 * newInstance decides which of two items is shown: the block item or the unblock item, never both.
 * The sheet uses a transparent window background and a peek height equal to its full height.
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
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.pritanex.pritanex.R

class ProfileMenuDialogFragment : BottomSheetDialogFragment() {

    private var listener : ProfileMenuListener? = null

    companion object  {

        @JvmStatic
        fun newInstance(blocked: Boolean) =
                ProfileMenuDialogFragment().apply {
                    arguments = Bundle().apply {
                        // Read back under the same key in onViewCreated. If the key or the whole
                        // arguments bundle is missing, the user counts as not blocked.
                        putBoolean("blocked", blocked)
                    }
                }
    }

    interface ProfileMenuListener {
        fun onUnblock()
        fun onReport()
        fun onShare()
        fun onBlock()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the theme is in place before the dialog is created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Clears the window background so only the layout's own drawables are visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        (view?.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Expand the sheet to its full height once shown
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            // The peek height equals the sheet's height when the dialog is shown, so the collapsed
            // state shows the whole menu. The !! throws if design_bottom_sheet is absent.
            val behaviour = BottomSheetBehavior.from(bottomSheet!!)
            behaviour.peekHeight = bottomSheet.height
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.profile_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For a blocked user, the gallery_menu_stats item (which calls onBlock) is hidden and the
        // unblock item is shown. Otherwise it is the reverse.
        if (arguments?.getBoolean("blocked") ?: false) {
            requireView().findViewById<LinearLayout>(R.id.gallery_menu_stats).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.gallery_menu_unblock).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.gallery_menu_stats).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.gallery_menu_unblock).visibility = View.GONE
        }

        // The item with id gallery_menu_edit is wired to onShare.
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_edit).setOnClickListener {

            this.dismiss()
            listener?.onShare()

        }

        // The item with id gallery_menu_stats is wired to onBlock and is visible only when the
        // user is not blocked.
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_stats).setOnClickListener {

            this.dismiss()
            listener?.onBlock()

        }

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_report).setOnClickListener {

            this.dismiss()
            listener?.onReport()

        }

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_unblock).setOnClickListener {

            this.dismiss()
            listener?.onUnblock()

        }

        // Only closes the sheet and calls no listener method.
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_saved).setOnClickListener {

            this.dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the parent fragment does not implement the interface, the listener stays null and
        // every item only closes the sheet.
        if (parentFragment is ProfileMenuListener) {
            listener = parentFragment as ProfileMenuListener
        }
    }

    override fun onStop() {
        super.onStop()
    }
}
