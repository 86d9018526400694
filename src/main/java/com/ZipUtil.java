/*
 * Unpacks a zip archive onto disk with java.util.zip. Each entry's bytes go to a file under a
 * target folder, and the folders are created along the way.
 */
package com;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {
    /** Extracts every entry of zipFile under folderPath, keeping the entries' folders. */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File root = new File(folderPath);
        root.mkdirs();
        ZipFile zf = new ZipFile(zipFile);
        // The finally block closes the ZipFile whether extraction finishes or an entry throws;
        // entries written before the failure stay on disk.
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            byte[] buf = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved against root, so "a/b.png" lands in folderPath/a/b.png.
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // This is needed because an archive may list a file without a separate directory
                // entry for its folder, or before that entry.
                target.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                int n;
                // read returns -1 at the end of the entry, and the same 8 KB buffer is reused for
                // every entry.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            }
        } finally {
            zf.close();
        }
    }
}
