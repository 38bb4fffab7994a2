/*
 * Collects name/value params, then builds a repeatable entity that writes every part behind the
 * same boundary and closes with the boundary followed by "--". A text part carries its value
 * inline. A file part streams the file named by its value as application/octet-stream. getContent
 * renders the whole body into memory, so the size of the files sets how much memory it uses.
 */
package app.image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data request body. A param named "filename=<field>" is a file part, whose value
 * is the file's path; every other param is a text field. Files are read when the body is written.
 */
final class MultipartBody {
    /**
     * Derived from the clock for each instance; the same boundary must appear in the Content-Type
     * header and in every delimiter.
     */
    private final String boundary = "----MultipartBody" + Long.toHexString(System.nanoTime());
    private final List<NameValuePair> parts = new ArrayList<>();

    void addParams(List params) {
        // The list is raw, so its elements must be NameValuePair, or writeTo fails with a
        // ClassCastException.
        parts.addAll(params);
    }

    HttpEntity toEntity() {
        AbstractHttpEntity entity = new AbstractHttpEntity() {
            @Override
            public boolean isRepeatable() {
                return true;
            }

            @Override
            public long getContentLength() {
                // -1 marks the length as unknown, because a file part is only measured as it is
                // copied.
                return -1;
            }

            @Override
            public InputStream getContent() throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                writeTo(out);
                return new ByteArrayInputStream(out.toByteArray());
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                for (NameValuePair part : parts) {
                    String name = part.getName();
                    if (name.startsWith("filename=")) {
                        File file = new File(part.getValue());
                        // substring(9) drops the nine-character "filename=" prefix, so
                        // "filename=photo" becomes the field "photo".
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name.substring(9)
                                + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                        // A missing file throws here, after its part header has already been
                        // written.
                        Files.copy(file.toPath(), out);
                        write(out, "\r\n");
                    } else {
                        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                                + part.getValue() + "\r\n");
                    }
                }
                write(out, "--" + boundary + "--\r\n");
            }

            @Override
            public boolean isStreaming() {
                return false;
            }
        };
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
