/*
 * Turns app content (users, gallery, blog and story entries, bazaar items, GPS places and spots)
 * into shareable links and hands them either to the app's own ShareActivity or to the system share
 * chooser. Every share method first logs a "user_share" analytics event, then asks Firebase
 * Dynamic Links for a short link with a social preview. The preview uses the item's image cut
 * before "?hash=", the item's title and a fixed description. The choice of what to share is made
 * only in the completion listener: the short link on success, or a plain long URL on failure. The
 * object holds no state; only shareGps changes the item it is given.
 */
package cz.pritanex.pritanex.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import cz.pritanex.pritanex.PritaNexApp
import cz.pritanex.pritanex.activity.ShareActivity
import cz.pritanex.pritanex.model.GalleryItem
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.model.StoryItem
import cz.pritanex.pritanex.model.UserInfo
import java.util.Locale

/**
 * Stateless singleton. Every share method has the same shape: log the event, build the link
 * asynchronously, then route the result through the inApp flag.
 */
object ShareHelper {
    /**
     * Sends the text to ShareActivity by an explicit intent, with no chooser. It reuses
     * ACTION_SEND and text/plain so that ShareActivity can read the text from EXTRA_TEXT, just as
     * an external share target would.
     */
    fun shareInApp(context: Context, text: String) {
        val sendIntent = Intent(context, ShareActivity::class.java)
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(sendIntent)
    }
    /**
     * Requires the application context to be a PritaNexApp, or the cast throws
     * ClassCastException. The in_app flag is logged as the int 1 or 0, not as a boolean.
     */
    fun logShareEvent(context: Context, section: String, inApp: Boolean) {
        // The section labels passed by callers are "user", "gallery", "blog", "story", "bazaar",
        // "gps" and "my-spots", so events can be grouped by content type.
        val bundle = Bundle()
        bundle.putString("section", section)
        // The id comes from the currently logged-in user, not from the item being shared. For
        // shareUser, this records who shared the profile rather than whose profile it is.
        bundle.putLong("user_id", (context.applicationContext as PritaNexApp).loggedUser.id)
        bundle.putInt("in_app", if(inApp) 1 else 0)
        AnalyticsUtils.logEvent(context, "user_share", bundle)
    }

