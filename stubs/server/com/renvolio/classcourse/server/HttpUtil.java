// Stand-in for the course API server (https://course.example/): the small HTTP helpers of CourseServer.
package com.renvolio.classcourse.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Responses, form and multipart parsing, file types and digests. */
final class HttpUtil {
    private HttpUtil() {
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    static void parseForm(String raw, Map<String, List<String>> form) {
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!name.isEmpty()) {
                    form.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
    }

    /** The part named {@code wanted} of a multipart/form-data body (name = its file name), or null. */
    static Blob multipartFile(byte[] body, String contentType, String wanted) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) {
            return null;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) {
                return null;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head);
            if (name.find() && name.group(1).equals(wanted)) {
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                Blob b = new Blob(Arrays.copyOfRange(body, headEnd + 4, end), type.find() ? type.group(1) : null);
                b.name = file.find() ? file.group(1) : "";
                return b;
            }
            pos = end + 2;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /** Lower-case extension of a file name or URL ("" when none). */
    static String extension(String name) {
        String n = name == null ? "" : name.replaceFirst("[?#].*$", "");
        int dot = n.lastIndexOf('.');
        return dot < 0 || dot < n.lastIndexOf('/') ? "" : n.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String mimeType(String name) {
        String ext = extension(name);
        String[] known = {"txt", "text/plain;charset=UTF-8", "pdf", "application/pdf", "png", "image/png",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "mp4", "video/mp4", "mp3", "audio/mpeg"};
        for (int i = 0; i < known.length; i += 2) {
            if (known[i].equals(ext)) {
                return known[i + 1];
            }
        }
        return "application/octet-stream";
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        return String.format("%0" + (b.length * 2) + "x", new BigInteger(1, b));
    }

    /** Stored bytes: an avatar, an OSS object or an uploaded part. */
    static final class Blob {
        final byte[] bytes;
        final String type;
        String name;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }
}
