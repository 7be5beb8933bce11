/*
 * Stand-in for JNIWrapper's DefaultLibraryLoader (JNIWrapper can't be had here): the folders that
 * native libraries are looked for in.
 */
package com.jniwrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultLibraryLoader {

    private static final DefaultLibraryLoader INSTANCE = new DefaultLibraryLoader();

    private final List<File> paths = new ArrayList<>();

    public static DefaultLibraryLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void addPath(File path) {
        paths.add(path);
    }

    /**
     * The library's file in the first folder that holds it, or null.
     */
    synchronized File find(String fileName) {
        for (File path : paths) {
            File file = new File(path, fileName);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
