/*
 * Copies each listed file into one new zip through a shared 8 KB buffer, closing each entry before
 * the next one starts.
 */
package in.selriren.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipManager {

    // puts the files into one zip file
    public static void zip(List<String> paths, String zipFile) throws IOException {
        byte[] buffer = new byte[8192];
        // An existing zipFile is overwritten; on an IOException the streams close and the
        // exception propagates, which can leave a partial zip.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String path : paths) {
                // Entries take only the file name, so two paths with the same name end in a
                // ZipException for the duplicate entry.
                out.putNextEntry(new ZipEntry(new File(path).getName()));
                try (InputStream in = new FileInputStream(path)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
