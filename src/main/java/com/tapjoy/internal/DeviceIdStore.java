package com.tapjoy.internal;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class DeviceIdStore {
    /**
     * The first file is authoritative and the second is a backup. Empty content counts as absent.
     */
    public static String loadOrCreateId(File file, File file1) {
        String newId = null;
        String primaryId;
        if (file.exists()) {
            primaryId = TextUtil.emptyToNull(FileUtil.readString(file));
        } else {
            primaryId = null;
        }

        String backupId;
        if (file1 != null && file1.exists()) {
            backupId = TextUtil.emptyToNull(FileUtil.readString(file1));
        } else {
            backupId = null;
        }

        // Takes the backup or a new random UUID and writes it to the missing files. Write failures
        // are ignored and the id is still returned.
        if (primaryId == null) {
            newId = backupId;
            backupId = newId;
            if (newId == null) {
                newId = UUID.randomUUID().toString();
                backupId = newId;
                if (file1 != null) {
                    try {
                        FileUtil.writeString(file1, newId);
                        backupId = newId;
                    } catch (IOException e) {
                        backupId = newId;
                    }
                }
            }

            try {
                FileUtil.writeString(file, backupId);
            } catch (IOException e) {
            }

            // Read the saved id back; a mismatch is not acted upon
            FileUtil.readString(file);
            return backupId;
        } else if (backupId == null && file1 != null) {
            try {
                FileUtil.writeString(file1, primaryId);
            } catch (IOException e) {
            }

            return primaryId;
        } else {
            return primaryId;
        }
    }
}
