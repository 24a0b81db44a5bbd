/*
 * Stand-in for the reader's foundation SDK (not served here): an issue archive, a zip file that
 * unpacks into a release folder. Entries that would land outside the target are skipped; a
 * missing or broken archive throws.
 */
package com.evdarix.foundation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CompleteArchive {
    private final File file;

    public CompleteArchive(FoundationContext context, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException("No archive at " + file);
        }
        this.file = file;
    }

    public void unpackTo(String path) throws IOException {
        File target = new File(path).getCanonicalFile();
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries++;
                File out = new File(target, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(target.getPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream stream = new FileOutputStream(out)) {
                        copy(zip, stream);
                    }
                }
            }
        }
        if (entries == 0) {
            throw new IOException("Not an issue archive: " + file);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
