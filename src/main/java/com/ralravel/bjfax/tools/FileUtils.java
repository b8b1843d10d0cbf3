package com.ralravel.bjfax.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything it holds. Returns whether the path is gone.
     */
    public static boolean deleteDirectory(File path) {
        File[] children = path.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return path.delete() || !path.exists();
    }

    public static boolean checkFileExists(String strPath) {
        return new File(strPath).exists();
    }

    /**
     * The whole file's bytes, or null when it can't be read.
     */
    public static byte[] convertFileToByteArray(File file) {
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
