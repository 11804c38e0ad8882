/*
 * Wraps the path of a file that was checked to exist when the asset was built.
 */
package com.lansosdk.box;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A video file to play or export.
 */
public class LSOAsset {

    private final String path;

    public LSOAsset(String path) throws FileNotFoundException {
        // A null path, or one that is missing or names a directory, throws instead of building an
        // asset.
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("LSOAsset: no file at " + path);
        }
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
