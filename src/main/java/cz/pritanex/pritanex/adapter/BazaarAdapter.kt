/*
 * Binds a list of GpsItem bazaars into RecyclerView rows showing a name, a description and two
 * buttons. The buttons open the item's url or address string in an external viewer through
 * ACTION_VIEW intents. Each button is hidden when its source string is blank, and the arrow opens
 * whichever of the two exists.
 */
package cz.pritanex.pritanex.adapter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat.startActivity
import androidx.recyclerview.widget.RecyclerView
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.model.GpsItem

class BazaarAdapter(private val bazaars: List<GpsItem>) : RecyclerView.Adapter<BazaarAdapter.ViewHolder>() {

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val name = v.findViewById<TextView>(R.id.bazaar_name)
        val desc = v.findViewById<TextView>(R.id.bazaar_desc)
        val www = v.findViewById<Button>(R.id.bazaar_www)
        val fb = v.findViewById<Button>(R.id.bazaar_fb)
        val arrow = v.findViewById<ImageView>(R.id.arrow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.bazzars_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return bazaars.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = bazaars[position].name
        // Only the first entry of texts is shown as the description.
        holder.desc.text = bazaars[position].texts[0]
        // The fb button is driven by the address field, not url. A blank or whitespace-only value
        // counts as absent, but the untrimmed value is what gets parsed on click.
        if (bazaars[position].address.trim().isEmpty()) {
            holder.fb.visibility = View.GONE
        } else {
            holder.fb.visibility = View.VISIBLE
        }
        if (bazaars[position].url.trim().isEmpty()) {
            holder.www.visibility = View.GONE
        } else {
            holder.www.visibility = View.VISIBLE
        }

        // Listeners are set again on every bind, replacing those left on the recycled holder. They
        // read bazaars[position] using the position passed to this bind.
        holder.www.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(bazaars[position].url))
            startActivity(it.context, intent, null)
        }
        holder.fb.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(bazaars[position].address))
            startActivity(it.context, intent, null)
        }
        holder.arrow.setOnClickListener {
            // When both links are blank the tap is ignored. Otherwise url wins, so an item that
            // has both opens the url, not the address.
            if (bazaars[position].url.trim().isEmpty() && bazaars[position].address.trim().isEmpty()) return@setOnClickListener
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(if (bazaars[position].url.trim().isNotEmpty()) {
                bazaars[position].url
            } else {
                bazaars[position].address
            }))
            startActivity(it.context, intent, null)
        }
    }
}
