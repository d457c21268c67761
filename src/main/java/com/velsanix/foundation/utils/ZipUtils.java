/*
 * Unpacks a zip archive into a folder, refusing any entry that would land outside it, and packs or
 * unpacks whole byte arrays in the zlib format of Deflater and Inflater; the methods share no
 * state.
 */
package com.velsanix.foundation.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacking of downloaded zip archives and zlib packing of byte arrays.
 */
public class ZipUtils {

    /** Extracts every entry under outDir, creating folders as needed. */
    public static void unzipFile(String zipPath, String outDir) throws ZipException, IOException {
        File dest = new File(outDir);
        dest.mkdirs();
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                // Canonical paths resolve ".." and links: under /out an entry "a/../../x" becomes
                // /x and is rejected, and the added separator keeps /out2/x from passing as inside
                // /out.
                String destPath = dest.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new ZipException("Entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive may hold a file without a separate entry for its folder, so the
                // parents are made here.
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    public static byte[] compressBytes(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // finish() marks the input as complete; without it finished() never turns true and the
        // loop would not end.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // Frees the native zlib memory, which the garbage collector does not reclaim promptly.
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompressBytes(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // All input was given at once, so needing more input (or a dictionary) with
                // nothing produced means the data is cut short; without this check the loop would
                // spin forever.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("Truncated data");
                }
                out.write(buffer, 0, count);
            }
        } finally {
            // Runs on the exception path too, so the native memory is freed either way.
            inflater.end();
        }
        return out.toByteArray();
    }
}
