/*
 * Shows a GPS tutorial page whose single button reports the page position to the host. newInstance
 * packs the position and an add flag into the arguments, and onCreate unpacks them. onAttach keeps
 * the host as a PagerCallback when it implements it. The add flag only changes the button's label
 * in onViewCreated, not what the tap does.
 */
package cz.pritanex.pritanex.fragment.gpstutorial

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.PagerCallback

class GpsTutorial4Fragment : Fragment() {

    private var callback:PagerCallback? = null
    private var position = 0
    private var add = false

    companion object {
        @JvmStatic
        fun newInstance(position: Int, add: Boolean): GpsTutorial4Fragment {
            return GpsTutorial4Fragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putBoolean("add", add)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = arguments?.getInt("position") ?: 0
        // Missing arguments give add false, so the button keeps the label from its layout.
        add = arguments?.getBoolean("add") ?: false
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gps_tutorial4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Relabels the same button that the click listener below is set on. Either label sends the
        // same position.
        if (add) this.view!!.findViewById<Button>(R.id.gps_tutorial_back).text = getString(R.string.become_fishing_guide)

        this.view!!.findViewById<Button>(R.id.gps_tutorial_back).setOnClickListener {
            callback?.onSwipeClick(position)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is PagerCallback) callback = context
    }
}
