/*
 * Restore of Drive backups, reusing the LocalRestore logic but pointed at the app cache directory
 * instead of a local backup folder.
 */
package ru.obvador.foreman.backup_gd;

import android.content.Context;

import ru.obvador.foreman.backup.LocalRestore;

/**
 * Restores the backup files that a Drive screen has downloaded into the cache folder, the way
 * LocalRestore restores a local backup folder (the same list of names, array_list_backup).
 */
public class DriveRestore extends LocalRestore {

    public DriveRestore(Context ctx, String[] db_name) {
        super(ctx, ctx.getCacheDir());
    }
}
