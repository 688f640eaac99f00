/*
 * Shows a bottom-sheet menu whose rows report Edit, Add or Saved to the parent fragment. The rows
 * that show depend on two arguments, `type` and `has`, which are stored by `newInstance` and read
 * back in `onViewCreated`. The dialog is given a transparent window background. Once shown, its
 * peek height is set to the sheet's own height, so the whole menu is visible at once. Each row
 * first dismisses the dialog and then calls the listener, which is wired up in `onAttach`.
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
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import cz.pritanex.pritanex.R

class GpsMenuDialogFragment : BottomSheetDialogFragment() {

    /**
     * Stays null unless the parent fragment implements `GpsItemMenuListener`, in which case the
     * Edit, Add and Saved rows only dismiss the dialog.
     */
    private var listener: GpsItemMenuListener? = null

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
        val parent = view?.parent as? View
        parent?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        // Setting the peek height to the sheet's measured height opens the sheet showing its full
        // content. If no `design_bottom_sheet` view is found, the `!!` throws when the dialog is
        // shown.
        dialog.setOnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet!!)
            behavior.peekHeight = bottomSheet.height
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_item_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, `type` is 0 and `has` is false, which takes the non-type-1 branch.
        val type = this.arguments?.getInt(KEY_TYPE, 0) ?: 0
        val has = this.arguments?.getBoolean(KEY_HAS, false) ?: false

        // Only type 1 switches the Edit and Add rows: `has` = true shows Edit and hides Add, and
        // `has` = false does the reverse. For any other type, both rows keep the visibility set in
        // the layout.
        if (type == 1) {
            requireView().findViewById<TextView>(R.id.gps_menu_add_title).setText(R.string.become_fishing_guide)
            requireView().findViewById<LinearLayout>(R.id.gps_menu_edit).visibility = if(has) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.gps_menu_add).visibility = if(has) View.GONE else View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.gps_menu_add_title).setText(R.string.promote_business)
        }

        requireView().findViewById<LinearLayout>(R.id.gps_menu_edit).setOnClickListener {
            // The dialog is dismissed before the listener runs, so the listener's work happens
            // after the menu starts closing.
            this.dismiss()
            listener?.onEdit()
        }

        requireView().findViewById<LinearLayout>(R.id.gps_menu_add).setOnClickListener {
            this.dismiss()
            listener?.onAdd()
        }

        requireView().findViewById<LinearLayout>(R.id.gps_menu_saved).setOnClickListener {
            this.dismiss()
            listener?.onSaved()
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_cancel).setOnClickListener {
            this.dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is GpsItemMenuListener) {
            listener = parentFragment as GpsItemMenuListener
        }
    }

    override fun onStop() {
        super.onStop()
    }

    interface GpsItemMenuListener {
        fun onEdit()
        fun onAdd()
        fun onSaved()
    }

    companion object {
        const val KEY_TYPE = "type"
        const val KEY_HAS = "has"

        @JvmStatic
        fun newInstance(type: Int, has: Boolean): GpsMenuDialogFragment {
            val dialog = GpsMenuDialogFragment()
            val args = Bundle()
            args.putInt(KEY_TYPE, type)
            args.putBoolean(KEY_HAS, has)
            dialog.arguments = args
            return dialog
        }
    }
}
