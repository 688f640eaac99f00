/*
 * Passes the "type" string extra of each received broadcast to an optional listener, using an
 * empty string when that extra is absent.
 */
package cz.pritanex.pritanex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HelpersReceiver() : BroadcastReceiver() {
    /**
     * Null after the no-argument constructor, which makes onReceive do nothing.
     */
    private var listener: HelpersListener? = null

    constructor(listener: HelpersListener) : this() {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener?.done(intent.getStringExtra("type") ?: "")
    }

    interface HelpersListener {
        fun done(type: String)
    }
}
