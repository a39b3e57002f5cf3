/*
 * Checks the e-paper tab (pager item 1), the PDF viewer it opens and the photo gallery (item 7)
 * against the test server, including empty and failing responses. Most tests page the home pager,
 * wait for a row's text, tap the row, then check the next activity's extras or the toast. Stopping
 * the server partway through a test turns later requests into the generic error toast.
 */
package com.ixtarex.bknews;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtarex.bknews.activity.EPaperActivity;
import com.ixtarex.bknews.activity.FullImageViewActivity;
import com.ixtarex.bknews.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E1-E3: the e-paper tab, the PDF viewer and the photo gallery tab. */
public class GalleryTest extends AppHarness {

    private static final String EDITION = "Edition 2024-05-03";

    /**
     * Pages the home pager, then waits until the given text is on screen, because the tab's rows
     * arrive asynchronously.
     */
    private View tab(int i, String waitForText) {
        HomeActivity.viewPagerHome.setCurrentItem(i);
        View root = root(HomeActivity.homeActivity);
        waitFor(waitForText, () -> shows(root, waitForText));
        return root;
    }

    @Test
    public void ePaperOpensInTheViewerWithItsPageCount() {
        home("eng");
        View root = tab(1, EDITION);
        assertTrue(shows(root, "Edition 2024-05-01"));
        tap(root, EDITION);
        EPaperActivity paper = next(EPaperActivity.class);
        assertTrue(paper.getIntent().getStringExtra("pdfUrl").endsWith("/files/epaper/edition-2024-05-03.pdf"));
        assertTrue(shows(root(paper), EDITION));
        PDFView pdf = paper.findViewById(R.id.pdfView);
        // The page count stays negative until the document has loaded; a failed load leaves it at
        // -1, as checked further down. So this waits for a real count.
        waitFor("PDF loaded", () -> pdf.getPageCount() >= 0);
        assertEquals(4, pdf.getPageCount());
    }

    @Test
    public void downloadSavesThePdfInTheEPaperFolder() throws Exception {
        home("eng");
        View row = (View) find(tab(1, EDITION), EDITION).getParent();
        while (row.findViewById(R.id.download) == null) row = (View) row.getParent();
        row.findViewById(R.id.download).performClick();
        waitForToast("Download successfully in BK news ePaper folder");
        File file = new File(Environment.getExternalStorageDirectory(), "BK news ePaper/" + EDITION + ".pdf");
        // ISO-8859-1 maps every byte to one char, so the prefix check reads the file's first bytes
        // without any decoding failure.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        server.stop();
        row.findViewById(R.id.download).performClick();
        waitForToast(app.getString(R.string.err_wrong_message));
    }

    @Test
    public void aFailedEPaperPageIsAskedForAgainOnTheNextScroll() throws Exception {
        JsonArray all = new JsonArray(), first = new JsonArray();
        // Seeds 25 papers (10 to 34) and keeps the first ten (10 to 19) apart. The list loads ten
        // per page, so the full seed spans three pages and the short one spans one.
        for (int i = 10; i < 35; i++) {
            JsonObject paper = new JsonObject();
            paper.addProperty("Title", "Paper " + i);
            paper.addProperty("EPaper", "/files/epaper/paper-" + i + ".pdf");
            paper.addProperty("Pages", 1);
            all.add(paper);
            if (i < 20) first.add(paper);
        }
        seed(null, "epapers", all);
        home("eng");
        View view = find(tab(1, "Paper 10"), "Paper 10");
        while (!(view instanceof RecyclerView)) view = (View) view.getParent();
        RecyclerView list = (RecyclerView) view;
        // The ten-item seed makes the next request fail. Scrolling to row 9 asks for page 2 of a
        // one-page list, which gives the toast below.
        seed(null, "epapers", first);
        list.scrollToPosition(9);
        waitForToast("No more e-paper (page 2 of 1)");
        seed(null, "epapers", all);
        // With the full seed restored, scrolling away and back to row 9 must ask for page 2 again.
        // The adapter reaching 20 rows shows the failed page was retried.
        list.scrollToPosition(0);
        settle();
        list.scrollToPosition(9);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void viewerShowsTheErrorForANonPdfOrUnreachableFile() {
        String base = "http://127.0.0.1:" + server.port();
        // An image served as the PDF gives the error toast and must not leave the loading dialog
        // open.
        start(EPaperActivity.class, new Intent().putExtra("pdfUrl", base + "/files/img/sabarmati.png").putExtra("title", "x"));
        String error = app.getString(R.string.err_wrong_message);
        waitForToast(error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        server.stop();
        PDFView pdf = start(EPaperActivity.class, new Intent().putExtra("pdfUrl", base + "/files/epaper/a.pdf").putExtra("title", "x"))
                .findViewById(R.id.pdfView);
        waitForToast(error);
        assertEquals(-1, pdf.getPageCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photoOpensFullScreen() {
        home("eng");
        View root = tab(7, "Kite festival");
        tap(root, "Kite festival");
        FullImageViewActivity image = next(FullImageViewActivity.class);
        assertEquals("http://127.0.0.1:" + server.port() + "/files/img/kite-festival.png", image.getIntent().getStringExtra("imageUrl"));
    }

    @Test
    public void emptyGalleryShowsTheNoPhotosText() throws Exception {
        seed("eng", "photos", new JsonArray());
        home("eng");
        HomeActivity.viewPagerHome.setCurrentItem(7);
        View root = root(HomeActivity.homeActivity);
        String none = app.getString(R.string.txtNoPhotos);
        waitFor("no photos", () -> shows(root, none));
    }

    @Test
    public void galleryShowsTheServerMessageOrTheErrorWhenItCannotLoad() throws Exception {
        // An empty video category list turns the server's message into a toast once the Videos
        // page (item 6) is shown.
        seed("eng", "videoCategories", new ArrayList<>());
        home("eng");
        HomeActivity.viewPagerHome.setCurrentItem(6);
        waitForToast("Video category not found");
        server.stop();
        home("eng");
        waitForToast(app.getString(R.string.err_wrong_message));
        View root = root(HomeActivity.homeActivity);
        // After the failed load, the e-paper tab shows neither an edition nor its empty-list text.
        assertFalse(shows(root, EDITION) || shows(root, app.getString(R.string.txtNoEPaper)));
    }
}