    /**
     * Shares a user profile link titled with the user's display name. Nothing is shared until
     * Firebase finishes building the link, so the call returns before the share screen appears.
     */
    fun shareUser(user: UserInfo, context: Context, inApp: Boolean) {
        // Keeps only the text before the first "?hash=", so "a/b.jpg?hash=123" becomes "a/b.jpg".
        // A URL without the marker is kept whole. split always returns at least one element, even
        // for an empty string, so index 0 is always present.
        var photourl = if(user.photoURL.split("?hash=").isNotEmpty()) user.photoURL.split("?hash=")[0] else ""
        Log.d("photourl", photourl)
        // Logged before the link request, so the event is counted even when link creation later
        // fails.
        logShareEvent(context, "user", inApp)
        // buildShortDynamicLink runs asynchronously. The context captured here is used inside the
        // listener to start an activity, so it must still be usable when the task completes.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse("https://www.anglerhub.example/user/?id=" + user.id + "&utm_source=link&utm_medium=share&utm_campaign=anglerhub-link-share"))
            .setDomainUriPrefix("https://app.anglerhub.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.anglerhub")
                    .build())
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.example.anglerhub")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .build())
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder()
                .setImageUrl(Uri.parse(photourl))
                .setTitle(user.displayName)
                .setDescription("ANGLERHUB - Fishing Social Network")
                .build())
            .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
            .addOnCompleteListener { task ->
                Log.d("shareuser", "here")
                // task.result is read only in the success branch, because reading it from a failed
                // task throws. On success, the short link's Uri is turned into a string.
                var url = if (task.isSuccessful) {
                    // Short link created
                    Log.d(
                        "shareuser",
                        "dynamic link: " + task.result.shortLink + " , "+ task.result.previewLink
                    )
                    "${task.result.shortLink}"
                } else {
                    // The fallback is the bare profile URL. It carries none of the utm parameters
                    // that the dynamic link's target has.
                    Log.d("shareuser", "https://www.anglerhub.example/user/?id=" + user.id )

                    "https://www.anglerhub.example/user/?id=" + user.id
                }
                // The same URL string goes to both destinations. Only the receiver differs: the
                // in-app ShareActivity, or an external app picked by the user.
                if(inApp) {
                    shareInApp(context, url)
                } else {
                    // Implicit ACTION_SEND, wrapped by createChooser so the user is always asked
                    // which app to use. The chooser title is "share " plus the display name.
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                    context.startActivity(Intent.createChooser(sendIntent, "share " + user.displayName))
                }
            }
    }


    /**
     * Same flow as shareUser, for a GalleryItem under the /gallery/ path, titled with the item
     * name.
     */
    fun shareGallery(item: GalleryItem,  context: Context, inApp: Boolean) {

        // The image is cut at "?hash=" with get(0). This does not throw, because split yields at
        // least one element even when the marker is missing.
        var photourl = item.image.split("?hash=").get(0)
        logShareEvent(context, "gallery", inApp)
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse("https://www.anglerhub.example/gallery/?id=" + item.id + "&utm_source=link&utm_medium=share&utm_campaign=anglerhub-link-share"))
            .setDomainUriPrefix("https://app.anglerhub.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.anglerhub")
                    .build())
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.example.anglerhub")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .build())
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder()
                .setImageUrl(Uri.parse(photourl))
                .setTitle(item.name)
                .setDescription("ANGLERHUB - Fishing Social Network")
                .build())
            .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
            .addOnCompleteListener { task ->
                var url = if (task.isSuccessful) {
                    // Short link created
                    Log.d("sharegallery", "dynamic link: "+task.result.shortLink + " , "+ task.result.previewLink)
                    "${task.result.shortLink}"
                } else {
                    "https://www.anglerhub.example/gallery/?id=" + item.id
                }
                // Either the short link or the plain /gallery/ URL is routed, depending on inApp.
                if(inApp) {
                    shareInApp(context, url)
                } else {
                    // External share through the chooser, titled "share " plus the item name.
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                    context.startActivity(Intent.createChooser(sendIntent, "share " + item.name))
                }
            }
    }

    /**
     * Takes a GalleryItem like shareGallery but links under /blog/ and logs the "blog" section.
     * The rest of the flow is the same.
     */
    fun shareBlog(item: GalleryItem,  context: Context, inApp: Boolean) {
        // Preview image with everything from "?hash=" onward removed.
        var photourl = item.image.split("?hash=").get(0)
        logShareEvent(context, "blog", inApp)
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse("https://www.anglerhub.example/blog/?id=" + item.id + "&utm_source=link&utm_medium=share&utm_campaign=anglerhub-link-share"))
            .setDomainUriPrefix("https://app.anglerhub.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.anglerhub")
                    .build())
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.example.anglerhub")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .build())
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder()
                .setImageUrl(Uri.parse(photourl))
                .setTitle(item.name)
                .setDescription("ANGLERHUB - Fishing Social Network")
                .build())
            .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
            .addOnCompleteListener { task ->
             var url = if (task.isSuccessful) {
                    // Short link created
                    Log.d("shareblog", "dynamic link: "+task.result.shortLink + " , "+ task.result.previewLink)
                 "${task.result.shortLink}"

                } else {
                    "https://www.anglerhub.example/blog/?id=" + item.id
                }
                // Shares either the short link or the /blog/ fallback URL.
                if(inApp) {
                    shareInApp(context, url)
                } else {
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                    context.startActivity(Intent.createChooser(sendIntent,  "share " + item.name))
                }
            }
    }

    /**
     * Same flow for a StoryItem under /story/, logged as "story".
     */
    fun shareStory(item: StoryItem,  context: Context, inApp: Boolean) {
        // The StoryItem image is trimmed at "?hash=" in the same way as the other previews.
        var photourl = item.image.split("?hash=").get(0)
        logShareEvent(context, "story", inApp)
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse("https://www.anglerhub.example/story/?id=" + item.id + "&utm_source=link&utm_medium=share&utm_campaign=anglerhub-link-share"))
            .setDomainUriPrefix("https://app.anglerhub.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.anglerhub")
                    .build())
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.example.anglerhub")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .build())
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder()
                .setImageUrl(Uri.parse(photourl))
                .setTitle(item.name)
                .setDescription("ANGLERHUB - Fishing Social Network")
                .build())
            .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
            .addOnCompleteListener { task ->
                var url = if (task.isSuccessful) {
                    // Short link created
                    Log.d("sharestory", "dynamic link: "+task.result.shortLink + " , "+ task.result.previewLink)
                    "${task.result.shortLink}"
                } else {
                    "https://www.anglerhub.example/story/?id=" + item.id
                }
                // Shares either the short link or the /story/ fallback URL.
                if(inApp) {
                    shareInApp(context, url)
                } else {
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                    context.startActivity(Intent.createChooser(sendIntent,  "share " + item.name))
                }
            }
    }

    /**
     * Same flow for a GalleryItem linked under the /bazzar/ path and logged with the section label
     * "bazaar".
     */
    fun shareBazzar(item: GalleryItem,  context: Context, inApp: Boolean) {
        // Preview image is the item image up to "?hash=".
        var photourl = item.image.split("?hash=").get(0)
        logShareEvent(context, "bazaar", inApp)
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse("https://www.anglerhub.example/bazzar/?id=" + item.id + "&utm_source=link&utm_medium=share&utm_campaign=anglerhub-link-share"))
            .setDomainUriPrefix("https://app.anglerhub.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.anglerhub")
                    .build())
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.example.anglerhub")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .build())
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder()
                .setImageUrl(Uri.parse(photourl))
                .setTitle(item.name)
                .setDescription("ANGLERHUB - Fishing Social Network")
                .build())
            .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
            .addOnCompleteListener { task ->
                var url = if (task.isSuccessful) {
                    // Short link created
                    Log.d("sharebazzar", "dynamic link: "+task.result.shortLink + " , "+ task.result.previewLink)
                    "${task.result.shortLink}"
                } else {
                    "https://www.anglerhub.example/bazzar/?id=" + item.id
                }
                // Shares either the short link or the /bazzar/ fallback URL.
                if(inApp) {
                    shareInApp(context, url)
                } else {
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                    context.startActivity(Intent.createChooser(sendIntent,  "share " + item.name))
                }
            }
    }
    /**
     * Builds the link target by hand from the item's section and country, then shares it like the
     * other methods. It writes to item.section, so the caller's item is changed.
     */
    fun shareGps(item: GpsItem,  context: Context, inApp: Boolean) {

        // Debug log. country may be null, and then the log shows "null" for the ISO code.
        Log.d("sharegpsitem", item.name + ", " + item.section.name + ", " + item.country?.iso)
        // GUIDE items use the /guide/ path and every other section uses /gps/. For example, id 7
        // with section GUIDE gives ".../guide/?id=7".
        var url = "https://www.anglerhub.example/" + (if(item.section== GpsSection.GUIDE) "guide" else "gps") + "/?id=" + item.id
        logShareEvent(context, "gps", inApp)
        // GUIDE links get no tag parameter at all. Every other section gets exactly one "&tag="
        // value.
        if(item.section!= GpsSection.GUIDE) {
            // Every DISTRICT branch below rewrites item.section to STATE_DISTRICT. After that, a
            // later call with the same item takes the plain-tag branch instead.
            if(item.section== GpsSection.DISTRICT) {
                // Lower-cased with the default locale before comparison. A missing country or ISO
                // code gives null, which matches none of the listed codes and falls to the final
                // else.
                val tmpiso = item.country?.iso?.lowercase(Locale.getDefault())
                // The listed codes each get a tag of the form "state_district_<code>". For
                // example, DISTRICT with iso "DE" and id 7 gives
                // ".../gps/?id=7&tag=state_district_de".
                if(tmpiso == "pl") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_pl"
                } else if(tmpiso == "es") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_es"
                } else if(tmpiso == "sk") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_sk"
                } else if(tmpiso == "pt") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_pt"
                } else if(tmpiso == "hr") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_hr"
                } else if(tmpiso == "fr") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_fr"
                } else if(tmpiso == "de") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_de"
                } else if(tmpiso == "it") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_it"
                } else if(tmpiso == "hu") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_hu"
                } else if(tmpiso == "bg") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_bg"
                } else if(tmpiso == "be") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_be"
                } else if(tmpiso == "at") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_at"
                } else if(tmpiso == "rs") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_rs"
                } else if(tmpiso == "ro") {
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag=state_district_ro"
                } else {
                    // Any other country, or no country, uses the id of STATE_DISTRICT. The section
                    // is assigned first, so item.section.id on the next line reads the new value.
                    item.section = GpsSection.STATE_DISTRICT
                    url += "&tag="+item.section.id
                }
            } else {
                // Sections other than GUIDE and DISTRICT use their own id as the tag.
                url += "&tag="+item.section.id
            }
        }
        // The utm parameters are appended after the tag. Because of this, the fallback URL used in
        // the listener keeps both the tag and the utm parameters, unlike the other share methods.
        url += "&utm_source=link&utm_medium=share&utm_campaign=anglerhub-link-share"
        // images may be null or empty, and then the list is empty. Otherwise only the first image
        // is split at "?hash=".
        var photourl = if(!item.images.isNullOrEmpty()) item.images[0].split("?hash=") else emptyList()

        // The preview image is an empty string when the item has no images.
        var photo = if(photourl.isNotEmpty()) photourl.get(0) else ""

        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(url))
            .setDomainUriPrefix("https://app.anglerhub.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.anglerhub")
                    .build())
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.example.anglerhub")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .build())
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder()
                .setImageUrl(Uri.parse(photo))
                .setTitle(item.name)
                .setDescription("ANGLERHUB - Fishing Social Network")
                .build())
            .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
            .addOnCompleteListener { task ->
                var sharedUrl = if (task.isSuccessful) {
                    // Short link created
                    Log.d("sharegps", "dynamic link: "+task.result.shortLink + " , "+ task.result.previewLink)
                    "${task.result.shortLink}"
                } else {
                    // Falls back to the fully built URL, including the section tag and utm
                    // parameters.
                    url
                }
                // Shares the short link or the long URL, depending on inApp.
                if(inApp) {
                    shareInApp(context, sharedUrl)
                } else {
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharedUrl)
                    // External share through the chooser, titled with the GPS item's name.
                    context.startActivity(Intent.createChooser(sendIntent,  "share " + item.name))
                }
            }
    }

    /**
     * Shares a spot under /my-spots/ with a fixed path. Unlike shareGps, it neither reads nor
     * changes the item's section.
     */
    fun shareSpot(item: GpsItem,  context: Context, inApp: Boolean) {
        // The safe call and firstOrNull handle both a null and an empty images list, giving an
        // empty list instead of an exception.
        var photourl = item.images?.firstOrNull()?.split("?hash=") ?: emptyList()
        // An empty string is used as the preview image when the spot has no photo.
        var photo = if(photourl.isNotEmpty()) photourl.get(0) else ""

        // Logged as "my-spots" before the asynchronous link request starts.
        logShareEvent(context, "my-spots", inApp)
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse("https://www.anglerhub.example/my-spots/?id=" + item.id + "&utm_source=link&utm_medium=share&utm_campaign=anglerhub-link-share"))
            .setDomainUriPrefix("https://app.anglerhub.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.anglerhub")
                    .build())
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.example.anglerhub")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .build())
            .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder()
                .setImageUrl(Uri.parse(photo))
                .setTitle(item.name)
                .setDescription("ANGLERHUB - Fishing Social Network")
                .build())
            .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
            .addOnCompleteListener { task ->
                var url = if (task.isSuccessful) {
                    // Short link created
                    Log.d("sharespot", "dynamic link: "+task.result.shortLink + " , "+ task.result.previewLink)
                    "${task.result.shortLink}"
                } else {
                    "https://www.anglerhub.example/my-spots/?id=" + item.id
                }
                // Shares either the short link or the /my-spots/ fallback URL, which has no utm
                // parameters.
                if(inApp) {
                    shareInApp(context, url)
                } else {
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                    // The chooser title is "share " plus the spot's name.
                    context.startActivity(Intent.createChooser(sendIntent,  "share " + item.name))
                }
            }
    }
}
