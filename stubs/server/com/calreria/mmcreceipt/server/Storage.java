// Stands in for the app server's file storage: the documents' files, served at the stand-in's own
// address (GET /files/…, without a token, as the storage's links are fetched by image loaders and
// viewers), so that the urls in its answers load. An upload's files are the bytes it sent
// (State.files, kept by Banks.upload); the documents and statement templates of data.json name their
// files by a path here (made the stand-in's url at start) and get one plain placeholder: a one-page
// PDF for a .pdf, else a small gray PNG image, both made here. Any other path is not found.
package com.calreria.mmcreceipt.server;

import com.calreria.mmcreceipt.server.State.Document;
import com.calreria.mmcreceipt.server.State.StatementFormat;
import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.imageio.ImageIO;

class Storage {
    static void register(Server s) {
        for (Document d : s.state.documents) {
            d.url = here(s, d.url);
            d.bankStatementUrl = here(s, d.bankStatementUrl);
        }
        for (StatementFormat f : s.state.statementFormats) f.formatUrl = here(s, f.formatUrl);
    }

    /** A path of data.json as a url of the stand-in. */
    static String here(Server s, String url) {
        return url != null && url.startsWith("/") ? s.url() + url : url;
    }

    // GET /files/<path> → the file's bytes
    static void serve(Server s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        s.calls.add(ex.getRequestMethod() + " " + Server.BACKEND + path);
        byte[] bytes;
        synchronized (s.state) {
            bytes = s.state.files.get(path);
            if (bytes == null && named(s.state, s.url() + path)) bytes = path.endsWith(".pdf") ? PDF : IMAGE;
        }
        try {
            if (bytes == null || !ex.getRequestMethod().equals("GET")) {
                ex.sendResponseHeaders(bytes == null ? 404 : 405, -1);
                return;
            }
            String type = bytes == IMAGE ? "image/png" : URLConnection.guessContentTypeFromName(path);
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    /** A document's or statement format's url is [url]. */
    static boolean named(State st, String url) {
        for (Document d : st.documents) {
            if (url.equals(d.bankStatementUrl) || d.url != null && Arrays.asList(d.url.split(",")).contains(url)) return true;
        }
        for (StatementFormat f : st.statementFormats) if (url.equals(f.formatUrl)) return true;
        return false;
    }

    static final byte[] IMAGE = image(), PDF = pdf();

    /** A plain light gray page, 120 × 160. */
    static byte[] image() {
        BufferedImage page = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < page.getHeight(); y++) for (int x = 0; x < page.getWidth(); x++) page.setRGB(x, y, 0xE0E0E0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(page, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** An empty one-page PDF (US letter), its cross-reference table counted from the objects. */
    static byte[] pdf() {
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
