package cz.pritanex.pritanex.util;

public class DistrictHtml {

    /**
     * Both constants are inserted into the CSS below, so the font file must exist under
     * assets/fonts with exactly this name.
     */
    private static final String FONT_NAME = "open_sans_regular.ttf";
    private static final String FONT_SIZE = "13px";

    /**
     * Wraps the HTML text of a fishing district (main text, rules, permit or association) in a full
     * page with the app font. The text is inserted unescaped: it carries its own markup, tables and
     * links, including the "gps://" links that the district dialogs open on the map. Images and
     * tables are kept within the screen width. A null text gives an empty page.
     */
    public static String create(String htmlBody) {
        String style = "<style type=\"text/css\">" +
                "@font-face {" +
                "    font-family: mfont;" +
                "    src: url(\"file:///android_asset/fonts/" + FONT_NAME + "\");" +
                "}" +
                "body {" +
                "    font-family: mfont;" +
                "    padding: 0 12px;" +
                "    margin: 0 0px;" +
                "    word-wrap: break-word;" +
                "    color: #10306b;" +
                "    font-size: " + FONT_SIZE + ";" +
                "}" +
                "a {" +
                "    color: #0899ff;" +
                "}" +
                "img {" +
                "    max-width: 100%;" +
                "    height: auto;" +
                "}" +
                "td {" +
                "   border: 1px solid #e0e0e0;" +
                "   padding: 2px 4px;" +
                "}" +
                "table {" +
                "   width: 100%;" +
                "   border-spacing: 0;" +
                "   border-collapse: collapse;" +
                "   font-size: " + FONT_SIZE + ";" +
                "   font-family: mfont;" +
                "}" +
                "</style>";

        String htmlStart = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                style + "</head><body>";

        return htmlStart + (htmlBody == null ? "" : htmlBody) + "</body></html>";
    }
}
