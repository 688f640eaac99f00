/*
 * Bottom-sheet menu with edit, delete, extend and cancel actions for one bazaar item, showing the
 * item's image as a preview. newInstance packs id, image and position into the arguments, and
 * onCreate reads them back. onAttach takes the listener from the parent fragment. Each action
 * dismisses the sheet and then reports the item id and position to that listener. setupDialog
 * makes the sheet open fully expanded.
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
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.util.GlideApp
import android.widget.FrameLayout
import kotlin.jvm.JvmStatic

class BazzarActionMenuDialogFragment : BottomSheetDialogFragment() {

    interface BazzarActionMenuListener {
        fun onActionEdit(id: Long, position: Int)
        fun onActionDelete(id: Long, position: Int)
        fun onActionExtent(id: Long, position: Int)
    }

    private var listener: BazzarActionMenuListener? = null
    private var callback: MainActivityCallback? = null

    /**
     * These keep their defaults only until onCreate copies the arguments into them.
     */
    private var itemId: Long = 0
    private var position: Int = 0
    private var image: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created to take effect, which is why it is
        // called in onCreate.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // arguments!! throws if the fragment was built without arguments. The two-argument
        // getString supplies a default when "image" is absent.
        itemId = arguments!!.getLong("id")
        position = arguments!!.getInt("position")
        image = arguments!!.getString("image", "")
    }

    override fun onStart() {
        super.onStart()
        // Makes the dialog window transparent so only the inflated layout's own background is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // The as? cast and null check skip this step when there is no view or no parent View yet.
        val v = ((view?.parent) as? View)
        if (null != v) {
            v.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        // Once shown, the Material sheet container is found by design_bottom_sheet and expanded.
        // Its peek height is set to its full height, so the collapsed state is as tall as the
        // expanded one.
        dialog.setOnShowListener { di ->
            val d = di as BottomSheetDialog
            val bottomSheetInternal = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheetInternal)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = bottomSheetInternal.height
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bazzar_action_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        GlideApp.with(this).load(image).into(requireView().findViewById(R.id.item_preview) as ImageView)

        // Every action calls dismiss before notifying. With no listener attached, a tap only
        // closes the sheet.
        requireView().findViewById<LinearLayout>(R.id.extent).setOnClickListener {
            dismiss()
            listener?.onActionExtent(itemId, position)
        }
        requireView().findViewById<LinearLayout>(R.id.edit).setOnClickListener {
            dismiss()
            listener?.onActionEdit(itemId, position)
        }
        requireView().findViewById<LinearLayout>(R.id.delete).setOnClickListener {
            dismiss()
            listener?.onActionDelete(itemId, position)
        }
        requireView().findViewById<LinearLayout>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The listener comes only from a parent fragment that implements BazzarActionMenuListener;
     * otherwise it stays null. callback is set when the host context implements
     * MainActivityCallback.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is BazzarActionMenuListener)
            listener = parentFragment as BazzarActionMenuListener
        if (context is MainActivityCallback) {
            callback = context as MainActivityCallback
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(id: Long, image: String, position: Int): BazzarActionMenuDialogFragment {
            val fragment = BazzarActionMenuDialogFragment()
            val bundle = Bundle()
            bundle.putLong("id", id)
            bundle.putString("image", image)
            bundle.putInt("position", position)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
