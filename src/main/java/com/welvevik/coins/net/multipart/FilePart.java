/*
 * Supplies a file as a multipart field: getBody wraps the file in an httpmime FileBody whose
 * writeTo, when a listener is set, sends the output through a counting stream.
 */
package com.welvevik.coins.net.multipart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

/**
 * A file field, sent under the file's own name; the listener, when set, hears each written block.
 */
public class FilePart extends Part {

    private final File file;
    private ProgressListener listener;

    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        // Checked at construction, so a missing path or a directory fails before any upload
        // starts.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    ContentBody getBody() {
        return new FileBody(file) {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                // The listener is read when writing starts; with none, the bytes go straight to
                // the given stream.
                super.writeTo(listener == null ? out : new FilterOutputStream(out) {
                    private long sent;

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                        // A running total, reported against the file's length: after a first block
                        // of 4096 bytes from a 10000-byte file the listener gets onProgress(4096,
                        // 10000).
                        sent += len;
                        listener.onProgress(sent, file.length());
                    }
                });
            }
        };
    }
}
