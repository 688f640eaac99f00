package cz.pritanex.pritanex.util

object WebExternUrlHelper {

    fun checkExternUrl(u: String): String {
        // The prefix is removed wherever it occurs in the string, not only at the start.
        var url = u.replace("file:///android_asset/", "")
        if (!url.startsWith("http://") &&
            !url.startsWith("https://") &&
            !url.startsWith("mailto:") &&
            !url.startsWith("tel:") &&
            !url.startsWith("pritanex://")) {
            if (url.contains("@")) {
                url = "mailto:" + url
            } else {
                url = "http://" + url
            }
        }
        return url
    }
}
