/*
 * Builds a full HTML page from plain text for display in a web view. Plain runs are escaped, and
 * URL-like substrings become anchors. The body is styled with a bundled asset font, padding,
 * colour and size.
 */
package cz.pritanex.pritanex.util

class GpsHtml {
    companion object {
        private const val FONT_NAME = "open_sans_regular.ttf"
        private const val FONT_SIZE = "13px"

        fun create(content: String): String {
            val regex = "((https?://)|(www\\.))[-a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,4}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)".toRegex()
            val html = StringBuilder()
            var last = 0
            for (match in regex.findAll(content)) {
                // Escapes the plain text between the previous match and this one.
                html.append(escapeHtml(content.substring(last, match.range.first)))
                val link = escapeHtml(match.value)
                val href = if (match.value.startsWith("www.")) "http://$link" else link
                html.append("<a href=\"").append(href).append("\">").append(link).append("</a>")
                // The range end is inclusive, so the next plain run starts one character after it.
                last = match.range.last + 1
            }
            // Escapes whatever follows the last link, or the whole text when nothing matched.
            html.append(escapeHtml(content.substring(last)))

            return "<html>" +
                "<head>" +
                "<style type=\"text/css\">" +
                "@font-face {" +
                "    font-family: mfont;" +
                "    src: url(\"file:///android_asset/fonts/$FONT_NAME\");" +
                "}" +
                "body {" +
                "    font-family: mfont;" +
                "    padding: 0 12px;" +
                "    color: #10306b;" +
                "    font-size: $FONT_SIZE;" +
                "}" +
                "</style>" +
                "</head>" +
                "<body>" +
                html +
                "</body>" +
                "</html>"
        }

        /**
         * Replaces &, <, >, double quote and apostrophe with entities, so the text is safe in both
         * element content and quoted attributes.
         */
        private fun escapeHtml(text: String): String {
            val sb = StringBuilder(text.length)
            for (c in text) {
                when (c) {
                    '&' -> sb.append("&amp;")
                    '<' -> sb.append("&lt;")
                    '>' -> sb.append("&gt;")
                    '"' -> sb.append("&quot;")
                    '\'' -> sb.append("&#39;")
                    else -> sb.append(c)
                }
            }
            return sb.toString()
        }

    }
}
