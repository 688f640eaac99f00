package cz.pritanex.pritanex.util;

import java.util.regex.Pattern;

public class BlogHtml {

    /**
     * Both constants are inserted into the CSS below, so the font file must exist under
     * assets/fonts with exactly this name.
     */
    private static final String FONT_NAME = "open_sans_regular.ttf";
    private static final String FONT_SIZE = "15px";

    /**
     * Markup such as "<p>", "</b>" or "<br/>". Text without any is taken as plain text.
     */
    private static final Pattern TAG = Pattern.compile("</?[a-zA-Z][^>]*>");

    /**
     * Wraps a post text in a full page with the app font. Blog texts come from the editor as HTML
     * and are inserted unescaped; their images, videos and tables are fitted to the screen width.
     * A blog text without markup is escaped and keeps its line breaks. A null text gives an empty
     * page.
     */
    public static String create(String text) {
        return create(text, text != null && TAG.matcher(text).find());
    }

    /**
     * As create(text), with html saying whether the text is markup. A bazaar ad's description is
     * typed as plain text, so it is always escaped, tags included.
     */
    public static String create(String text, boolean html) {
        String body;
        if (text == null) {
            body = "";
        } else if (html) {
            body = text;
        } else {
            body = escapeHtml(text).replace("\r\n", "\n").replace("\n", "<br>");
        }

        String style = "<style type=\"text/css\">" +
                "@font-face {" +
                "    font-family: mfont;" +
                "    src: url(\"file:///android_asset/fonts/" + FONT_NAME + "\");" +
                "}" +
                "body {" +
                "    font-family: mfont;" +
                "    padding: 0 12px;" +
                "    margin: 0;" +
                "    color: #10306b;" +
                "    word-wrap: break-word;" +
                "    font-size: " + FONT_SIZE + ";" +
                "    line-height: 1.5;" +
                "    -webkit-user-select: none;" +
                "}" +
                "a {" +
                "    color: #1e6091;" +
                "}" +
                "img, video {" +
                "    max-width: 100%;" +
                "    height: auto;" +
                "}" +
                "iframe {" +
                "    max-width: 100%;" +
                "}" +
                "td {" +
                "   border: 1px solid #e0e0e0;" +
                "}" +
                "table {" +
                "   width: 100%;" +
                "   border-spacing: 0;" +
                "   border-collapse: collapse;" +
                "   font-size: " + FONT_SIZE + ";" +
                "   font-family: mfont;" +
                "}" +
                "</style>";

        return "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                style +
                "</head><body>" +
                body +
                "</body></html>";
    }

    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
