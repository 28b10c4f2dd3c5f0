/*
 * Builds a multipart/form-data request body. Each addPart stores an encoded part header in headers
 * and its body (bytes, File or InputStream) at the same index in bodies, and writeTo walks the two
 * lists together. The total length is never worked out, so the body is sent chunked.
 */
package com.vallenix.android.common.network.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Consts;
import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body: text fields, files and streams, written in the order added. Files
 * and streams are read only when the body is written, so it can be sent once.
 */
public class SimpleMultipartEntity extends AbstractHttpEntity {

    private static final byte[] CRLF = "\r\n".getBytes(Consts.ASCII);

    /**
     * A random UUID without its dashes is 32 hex characters, and with the "----" prefix it is
     * unlikely to appear inside any part's data.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

    /**
     * Parallel lists: index i of each holds one part.
     */
    private final List<byte[]> headers = new ArrayList<byte[]>();
    private final List<Object> bodies = new ArrayList<Object>();

    public SimpleMultipartEntity() {
        setContentType("multipart/form-data; boundary=" + boundary);
        setChunked(true);
    }

    public void addPart(String key, String value) {
        // The key goes between quotes as given; the value is encoded as UTF-8.
        addPart("Content-Disposition: form-data; name=\"" + key + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n", value.getBytes(Consts.UTF_8));
    }

    public void addPart(String key, File file) {
        addPart(fileHeader(key, file.getName()), file);
    }

    public void addPart(String key, String fileName, InputStream in) {
        addPart(fileHeader(key, fileName), in);
    }

    private String fileHeader(String key, String fileName) {
        return "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n";
    }

    private void addPart(String header, Object body) {
        // The caller's header already ends in CRLF, and this adds another, giving the blank line
        // before the body. For addPart("a", "x") the part is "--boundary", CRLF, the disposition
        // line, the content-type line, an empty line, then "x".
        headers.add(("--" + boundary + "\r\n" + header + "\r\n").getBytes(Consts.UTF_8));
        bodies.add(body);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < headers.size(); i++) {
            out.write(headers.get(i));
            Object body = bodies.get(i);
            if (body instanceof byte[]) {
                out.write((byte[]) body);
            } else if (body instanceof File) {
                // A File is opened and closed here; a caller's InputStream is read to its end but
                // not closed.
                InputStream in = new FileInputStream((File) body);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
            } else {
                copy((InputStream) body, out);
            }
            // Ends each body so the next boundary line starts on a new line.
            out.write(CRLF);
        }
        // The closing delimiter is the boundary followed by "--".
        out.write(("--" + boundary + "--\r\n").getBytes(Consts.ASCII));
        out.flush();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Builds the whole body in memory through writeTo, which reads any file or stream parts.
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public long getContentLength() {
        return -1;
    }

    @Override
    public boolean isRepeatable() {
        // An InputStream part can be read only once.
        return false;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
