/*
 * Shows a GPS tutorial page with a back button. The page position travels from newInstance through
 * the arguments bundle into onCreate. onAttach keeps the host as a PagerCallback when it
 * implements it. Tapping the button hands that position to the host's onSwipeClick.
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

class GpsTutorial4BFragment : Fragment() {

    private var callback:PagerCallback? = null
    private var position = 0

    companion object {
        @JvmStatic
        fun newInstance(position: Int): GpsTutorial4BFragment {
            return GpsTutorial4BFragment().apply {
                arguments = Bundle().apply {
                    // The value goes into the arguments rather than a constructor, so it is still
                    // there when the system recreates the fragment.
                    putInt("position", position)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = arguments?.getInt("position") ?: 0
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gps_tutorial4b, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<Button>(R.id.gps_tutorial_back).setOnClickListener {
            // A null callback, left when the host is not a PagerCallback, turns the tap into a
            // no-op.
            callback?.onSwipeClick(position)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is PagerCallback) callback = context
    }
}
