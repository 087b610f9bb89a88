/*
 * Stand-in for the Dropbox Core SDK's DropboxAPI (com.dropbox.client2), which no registry serves.
 * The "server" is a local folder: system property dropbox.stub.dir, by default
 * ${java.io.tmpdir}/dropbox-stub. Uploads write files there, metadata lists it, getFile copies out.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /** One file or folder; a folder listed with list=true carries its contents. */
    public static class Entry {
        public String path;
        public boolean isDir;
        public List<Entry> contents;

        public String fileName() {
            return new File(path).getName();
        }
    }

    /** An upload that runs on upload() and can be stopped from another thread by abort(). */
    public interface UploadRequest {
        void abort();

        Entry upload() throws DropboxException;
    }

    static File root() {
        File root = new File(System.getProperty("dropbox.stub.dir",
                System.getProperty("java.io.tmpdir") + "/dropbox-stub"));
        root.mkdirs();
        return root;
    }

    private File resolve(String path) throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
        return new File(root(), path);
    }

    private static Entry entry(File file, String path) {
        Entry entry = new Entry();
        entry.path = path;
        entry.isDir = file.isDirectory();
        return entry;
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        File file = resolve(path);
        if (!file.exists()) {
            throw new DropboxServerException(404, "Path not found: " + path);
        }
        Entry entry = entry(file, path);
        if (entry.isDir && list) {
            String[] names = file.list();
            Arrays.sort(names);
            entry.contents = new ArrayList<Entry>();
            for (String name : names) {
                entry.contents.add(entry(new File(file, name), new File(path, name).getPath()));
            }
        }
        return entry;
    }

    public void getFile(String path, String rev, OutputStream os, ProgressListener listener)
            throws DropboxException {
        File file = resolve(path);
        if (!file.isFile()) {
            throw new DropboxServerException(404, "File not found: " + path);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
    }

    public UploadRequest putFileOverwriteRequest(final String path, final InputStream is,
            final long length, final ProgressListener listener) throws DropboxException {
        final File target = resolve(path);
        return new UploadRequest() {
            private volatile boolean aborted;

            public void abort() {
                aborted = true;
            }

            public Entry upload() throws DropboxException {
                long done = 0;
                long reported = 0;
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = is.read(buffer)) > 0) {
                        if (aborted) {
                            throw new DropboxPartialFileException(done);
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        if (listener != null && now - reported >= listener.progressInterval()) {
                            listener.onProgress(done, length);
                            reported = now;
                        }
                    }
                } catch (IOException e) {
                    throw new DropboxIOException(e);
                }
                if (listener != null) {
                    listener.onProgress(done, length);
                }
                return entry(target, path);
            }
        };
    }
}
