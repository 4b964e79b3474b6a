/* Stand-in server, part of StandInServer: a ticket's barcode image and its pass file (unsigned). */
package standin.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Builds the QR image and a pass package for a ticket. The package holds only pass.json and
 * manifest.json, with no signature file, so it is not a signed Wallet pass; Apple Wallet does not
 * open an unsigned pass.
 */
final class TicketFiles {

    private TicketFiles() {
    }

    /** The barcode text as a QR code, PNG. */
    static byte[] barcodePng(String text) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** A pass package: pass.json and manifest.json (SHA-1 of each file); no signature. */
    static byte[] pass(JSONObject ticket) throws IOException, JSONException {
        JSONObject pass = new JSONObject()
                .put("formatVersion", 1)
                .put("passTypeIdentifier", "pass.com.prisaza.dm.venue.emo")
                .put("serialNumber", ticket.getString("registrationCode"))
                .put("organizationName", "Emo")
                .put("description", ticket.getString("title"))
                .put("eventTicket", new JSONObject()
                        .put("primaryFields", new JSONArray().put(new JSONObject().put("key", "title").put("label", "Ticket").put("value", ticket.getString("title"))))
                        .put("secondaryFields", new JSONArray().put(new JSONObject().put("key", "type").put("label", "Type").put("value", ticket.getString("type")))))
                .put("barcode", new JSONObject().put("format", "PKBarcodeFormatQR").put("message", ticket.getString("barcodeText"))
                        .put("messageEncoding", "iso-8859-1"));
        byte[] passBytes = pass.toString(2).getBytes(StandardCharsets.UTF_8);
        byte[] manifest = new JSONObject().put("pass.json", sha1(passBytes)).toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("pass.json"));
            zip.write(passBytes);
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(manifest);
        }
        return out.toByteArray();
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
