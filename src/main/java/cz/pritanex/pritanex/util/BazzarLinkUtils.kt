/*
 * Opens a product search in a browser intent and then logs an analytics event. The target is
 * picked by the logged user's country: CZ, SK and ES go to the pritanex marketplace, and any other
 * country goes to Google Shopping in the app language.
 */
package cz.pritanex.pritanex.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import cz.pritanex.pritanex.listener.MainActivityCallback

import java.util.Locale

class BazzarLinkUtils {
    companion object {
        fun openBazzarLink(
            context: Context,
            query: String,
            callback: MainActivityCallback
        ) {
            // The country is upper-cased with Locale.ROOT so that "cz" or "Cz" still match. A
            // missing user, user info or country falls back to "CZ".
            val country = callback.loggedUser?.userInfo?.country?.toUpperCase(Locale.ROOT) ?: "CZ"
            when (country) {
                "CZ" -> {
                    openRealBazzar(context, query, "cs", country)
                }
                "SK" -> {
                    // Slovakia reuses the "cs" language path but passes its own country code,
                    // "SK".
                    openRealBazzar(context, query, "cs", country)
                }
                "ES" -> {
                    openRealBazzar(context, query, "es", country)
                }
                else -> {
                    google(context, query, callback.language)
                }
            }

            val params = Bundle().apply { putString("section", "stories") }
            // The event is logged with section "stories" whichever search was opened.
            AnalyticsUtils.logEvent(context, "information_tagged_equipment", params)
        }

        fun openRealBazzar(context: Context, query: String, lang: String, country: String) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.pritanex.com/$lang/marketplace/search/?country=$country&q=${Uri.encode(query, " ")}")
            )
            context.startActivity(intent)
        }

        fun google(context: Context, query: String, lang: String) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/search?tbm=shop&hl=${lang}&q=${Uri.encode(query, " ")}&sclient=products-cc")
            )
            context.startActivity(intent)
        }
    }
}
