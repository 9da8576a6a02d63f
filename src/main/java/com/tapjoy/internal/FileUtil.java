package com.tapjoy.internal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtil {
    /**
     * The file's whole text as UTF-8, or null when it cannot be read.
     */
    public static String readString(File file) {
        try {
            // Files.readAllBytes holds the whole file in memory. A missing file throws
            // NoSuchFileException, an IOException, so it also gives null.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeString(File file, String text) throws IOException {
        // Unlike readString this throws. Files.write creates the file or truncates an existing one
        // before writing.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
