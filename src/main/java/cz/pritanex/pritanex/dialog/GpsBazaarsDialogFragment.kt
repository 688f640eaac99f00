/*
 * Shows a bottom sheet that lists GPS bazaar items with a country flag above them. Callers supply
 * the data through companion-object fields set before showing, and those fields are shared by
 * every instance. When bazars is null, nothing is bound, and both the list and the flag stay
 * empty. The flag image is loaded from the app's bundled assets using the country value.
 */
package cz.pritanex.pritanex.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.BazaarAdapter
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.util.GlideApp
import de.hdodenhof.circleimageview.CircleImageView

class GpsBazaarsDialogFragment : BottomSheetDialogFragment() {
    companion object {
        /**
         * These live in the companion object, so they persist between instances. They must be set
         * before onViewCreated runs, or the sheet opens empty.
         */
        var bazars: List<GpsItem>? = null
        var country: String = ""
    }

    private lateinit var adapter: BazaarAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()

        // The transparent window background lets the themed sheet shape show without a frame
        // behind it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        if (view?.parent is View) {
            (view?.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.gps_bazaars_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is created only inside this block. When bazars is null, the lateinit adapter
        // stays unassigned.
        bazars?.let {
            adapter = BazaarAdapter(it)

            val recycler = requireView().findViewById<RecyclerView>(R.id.bazaars_recycler)
            recycler.setHasFixedSize(true)
            recycler.layoutManager = LinearLayoutManager(recycler.context)
            recycler.adapter = adapter

            GlideApp.with(requireContext())
                    .load(Uri.parse("file:///android_asset/flags/${country}.png"))
                    .dontAnimate()
                    .into(requireView().findViewById<CircleImageView>(R.id.flag))
        }
    }

    override fun onStop() {
        super.onStop()
    }
}
