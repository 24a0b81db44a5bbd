package com.evdarix.lib.pdfreader;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An issue as the tests make it: two pages, a box file, an html5 box archive with a folder and a summary of two articles. */
public class Issue {
    public static final String MATERIAL = "<material><document><title>Daily</title><subtitle>Weekend &amp; &#201;dition sp&#233;ciale</subtitle>"
            + "<issuedate>2026-12-16</issuedate><issueyear>2026</issueyear><issuemonth>12</issuemonth><issueday>x</issueday>"
            + "%s</document><data>"
            + "<page id='p1' label='1' title='Front' width='600' height='800' boxes='boxes/p1.json'>"
            + "<ldpage format='png' src='ld/p1.png'/><hdpage format='pdf' src='hd/doc.pdf#3' encrypted='true'/>"
            + "<thumbnail format='png' src='th/p1.png'/><tileset xcount='2' ycount='1'>"
            + "<tile format='png' src='t/1.png' width='300' height='800'/><tile format='png' src='t/2.png' width='300' height='800'/></tileset></page>"
            + "<page id='p2' label='2' title='Back' width='800' height='600'><ldpage format='png' src='ld/p2.png'/>"
            + "<hdpage format='pdf' src='hd/doc.pdf'/></page></data></material>";

    public static final String BOXES = "{\"MLPageWidth\": 600, \"MLPageHeight\": \"800\", \"MLPageBoxes\": ["
            + "{\"MLBoxType\": \"link\", \"MLBoxContentURL\": \"https://link\", \"MLBoxRect\": {\"MLBoxLeft\": 0, \"MLBoxTop\": 0, \"MLBoxWidth\": 300, \"MLBoxHeight\": 400}},"
            + "{\"MLBoxType\": \"video\", \"MLBoxContentURL\": \"v.mp4\", \"MLBoxThumbnail\": \"x/resources/th.png\", \"MLBoxRect\": {\"MLBoxLeft\": 150, \"MLBoxTop\": 200, \"MLBoxWidth\": 300, \"MLBoxHeight\": 400}},"
            + "{\"MLBoxType\": \"slideshow\", \"MLBoxHtml5Zip\": \"a/resources/show.zip\", \"MLIconExternalImage\": \"b/resources/icon.png\"},"
            + "{\"MLBoxContentURL\": \"no-type\"}]}";

    public static final String SUMMARY = "{\"articles\": [{\"mid\": \"a1\", \"title\": \"First\", \"html\": \"articles/a1.html\"},"
            + "{\"mid\": \"a2\", \"title\": \"Second\", \"html\": \"articles/a2.html\"}]}";

    public static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The issue's files, the navigation element of material.xml given. */
    public static Map<String, byte[]> files(String navigation) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("material.xml", String.format(MATERIAL, navigation).getBytes(StandardCharsets.UTF_8));
        files.put("ld/p1.png", png(60, 80));
        files.put("ld/p2.png", png(80, 60));
        files.put("boxes/p1.json", BOXES.getBytes(StandardCharsets.UTF_8));
        files.put("resources/show.zip", zip(new TreeMap<>(Map.of("index.html", "<p>show</p>".getBytes(StandardCharsets.UTF_8),
                "../escape.txt", "out".getBytes(StandardCharsets.UTF_8), "js/", new byte[0], "js/show.js", "show()".getBytes(StandardCharsets.UTF_8)))));
        files.put("summary.json", SUMMARY.getBytes(StandardCharsets.UTF_8));
        files.put("articles/a1.html", "<html><head><title>t</title></head><body>First text. More\n\ttext</body></html>".getBytes(StandardCharsets.UTF_8));
        files.put("articles/a2.html", "<html><head></head><body>Second text</body></html>".getBytes(StandardCharsets.UTF_8));
        files.put("../outside.txt", "no".getBytes(StandardCharsets.UTF_8));
        return files;
    }

    /** Writes the issue archive to that file. */
    public static File archive(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(zip(files("")));
        }
        return file;
    }

    /** Writes the unpacked issue into that folder. */
    public static File folder(File folder, String navigation) throws IOException {
        for (Map.Entry<String, byte[]> file : files(navigation).entrySet()) {
            if (!file.getKey().startsWith("..")) {
                File out = new File(folder, file.getKey());
                out.getParentFile().mkdirs();
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    stream.write(file.getValue());
                }
            }
        }
        return folder;
    }
}
