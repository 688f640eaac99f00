/*
 * Shows a bottom sheet menu for the user's own profile and passes each chosen item to a listener
 * taken from the parent fragment, closing the sheet first. When the host activity implements
 * MainActivityCallback, it supplies the language and logged user for a stats request made once the
 * view exists. That request's result sets two flags, which enable or disable the gallery and blog
 * edit items and change their backgrounds. Until a successful response arrives, both flags stay
 * true, so those items act as enabled.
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
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.Stats
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.rest.StatsEndpoint

class MyProfileMenuDialogFragment : BottomSheetDialogFragment() {

    private var callback : MainActivityCallback? = null

    private var listener : MyProfileMenuListener? = null

    /**
     * Stays true until stats report a gallery total of zero. While it is false, a tap on the
     * gallery edit item neither closes the sheet nor notifies the listener.
     */
    private var hasGalleryItem = true

    private var hasBlogItem = true

    companion object  {

        @JvmStatic
        fun newInstance() =
            MyProfileMenuDialogFragment().apply {
                arguments = Bundle()
            }
    }

    interface MyProfileMenuListener {
        fun onEditBlog()
        fun onEditGallery()
        fun onEditProfile()
        fun onShare()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built, or the custom bottom sheet theme
        // does not apply.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)


    }

    override fun onStart() {
        super.onStart()
        // Clears the window background so only the layout's own drawables show behind the sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        (view?.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Expand the sheet to its full height once shown
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            // The peek height is set to the sheet's own height, read when the dialog is shown
            // rather than during setup. The !! throws if the material layout has no
            // design_bottom_sheet view.
            val behaviour = BottomSheetBehavior.from(bottomSheet!!)
            behaviour.peekHeight = bottomSheet.height
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.my_profile_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_edit).setOnClickListener {

            if (hasGalleryItem) {
                this.dismiss()
                listener?.onEditGallery()
            }

        }

        requireView().findViewById<LinearLayout>(R.id.blog_menu_edit).setOnClickListener {

            if (hasBlogItem) {
                this.dismiss()
                listener?.onEditBlog()
            }


        }

        requireView().findViewById<LinearLayout>(R.id.profile_menu_edit).setOnClickListener {

            this.dismiss()
            listener?.onEditProfile()

        }

        requireView().findViewById<LinearLayout>(R.id.gallery_menu_share).setOnClickListener {

            this.dismiss()
            listener?.onShare()

        }

        // This item only closes the sheet and notifies no one.
        requireView().findViewById<LinearLayout>(R.id.gallery_menu_saved).setOnClickListener {

            this.dismiss()

        }

        // Started after every click listener is set, so the menu is usable while the request is
        // pending. Errors are ignored, which leaves both items enabled.
        downloadStats(object: RestCallback<List<Stats>> {
            override fun onSuccess(t: List<Stats>) {

                // A null context means the fragment was detached before the response arrived, so
                // the view is left untouched.
                if(context == null) {
                    return
                }


                // The list must hold at least two entries: index 0 gives the gallery total and
                // index 1 gives the blog totalAll. For example, a gallery total of 0 grays and
                // disables the gallery item, while a totalAll of 3 keeps the blog item white and
                // enabled.
                if (t[0].total > 0) {
                    hasGalleryItem = true
                    requireView().findViewById<LinearLayout>(R.id.gallery_menu_edit)?.setBackgroundResource(R.drawable.search_box_shadow_white)
                } else {
                    hasGalleryItem = false
                    requireView().findViewById<LinearLayout>(R.id.gallery_menu_edit)?.setBackgroundResource(R.drawable.search_box_shadow_gray)
                }

                if (t[1].totalAll > 0) {
                    hasBlogItem = true
                    requireView().findViewById<LinearLayout>(R.id.blog_menu_edit)?.setBackgroundResource(R.drawable.search_box_shadow_white)
                } else {
                    hasBlogItem = false
                    requireView().findViewById<LinearLayout>(R.id.blog_menu_edit)?.setBackgroundResource(R.drawable.search_box_shadow_gray)
                }

            }

            override fun onError(message: String?) {

            }

        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the sheet is a child of a fragment that implements the
        // interface. Otherwise every item just closes the sheet.
        if (parentFragment is MyProfileMenuListener) {
            listener = parentFragment as MyProfileMenuListener
        }
        if (context is MainActivityCallback) {
            callback = context
        }
    }

    private fun downloadStats(c: RestCallback<List<Stats>>) {

        // Without an activity callback, no request is sent, and the gallery and blog items keep
        // their enabled defaults.
        if (callback == null) {
            return
        }

        val data = Bundle()
        data.putString("lang", callback!!.language)
        // The logged user's id is sent both as id_user and as id. The loggedUser!! throws when no
        // user is logged in.
        data.putLong("id_user", callback!!.loggedUser!!.id)
        data.putString("hash", callback!!.loggedUser!!.hash)
        data.putLong("id", callback!!.loggedUser!!.id)


        DownloadTask(this.context)
            .setParameters(data)
            .setCallback(c)
            .execute(StatsEndpoint(callback!!.loggedUser!!.userInfo.accountType))
    }

    override fun onStop() {
        super.onStop()
    }
}
