/*
 * Builds a page that loads the TinyMCE editor from its cloud host and sets it up on the page's
 * textarea with the mobile theme, seeded with the given HTML. It reuses the same inline font,
 * size, background and table rules as SpotHtml, and adds a device-width viewport.
 */
package cz.pritanex.pritanex.util;

public class WysiwygHtml {

    private static final String FONT_NAME = "open_sans_regular.ttf";
    private static final String FONT_SIZE = "13px";

    public static String create(String htmlBody) {
        String head = "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<script src=\"https://cdn.tiny.cloud/1/no-api-key/tinymce/4/tinymce.min.js\" referrerpolicy=\"origin\"></script>\n" +
                "<script>tinymce.init({\n" +
                "      menubar: true,\n" +
                "      selector:'textarea',\n" +
                "      theme: 'mobile',\n" +
                "      mobile: { theme: 'mobile' },\n" +
                "      plugins: 'autoresize'\n" +
                "    });</script>" +
                "<style type=\"text/css\">" +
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
                "</style>" +
                "</head>";

        // htmlBody is entity-escaped inside the textarea; the browser decodes it back, so TinyMCE reads it as the initial markup.
        String html = "<html>" + head + "<body>" + "<textarea id=\"mytextarea\">" + escapeTextarea(htmlBody) + "</textarea></body></html>";

        return html;
    }

    /**
     * Escapes only the characters that could end or alter the textarea's raw text. The & comes
     * first, so the & of each new &lt; is not escaped a second time. The < comes next, so a
     * </textarea> inside the body cannot close the element early. A null input becomes the text
     * null. Example: a<b&c becomes a&lt;b&amp;c.
     */
    private static String escapeTextarea(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;");
    }
}
