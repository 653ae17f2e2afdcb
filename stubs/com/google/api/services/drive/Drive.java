package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the Google Drive API client (google-api-services-drive; its server can't be had
 * here): the "cloud" is a local folder per account, cloud/google/ACCOUNT under the app's files
 * folder. Each file is a sub-folder named by its id that holds the file under its name, so names
 * may repeat as on Drive; upload, list, download and delete move real files.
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
        private final GoogleAccountCredential credential;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, GoogleAccountCredential credential) {
            this.credential = credential;
        }

        public Builder setApplicationName(String name) {
            return this;
        }

        public Drive build() {
            java.io.File cloud = new java.io.File(credential.getContext().getFilesDir(), "cloud");
            return new Drive(new java.io.File(cloud, "google/" + credential.getSelectedAccountName()));
        }
    }

    /** The stored file of an id, or an error as the server gives for an unknown id. */
    private java.io.File content(String id) throws IOException {
        java.io.File[] files = new java.io.File(folder, id).listFiles();
        // The error is a plain IOException, not the library's GoogleJsonResponseException with
        // status 404, so callers that check that status find no match.
        if (files == null || files.length != 1) throw new IOException("File not found: " + id);
        return files[0];
    }

    private com.google.api.services.drive.model.File metadata(String id) throws IOException {
        java.io.File f = content(id);
        return new com.google.api.services.drive.model.File().setId(id).setName(f.getName())
                .setSize(f.length()).setModifiedTime(new DateTime(f.lastModified()));
    }

    private com.google.api.services.drive.model.File write(String id, String name, AbstractInputStreamContent content) throws IOException {
        java.io.File dir = new java.io.File(folder, id);
        java.io.File[] old = dir.listFiles();
        if (old != null) for (java.io.File f : old) if (!f.getName().equals(name)) f.delete();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot write " + dir);
        try (OutputStream out = new FileOutputStream(new java.io.File(dir, name))) {
            content.writeTo(out);
        }
        return metadata(id);
    }

    public class Files {
        public List list() {
            return new List();
        }

        public Create create(com.google.api.services.drive.model.File metadata, AbstractInputStreamContent content) {
            return new Create(metadata, content);
        }

        public Update update(String fileId, com.google.api.services.drive.model.File metadata, AbstractInputStreamContent content) {
            return new Update(fileId, metadata, content);
        }

        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public class List {
            public List setSpaces(String spaces) {
                return this;
            }

            /**
             * Spaces are ignored and every file of the account's folder comes back in one page,
             * with size and modified time filled in; the library pages its results and, unless
             * fields are set, returns only id, name, mime type and kind.
             */
            public FileList execute() throws IOException {
                java.util.List<com.google.api.services.drive.model.File> files = new ArrayList<>();
                String[] ids = folder.list();
                if (ids != null) for (String id : ids) files.add(metadata(id));
                return new FileList().setFiles(files);
            }
        }

        public class Create {
            private final com.google.api.services.drive.model.File metadata;
            private final AbstractInputStreamContent content;

            Create(com.google.api.services.drive.model.File metadata, AbstractInputStreamContent content) {
                this.metadata = metadata;
                this.content = content;
            }

            public com.google.api.services.drive.model.File execute() throws IOException {
                return write(UUID.randomUUID().toString(), metadata.getName(), content);
            }
        }

        public class Update {
            private final String id;
            private final com.google.api.services.drive.model.File metadata;
            private final AbstractInputStreamContent content;

            Update(String id, com.google.api.services.drive.model.File metadata, AbstractInputStreamContent content) {
                this.id = id;
                this.metadata = metadata;
                this.content = content;
            }

            /** Keeps the name unless the metadata gives a new one. */
            public com.google.api.services.drive.model.File execute() throws IOException {
                // A null content still reaches write and throws there, where the library's update
                // with no media changes only the metadata; a new name writes a new file and
                // deletes the old one.
                String name = metadata != null && metadata.getName() != null ? metadata.getName() : content(id).getName();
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
            private final MediaHttpDownloader downloader = new MediaHttpDownloader();

            Get(String id) {
                this.id = id;
            }

            public MediaHttpDownloader getMediaHttpDownloader() {
                return downloader;
            }

            public void executeMediaAndDownloadTo(OutputStream out) throws IOException {
                java.io.File f = content(id);
                try (InputStream in = new FileInputStream(f)) {
                    downloader.download(in, f.length(), out);
                }
            }
        }
    }
}
