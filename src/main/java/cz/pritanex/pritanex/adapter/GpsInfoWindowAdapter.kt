/*
 * Builds custom Google Maps info windows for GPS markers, looking up each marker's GpsItem by
 * marker id. In normal mode the window shows the name, a section-coloured arrow, a photo and an
 * address line. In area mode it shows only the name and a count. Maps draws the returned view as a
 * static snapshot, so a photo that finishes loading later is cached in drawables and the marker's
 * info window is reopened. The second getInfoWindow call then takes the cached image instead of
 * loading it again.
 */
package cz.pritanex.pritanex.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.util.GlideApp

/**
 * A non-blank country overrides each item's own country ISO for address formatting, and area
 * switches every marker to the compact area window. Both are mutable and are read again on each
 * render.
 */
internal class GpsInfoWindowAdapter(private val itemsMap: Map<String, GpsItem>,
                                    val context: Context,
                                    var country: String?,
                                    var area: Boolean) :
        GoogleMap.InfoWindowAdapter {

    /**
     * Holds loaded photos keyed by marker id, only until the next render of that marker consumes
     * and removes them.
     */
    private val drawables = HashMap<String, Drawable>()

    override fun getInfoContents(marker: Marker): View? {
        // Maps reaches this only when getInfoWindow returns null, which happens when the marker
        // has no item. Returning null here lets Maps fall back to its default window.
        return null
    }

    override fun getInfoWindow(marker: Marker): View? {
        if (area) {
            return getInfoWindowArea(marker)
        }
        val item = itemsMap[marker.id] ?: return null
        val view: View = LayoutInflater.from(context).inflate(R.layout.district_info_window, null, false)
        view.findViewById<TextView>(R.id.title).text = item.name
        view.findViewById<ImageView>(R.id.arrow).setColorFilter(item.section.colorInt)

        // A null or blank override falls back to the item's own country ISO, which may itself be
        // null.
        val countryIso = if (country.isNullOrBlank()) item.country?.iso else country
        val image = view.findViewById<ImageView>(R.id.photo)
        image.visibility = View.VISIBLE
        if (!item.images.isNullOrEmpty()) {
            if (drawables.containsKey(marker.id)) {
                image.visibility = View.VISIBLE
                image.setImageDrawable(drawables[marker.id])
                drawables.remove(marker.id)
            } else {
                GlideApp.with(context).load(item.images.first())
                        .placeholder(R.drawable.gps_placeholder)
                        .addListener(object : RequestListener<Drawable?> {
                            override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable?>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                Log.d("Tu", ", ${dataSource?.name}, $isFirstResource")
                                if (resource != null) {
                                    image.visibility = View.VISIBLE
                                    image.setImageDrawable(resource)
                                    // The drawable is cached before showInfoWindow because
                                    // reopening the window calls getInfoWindow again. That call
                                    // must find the drawable, or it would start another load.
                                    drawables[marker.id] = resource
                                    marker.showInfoWindow()
                                }
                                // Returning false lets Glide also set the resource into image
                                // through the into(image) target.
                                return false
                            }

                            override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable?>?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }
                        }).into(image)
            }
        } else {
            image.setImageResource(R.drawable.gps_placeholder)
        }

        // Joins the two admin levels as "lv1, lv2", skipping any blank one, and keeps only level 1
        // for the "pl" ISO. For example, admLv1 "A" and admLv2 "B" give "A, B" for "cz" but "A"
        // for "pl".
        var adm = item.admLv1 ?: ""
        if (countryIso != "pl") {
            val adm2 = item.admLv2
            if (!adm2.isNullOrBlank()) {
                if (adm.isNotBlank()) {
                    adm += ", "
                }
                adm += adm2
            }
        }
        // For these five sections, a non-blank street address replaces the admin text entirely,
        // and the city is used when the address is blank.
        if (item.section == GpsSection.GUIDE || item.section == GpsSection.ACCOMMODATION ||
                item.section == GpsSection.GROUNDS || item.section == GpsSection.OTHER_SHOP ||
                item.section == GpsSection.FISHING_SHOP) {
            val address = item.address ?: ""
            adm = if (address.isBlank()) {
                item.city
            } else {
                address
            }
        }
        // The address row collapses with GONE when nothing is left to show.
        if (adm.isNotBlank()) {
            view.findViewById<TextView>(R.id.address).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.address).text = adm
        } else {
            view.findViewById<TextView>(R.id.address).visibility = View.GONE
        }
        return view
    }

    private fun getInfoWindowArea(marker: Marker): View? {
        val item = itemsMap[marker.id] ?: return null
        // Moves the window anchor from the default top centre to the centre of the icon's bottom
        // edge.
        marker.setInfoWindowAnchor(0.5f, 1f)
        val view: View = LayoutInflater.from(context).inflate(R.layout.district_info_window_area, null, false)
        view.findViewById<TextView>(R.id.title).text = item.name
        // The count is the item's eat value in parentheses, so 12 becomes "(12)".
        view.findViewById<TextView>(R.id.count).text = "(" + item.eat + ")"
        return view
    }
}
