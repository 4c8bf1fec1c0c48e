/*
 * Extracts a zip archive into a target folder and creates that folder when constructed. unzip
 * streams entries one at a time and skips any whose resolved path falls outside the target. It
 * creates directory entries and copies file entries in 4096-byte chunks. On the first exception it
 * closes the open streams and returns false.
 */
package com.mirino.spotlight.sdk.utils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    private File mZipFile;
    private String mLocation;

    public Decompress(File zipFile, File unzipLocation) {
        mZipFile = zipFile;
        // The trailing slash lets entry names be appended straight onto the path.
        mLocation = unzipLocation.getAbsolutePath() + "/";
        dirChecker("");
    }

    /**
     * Returns false if any entry could not be extracted.
     */
    public boolean unzip() {
        // Skipped entries do not make this return false; only an exception does, and any entries
        // already written stay on disk.
        ZipInputStream zin = null;
        OutputStream fout = null;
        try {
            FileInputStream fin = new FileInputStream(mZipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                SpotlightLog.v("Decompress Unzipping " + ze.getName());

                // Skip entries whose path would resolve outside the target folder
                if (!isInsideLocation(ze.getName())) {
                    SpotlightLog.e("Decompress skipping entry " + ze.getName());
                    continue;
                }

                if (ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {
                    // Creates the parent folders first, since a zip may list a file before its
                    // directory entry or without one.
                    new File(mLocation + ze.getName()).getParentFile().mkdirs();
                    fout = new BufferedOutputStream(new FileOutputStream(mLocation + ze.getName()));

                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, len);
                    }

                    if (fout != null) {
                        fout.close();
                    }

                    zin.closeEntry();
                }

            }

            zin.close();
        } catch (Exception e) {
            SpotlightLog.e("Decompress error" + e.toString());
            close(fout);
            close(zin);
            return false;
        }
        return true;
    }

    /**
     * Closes quietly, ignoring null and logging any IOException, so cleanup in unzip's catch
     * cannot throw.
     */
    private void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            SpotlightLog.e("Decompress close error" + e.toString());
        }
    }

    /**
     * Compares canonical paths so that .. segments are resolved first. The base gets a trailing
     * separator so a sibling such as /c/ad_x2 does not pass as inside /c/ad_x. Example: with
     * location /c/ad_x/, the entry ../evil resolves to /c/evil and is rejected, while a/b.html
     * resolves to /c/ad_x/a/b.html and is kept.
     */
    private boolean isInsideLocation(String name) throws IOException {
        String base = new File(mLocation).getCanonicalPath() + File.separator;
        return new File(mLocation + name).getCanonicalPath().startsWith(base);
    }

    /**
     * Creates the folder under the target location unless it is already a directory; an empty name
     * creates the target folder itself.
     */
    private void dirChecker(String dir) {
        File f = new File(mLocation + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
