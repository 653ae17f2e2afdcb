package com.huawei.cloud.services.drive;

import android.content.Context;

import com.huawei.cloud.base.auth.DriveCredential;
import com.huawei.cloud.base.http.FileContent;
import com.huawei.cloud.base.util.DateTime;
import com.huawei.cloud.services.drive.model.File;
import com.huawei.cloud.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

/**
 * Stand-in for the Huawei Drive client (Drive kit; its server can't be had here): the "cloud"
 * is a local folder per Huawei ID, cloud/huawei/UNIONID under the app's files folder. Each file
 * is a sub-folder named by its id that holds the file under its name, so names may repeat as on
 * the server; upload, list (by pages and cursor), download and delete move real files.
 */
public class Drive {
    private final java.io.File folder;

    Drive(java.io.File folder) {
        this.folder = folder;
    }

    public Files files() {
        return new Files();
    }

    public static class Builder {
        private final DriveCredential credential;
        private final Context context;

        public Builder(DriveCredential credential, Context context) {
            this.credential = credential;
            this.context = context;
        }

        public Drive build() {
            java.io.File cloud = new java.io.File(context.getFilesDir(), "cloud");
            return new Drive(new java.io.File(cloud, "huawei/" + credential.getUnionId()));
        }
    }

    /** The stored file of an id, or an error as the server gives for an unknown id. */
    private java.io.File content(String id) throws IOException {
        java.io.File[] files = new java.io.File(folder, id).listFiles();
        if (files == null || files.length != 1) throw new IOException("File not found: " + id);
        return files[0];
    }

    private File metadata(String id) throws IOException {
        java.io.File f = content(id);
        return new File().setId(id).setFileName(f.getName())
                .setTimes(new DateTime(f.getParentFile().lastModified()), new DateTime(f.lastModified()));
    }

    private File write(String id, String name, FileContent content) throws IOException {
        java.io.File dir = new java.io.File(folder, id);
        java.io.File[] old = dir.listFiles();
        if (old != null) for (java.io.File f : old) if (!f.getName().equals(name)) f.delete();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot write " + dir);
        try (InputStream in = new FileInputStream(content.getFile());
             OutputStream out = new FileOutputStream(new java.io.File(dir, name))) {
            copy(in, out);
        }
        return metadata(id);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
    }

    public class Files {
        public List list() {
            return new List();
        }

        public Create create(File metadata, FileContent content) {
            return new Create(metadata, content);
        }

        public Update update(String fileId, File metadata, FileContent content) {
            return new Update(fileId, metadata, content);
        }

        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        /** Lists by file name, a page at a time; the cursor is the index of the next page. */
        public class List {
            private int pageSize = 100, start;

            public List setPageSize(int pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public List setCursor(String cursor) {
                // The cursor must be a decimal index made by this stub; anything else, null
                // included, throws NumberFormatException, while the server takes an opaque cursor.
                start = Integer.parseInt(cursor);
                return this;
            }

            public List setFields(String fields) {
                return this;
            }

            public List setContainers(String containers) {
                return this;
            }

            public List setQueryParam(String query) {
                return this;
            }

            public List setOrderBy(String orderBy) {
                return this;
            }

            /**
             * Query, containers, fields and order are ignored: every file of the folder is listed,
             * sorted by name, while the server filters by the query.
             */
            public FileList execute() throws IOException {
                java.util.List<File> all = new ArrayList<>();
                String[] ids = folder.list();
                if (ids != null) for (String id : ids) all.add(metadata(id));
                all.sort(Comparator.comparing(File::getFileName));
                int end = Math.min(all.size(), start + pageSize);
                // With 250 files and page size 100, cursor 100 gives files 100 to 199 and cursor
                // 200; cursor 200 gives the last 50 and no cursor.
                return new FileList(new ArrayList<>(all.subList(Math.min(start, end), end)),
                        end < all.size() ? String.valueOf(end) : null);
            }
        }

        public class Create {
            private final File metadata;
            private final FileContent content;

            Create(File metadata, FileContent content) {
                this.metadata = metadata;
                this.content = content;
            }

            public Create setFields(String fields) {
                return this;
            }

            public File execute() throws IOException {
                return write(UUID.randomUUID().toString(), metadata.getFileName(), content);
            }
        }

        public class Update {
            private final String id;
            private final File metadata;
            private final FileContent content;

            Update(String id, File metadata, FileContent content) {
                this.id = id;
                this.metadata = metadata;
                this.content = content;
            }

            public Update setFields(String fields) {
                return this;
            }

            /** Keeps the name unless the metadata gives a new one. */
            public File execute() throws IOException {
                String name = metadata.getFileName() != null ? metadata.getFileName() : content(id).getName();
                return write(id, name, content);
            }
        }

        public class Delete {
            private final String id;

            Delete(String id) {
                this.id = id;
            }

            public Void execute() throws IOException {
                java.io.File f = content(id);
                if (!f.delete() || !f.getParentFile().delete()) throw new IOException("Cannot delete " + id);
                return null;
            }
        }

        public class Get {
            private final String id;

            Get(String id) {
                this.id = id;
            }

            /** The server's chunked downloader: the local folder needs none. */
            public void getMediaHttpDownloader() {
            }

            public void executeContentAndDownloadTo(OutputStream out) throws IOException {
                try (InputStream in = new FileInputStream(content(id))) {
                    copy(in, out);
                }
            }
        }
    }
}
