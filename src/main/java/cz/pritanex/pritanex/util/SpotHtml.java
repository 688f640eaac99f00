/*
 * Wraps an HTML fragment in a complete page whose inline stylesheet loads a font from the Android
 * app assets and sets one text size, a background colour and table border rules. The fragment is
 * inserted unchanged, so any markup in it is rendered as it is.
 */
package cz.pritanex.pritanex.util;

public class SpotHtml {

    private static final String FONT_NAME = "open_sans_regular.ttf";
    private static final String FONT_SIZE = "13px";

    public static String create(String htmlBody) {
        String style = "<style type=\"text/css\">" +
                "@font-face {" +
                "    font-family: mfont;" +
                "    src: url(\"file:///android_asset/fonts/" + FONT_NAME + "\");" +
                "}" +
                "body {" +
                "    font-family: mfont;" +
                "    padding: 0 0px;" +
                "    margin: 0 0px;" +
                "    word-wrap: break-word;" +
                "    font-size: " + FONT_SIZE + ";" +
                "    -webkit-user-select: none;" +
                "    background-color: #f2f6fd;" +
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

        String htmlStart = "<html><head>" + style + "</head><body>";
        // A null htmlBody becomes the text null here, because Java string concatenation converts
        // null that way.
        String html = htmlStart + htmlBody + "</body></html>";

        return html;
    }
}
