/*
 * Extracts data through three compression services that share one call shape: each takes a target
 * location, a target folder, and either an input stream or the path of a saved archive, and writes
 * the unpacked files under that FileService location. The test data is packed in memory with the
 * xz library's LZMA encoder, a tar writer and java.util.zip, so the expected content is known
 * exactly and compared as strings.
 */
package com.prisaza.dm.android.common.io;

import static org.junit.Assert.assertEquals;

import com.prisaza.dm.android.common.application.CommonApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;
import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** LZMA ("xz --format=lzma"), tar.lzma and zip extraction into a FileService location. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApp.class)
public class CompressionServiceTest {

    private static final String TEXT = "CREATE TABLE exhibitors (id INTEGER);\n";

    @Test
    public void extractsLzmaStreamAndFile() throws IOException {
        StringBuilder data = new StringBuilder();
        // Numbered copies make a long payload that is not a plain repetition, so a cut-off or
        // reordered extract fails the string comparison.
        for (int i = 0; i < 5000; i++) {
            data.append(i).append(TEXT);
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // An uncompressed size of -1 means unknown, so the stream ends with an end marker instead
        // of a stored length.
        LZMAOutputStream lzma = new LZMAOutputStream(packed, new LZMA2Options(), -1);
        lzma.write(data.toString().getBytes("UTF-8"));
        lzma.close();
        FileService fs = FileService.getInstance();

        ICopyDataBase service = new LzmaService("content.sqlite3", null, "Lzma...");
        long size = service.extractInputStream(FileService.INTERNAL, "databases", new ByteArrayInputStream(packed.toByteArray()));
        // The stream form returns the number of bytes written; the payload is ASCII, so its
        // character count equals its byte count.
        assertEquals(data.length(), size);
        assertEquals(data.toString(), fs.getFileContent(FileService.INTERNAL, "databases/content.sqlite3"));

        // The second service is handed the path of a saved archive instead of a stream, as it
        // would be after a download.
        fs.saveFile(FileService.INTERNAL, "cache//map.sqlite3.lzma", new ByteArrayInputStream(packed.toByteArray()), null);
        new LzmaService("map.sqlite3", null).extractInputStream(FileService.INTERNAL, "databases", "cache//map.sqlite3.lzma");
        assertEquals(data.toString(), fs.getFileContent(FileService.INTERNAL, "databases/map.sqlite3"));
    }

    @Test
    public void untarsLzmaEntriesWithFolders() throws IOException {
        FileService fs = FileService.getInstance();
        fs.saveFile(FileService.INTERNAL, "packing/img/a.txt", new ByteArrayInputStream(TEXT.getBytes()), null);
        ByteArrayOutputStream tarBytes = new ByteArrayOutputStream();
        TarOutputStream tar = new TarOutputStream(tarBytes);
        // The folder entry comes before the file inside it; the entry name, not the source path
        // under packing, decides where each lands after extraction.
        tar.putNextEntry(new TarEntry(new File(fs.getPath(FileService.INTERNAL, "packing/img")), "img/"));
        tar.putNextEntry(new TarEntry(new File(fs.getPath(FileService.INTERNAL, "packing/img/a.txt")), "img/a.txt"));
        // The file entry takes its size from the saved file, which holds exactly TEXT, so the
        // bytes written here must be the same TEXT.
        tar.write(TEXT.getBytes());
        tar.close();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        LZMAOutputStream lzma = new LZMAOutputStream(packed, new LZMA2Options(), -1);
        lzma.write(tarBytes.toByteArray());
        lzma.close();
        fs.saveFile(FileService.INTERNAL, "cache//staticcontent.tar.lzma", new ByteArrayInputStream(packed.toByteArray()), null);

        // TarService handles both layers, LZMA then tar, so img/a.txt ends up under staticcontent.
        new TarService("staticcontent.tar", null).extractInputStream(FileService.INTERNAL, "staticcontent", "cache//staticcontent.tar.lzma");
        assertEquals(TEXT, fs.getFileContent(FileService.INTERNAL, "staticcontent/img/a.txt"));
    }

    @Test
    public void unzipsEntriesWithFolders() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("Infolist-static.informationen.plist"));
        zip.write("<plist/>".getBytes());
        // A name ending in "/" is a folder entry with no data; the file after it goes inside.
        zip.putNextEntry(new ZipEntry("img/"));
        zip.putNextEntry(new ZipEntry("img/a.txt"));
        zip.write(TEXT.getBytes());
        zip.close();

        long size = new ZipService("", null).extractInputStream(FileService.INTERNAL, "staticcontent/",
                new ByteArrayInputStream(bytes.toByteArray()));
        FileService fs = FileService.getInstance();
        // The size counts only file data: 8 bytes of "<plist/>" plus TEXT, while the folder entry
        // adds nothing.
        assertEquals(8 + TEXT.length(), size);
        assertEquals("<plist/>", fs.getFileContent(FileService.INTERNAL, "staticcontent/Infolist-static.informationen.plist"));
        assertEquals(TEXT, fs.getFileContent(FileService.INTERNAL, "staticcontent/img/a.txt"));
    }
}
