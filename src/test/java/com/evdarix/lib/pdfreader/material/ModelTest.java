/*
 * Checks that a Material built from an issue folder exposes the document's metadata, its pages and
 * each page's resources. It also checks that reverse navigation reorders the pages, that page
 * resources round-trip through a Parcel, and that page boxes are page fractions hit-tested last
 * box first. The last case checks that an HTML5 box archive is extracted into the cache directory
 * once. Each case builds its folder with Issue.folder, opens it as a Release, and wraps the
 * manifest's first product in a Material.
 */
package com.evdarix.lib.pdfreader.material;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.evdarix.foundation.Foundation;
import com.evdarix.foundation.Release;
import com.evdarix.lib.pdfreader.Issue;
import com.evdarix.lib.pdfreader.R;
import com.evdarix.lib.pdfreader.box.Box;
import com.evdarix.lib.pdfreader.box.BoxPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    /**
     * Every folder is created under the application's files directory, so the asserted paths end
     * with the folder name passed to material().
     */
    private final File root = RuntimeEnvironment.getApplication().getFilesDir();

    /**
     * navigation is text handed to Issue.folder. The tests pass either an empty string or a
     * navigation element with direction reverse, and only the manifest's first product is used.
     */
    private Material material(String name, String navigation) throws Exception {
        File folder = Issue.folder(new File(root, name), navigation);
        return new Material(new Release(Foundation.createContext(RuntimeEnvironment.getApplication()), folder.getPath())
                .getManifest().getProducts()[0]);
    }

    @Test
    public void materialReadsTheDocumentAndItsPages() throws Exception {
        Material material = material("issue", "");
        assertEquals("Daily", material.getTitle());
        // The parser hands the text over in several chunks.
        assertEquals("Weekend & \u00c9dition sp\u00e9ciale", material.getSubtitle());
        assertEquals("2026-12-16", material.getIssueDate());
        assertEquals(2026, material.getYear());
        assertEquals(12, material.getMonth());
        assertEquals(0, material.getDay());
        assertFalse(material.isReverse());
        assertEquals(2, material.getPages().length);
        MaterialPage front = material.getPage(0);
        assertEquals("p1", front.getId());
        assertTrue(front.getLdPageUri().getPath().endsWith("/issue/ld/p1.png"));
        assertTrue(front.getThumbnailUri().getPath().endsWith("/issue/th/p1.png"));
        assertEquals("hd/doc.pdf", front.getHdPath());
        // The front page points at page 3 of hd/doc.pdf while the second page points at page 1. HD
        // page numbers therefore come from each page's own data, not from its position.
        assertEquals(3, front.getHdPageNumber());
        assertTrue(front.getHdEncrypted());
        assertEquals(1, material.getPage(1).getHdPageNumber());
        assertEquals(2, front.getTileSet().getTiles().size());
        // Index 2 is one past the last of the two pages, and getPage answers null rather than
        // throwing.
        assertNull(material.getPage(2));
    }

    @Test
    public void reverseNavigationReordersAndReindexesThePages() throws Exception {
        // With direction reverse, p2 comes first, and each page's index is its new position rather
        // than its place in the source.
        Material material = material("reverse", "<navigation direction='reverse'/>");
        assertTrue(material.isReverse());
        assertEquals("p2", material.getPage(0).getId());
        assertEquals(0, material.getPage(0).getIndex());
        assertEquals(1, material.getPage(1).getIndex());
    }

    @Test
    public void pageResourcesSurviveAParcel() {
        MaterialPage.PageResources resources = new MaterialPage.PageResources();
        resources.hdSrc = "hd/doc.pdf";
        resources.hdPageNumber = 3;
        resources.ldEncrypted = true;
        resources.width = 600;
        resources.landscape = true;
        Parcel parcel = Parcel.obtain();
        resources.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading; otherwise CREATOR would start reading after
        // the data just written.
        parcel.setDataPosition(0);
        MaterialPage.PageResources copy = MaterialPage.PageResources.CREATOR.createFromParcel(parcel);
        assertEquals("hd/doc.pdf", copy.hdSrc);
        assertEquals(3, copy.hdPageNumber);
        assertTrue(copy.ldEncrypted);
        // width is compared with a zero delta, so it is a floating value that must come back
        // exactly.
        assertEquals(600, copy.width, 0);
        assertTrue(copy.landscape);
    }

    @Test
    public void boxesAreReadAsPageFractionsAndLookedUpLastFirst() throws Exception {
        BoxPage boxes = material("boxes", "").getPage(0).getBoxPage();
        assertEquals(3, boxes.getBoxArray().length);
        Box link = boxes.getBoxArray()[0];
        // A right and bottom of 0.5 mean the link box spans the top-left quarter of the page, in
        // fractions of the page size.
        assertEquals(0.5f, link.getRect().right, 0.001);
        assertEquals(0.5f, link.getRect().bottom, 0.001);
        assertEquals(R.drawable.ic_insert_link_black_60dp, link.getIconRes());
        Box video = boxes.getBoxArray()[1];
        assertEquals(R.drawable.ic_play_circle_filled_black_60dp, video.getIconRes());
        assertTrue(video.getThumbnailPath().endsWith("/boxes/resources/th.png"));
        Box slideshow = boxes.getBoxArray()[2];
        assertEquals(0, slideshow.getIconRes());
        assertTrue(slideshow.getExternalImagePath().endsWith("/boxes/resources/icon.png"));

        // The point (0.4, 0.4) lies in both the link and the video box. With no type filter the
        // video box wins because it comes later in the array, so lookup runs from last to first.
        assertSame(video, boxes.findBox(0.4f, 0.4f, null));
        // Filtering on type link skips the later video box and returns the link box.
        assertSame(link, boxes.findBox(0.4f, 0.4f, "link"));
        // findBoxesAt returns every hit of the given types in array order, not in lookup order.
        assertEquals(List.of(link, video), boxes.findBoxesAt(0.4f, 0.4f, List.of("link", "video")));
        assertSame(link, boxes.findBoxAt(0.4f, 0.4f, List.of("link")));
        // (0.9, 0.1) lies in no box, so null is returned.
        assertNull(boxes.findBox(0.9f, 0.1f, null));
        assertEquals(List.of(video), boxes.findBoxesOfTypes(List.of("video")));
        // A page without boxes gives an empty array, not null.
        assertEquals(0, material("boxes", "").getPage(1).getBoxPage().getBoxArray().length);
    }

    @Test
    public void html5ArchiveIsUnzippedOnceIntoTheCache() throws Exception {
        // The third box of the html5 folder is the one with an archive.
        Box slideshow = material("html5", "").getPage(0).getBoxPage().getBoxArray()[2];
        File dir = slideshow.getCachedHtml5Dir(RuntimeEnvironment.getApplication());
        File index = new File(dir, "index.html");
        assertTrue(index.isFile());
        assertTrue(new File(dir, "js/show.js").isFile());
        assertTrue(dir.getPath().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
        // No file named escape.txt appears beside the extracted folder, so extraction writes only
        // inside dir.
        assertFalse(new File(dir.getParentFile(), "escape.txt").exists());
        // Deleting index.html and asking again returns the same File object without recreating the
        // file. The directory is remembered per box, not checked against the disk.
        index.delete();
        assertSame(dir, slideshow.getCachedHtml5Dir(RuntimeEnvironment.getApplication()));
        assertFalse(index.exists());
        // The first box has no archive, so it has no cached directory.
        assertNull(material("html5", "").getPage(0).getBoxPage().getBoxArray()[0].getCachedHtml5Dir(RuntimeEnvironment.getApplication()));
    }
}
