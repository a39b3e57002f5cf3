package server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the news portal's media files (photos, audio, video, e-paper PDFs): makes a
 * placeholder file for a /files/{img,audio,video,epaper}/NAME.EXT path, labelled with NAME.
 */
final class Media {
    private static final Pattern PATH = Pattern.compile("/files/(img|audio|video|epaper)/([\\w.-]+)\\.(png|mp3|mp4|pdf)");

    private Media() {
    }

    static Store.Blob make(String path, int pages) {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) return null;
        String label = m.group(2);
        switch (m.group(3)) {
            case "png": return new Store.Blob(png(label), type(path));
            case "mp3": return new Store.Blob(wav(), type(path));
            case "mp4": return new Store.Blob(mp4(label), type(path));
            default: return new Store.Blob(pdf(label, pages), type(path));
        }
    }

    static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            default: return "application/octet-stream";
        }
    }

    /** A solid block whose colour follows the label, with the label written on it. */
    static byte[] png(String label) {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((label.hashCode() & 0xff) / 255f, 0.5f, 0.7f));
        g.fillRect(0, 0, 640, 360);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(label, Math.max(8, (640 - fm.stringWidth(label)) / 2), 180 + fm.getAscent() / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** One second of a 440 Hz tone as 8 kHz 8-bit mono WAV (served under the .mp3 name). */
    static byte[] wav() {
        int n = 8000;
        byte[] b = new byte[44 + n];
        String head = "RIFF....WAVEfmt ";
        for (int i = 0; i < 16; i++) b[i] = (byte) head.charAt(i);
        le(b, 4, 36 + n);
        le(b, 16, 16);
        le(b, 20, 1 | 1 << 16);        // PCM, 1 channel
        le(b, 24, 8000);               // sample rate
        le(b, 28, 8000);               // byte rate
        le(b, 32, 1 | 8 << 16);        // block align 1, 8 bits
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, b, 36, 4);
        le(b, 40, n);
        for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        return b;
    }

    private static void le(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> 8 * i);
    }

    /** An "ftyp" box followed by a "free" box holding the label: placeholder bytes, not a playable film. */
    static byte[] mp4(String label) {
        byte[] text = label.getBytes(StandardCharsets.US_ASCII);
        byte[] b = new byte[24 + 8 + text.length];
        System.arraycopy("\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1), 0, b, 0, 24);
        b[27] = (byte) (8 + text.length);
        System.arraycopy("free".getBytes(StandardCharsets.US_ASCII), 0, b, 28, 4);
        System.arraycopy(text, 0, b, 32, text.length);
        return b;
    }

    /** A valid PDF with the given number of pages, each saying "TITLE" and "Page i of n". */
    static byte[] pdf(String title, int pages) {
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(3 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        int font = 3 + 2 * pages;
        for (int i = 1; i <= pages; i++) {
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 " + font
                    + " 0 R >> >> /Contents " + (2 + 2 * i) + " 0 R >>");
            String text = "BT /F1 28 Tf 72 760 Td (" + title + ") Tj 0 -48 Td (Page " + i + " of " + pages + ") Tj ET";
            objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
