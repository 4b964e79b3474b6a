/* Stand-in server, part of StandInServer: the PDF list of bookmarks, written by hand. */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a one-font PDF by hand: the catalog, the page tree and the font come first, then a page
 * and its content stream for each 45 lines, with the cross-reference offsets taken from the output
 * size. All text goes out as ISO-8859-1, so Java turns characters outside Latin-1 into '?' in the
 * document.
 */
final class AccountPdf {

    private static final int LINES_PER_PAGE = 45;

    private AccountPdf() {
    }

    /** A PDF with a title and one line per bookmark ("Exhibitor EX001: note"), A4, Helvetica. */
    static byte[] bookmarks(JSONArray bookmarks, String lang) throws JSONException {
        List<String> lines = new ArrayList<>();
        lines.add("de".equals(lang) ? "Meine Merkliste" : "My bookmarks");
        for (int i = 0; i < bookmarks.length(); i++) {
            JSONObject bookmark = bookmarks.getJSONObject(i);
            String type = bookmark.optString("type");
            String text = bookmark.isNull("text") ? "" : bookmark.optString("text");
            lines.add(type.substring(type.lastIndexOf('.') + 1) + " " + bookmark.optString("id") + (text.isEmpty() ? "" : ": " + text));
        }
        int pages = (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE;
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder("BT /F1 12 Tf 56 790 Td 16 TL\n");
            for (String line : lines.subList(p * LINES_PER_PAGE, Math.min(lines.size(), (p + 1) * LINES_PER_PAGE))) {
                content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            content.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
