/*
 * Returns a persistent device identifier kept in a primary file, with an optional backup copy.
 * Empty or missing contents count as absent. If the primary has no id, the backup's id is written
 * back into it, or a new random UUID goes to both files. If only the backup lacks an id, it is
 * refilled from the primary. Write failures are swallowed, so the returned id may not be stored.
 */
package com.tapjoy.internal;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class DeviceIdStore {
    public static String loadOrCreateId(File idFile, File backupFile) {
        String primaryId;
        if (idFile.exists()) {
            primaryId = TextUtil.emptyToNull(FileUtil.readString(idFile));
        } else {
            primaryId = null;
        }

        String backupId;
        if (backupFile != null && backupFile.exists()) {
            backupId = TextUtil.emptyToNull(FileUtil.readString(backupFile));
        } else {
            backupId = null;
        }

        // The primary wins whenever it has an id, even if the backup holds a different one.
        if (primaryId == null) {
            String newId = backupId;
            if (newId == null) {
                newId = UUID.randomUUID().toString();
                if (backupFile != null) {
                    try {
                        FileUtil.writeString(backupFile, newId);
                    } catch (IOException e) {
                    }
                }
            }

            try {
                FileUtil.writeString(idFile, newId);
            } catch (IOException e) {
            }

            // Read the saved id back; a mismatch is not acted upon
            FileUtil.readString(idFile);
            return newId;
        } else if (backupId == null && backupFile != null) {
            try {
                FileUtil.writeString(backupFile, primaryId);
            } catch (IOException e) {
            }

            return primaryId;
        } else {
            return primaryId;
        }
    }
}
