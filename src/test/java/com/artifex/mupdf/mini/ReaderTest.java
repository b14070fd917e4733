/*
 * Drives DocumentActivity under Robolectric with PDFs written on the fly by PDFBox, and checks
 * item counts, spreads, password dialogs, link and tap navigation, page timing, search hits and
 * zoomed panning. The static helpers are shared with LinksTest. Every action is followed by idling
 * the main looper, so queued work has run before the asserts.
 */
package com.artifex.mupdf.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /** A PDF with a page per text; page 0 holds a link per target ("page:N" or a uri), in a row. */
    static File pdf(String password, String[] links, String... texts) throws IOException {
        // A fresh temporary file per call, so tests never share a document.
        File file = File.createTempFile("magazine", ".pdf");
        try (PDDocument doc = new PDDocument()) {
            for (String text : texts) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    // Each page is PDFBox's default US Letter page, 612 by 792 points, with its
                    // text 72 points from the left and 400 up from the bottom.
                    content.newLineAtOffset(72, 400);
                    content.showText(text);
                    content.endText();
                }
            }
            for (int k = 0; k < links.length; k++) {
                PDAnnotationLink link = new PDAnnotationLink();
                // PDRectangle takes the lower-left corner, width and height: link k spans x 20 +
                // 100k to 100 + 100k and y 600 to 680, with 20-point gaps between links.
                link.setRectangle(new PDRectangle(20 + 100 * k, 600, 80, 80));
                if (links[k].startsWith("page:")) {
                    PDPageFitDestination destination = new PDPageFitDestination();
                    // A "page:N" target keeps the number after the 5-character prefix and links to
                    // page N with a fit destination; any other target becomes a URI action.
                    destination.setPage(doc.getPage(Integer.parseInt(links[k].substring(5))));
                    link.setDestination(destination);
                } else {
                    PDActionURI action = new PDActionURI();
                    action.setURI(links[k]);
                    link.setAction(action);
                }
                doc.getPage(0).getAnnotations().add(link);
            }
            if (password != null)
                doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            doc.save(file);
        }
        return file;
    }

    static DocumentActivity open(File pdf, String serverURL) {
        // The extras are the ones DocumentActivity reads; LinksTest expects U1, G1, T1 and 42 in
        // its analytics requests.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")
                .putExtra("serverURL", serverURL).putExtra("userKey", "U1").putExtra("guid", "G1")
                .putExtra("pushToken", "T1").putExtra("magName", "Racecar").putExtra("magId", "42");
        DocumentActivity reader = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        idle();
        return reader;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PageView page(DocumentActivity reader, int item, int id) {
        // Item views are found by a tag equal to their Integer index; only items the pager has
        // built, around the current one, can be found.
        return reader.pager.findViewWithTag(item).findViewById(id);
    }

    /** A tap, as the touch screen sends it; link k of pdf() is at (60 + 100 k, 152) in points. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point, which GestureDetector reports as a single
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void tapLink(PageView view, int k) {
        // A fit-width page draws 612 points across the view, so points are scaled by width / 612.
        // Link k's center is x 60 + 100k and y 640, which is 792 - 640 = 152 from the top; on a
        // 1080-pixel view link 0 is tapped at about (105.9, 268.2).
        float scale = view.getWidth() / 612f;
        tap(view, (60 + 100 * k) * scale, 152 * scale);
    }

    @Before
    public void clearTimestamps() {
        // These static fields outlive any one activity, so each test starts with no records.
        DocumentActivity.timestamp = null;
        DocumentActivity.timestampCache.clear();
    }

    @Test
    public void readsOnePagePerItem() throws IOException {
        DocumentActivity reader = open(pdf(null, new String[0], "one", "two", "three"), null);
        assertEquals(3, reader.adapter.getCount());
        PageView first = page(reader, 0, R.id.page_view);
        assertEquals(0, first.pageNumber);
        // A bitmap as wide as its view shows that pages are rendered at fit width.
        assertEquals(first.getWidth(), first.bitmap.getWidth());
        assertNotNull(page(reader, 1, R.id.page_view).bitmap);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void showsSpreadsOnATabletInLandscape() throws IOException {
        DocumentActivity reader = open(pdf(null, new String[0], "0", "1", "2", "3"), null);
        // Four pages in spreads make 4 / 2 + 1 = 3 items; item 0 hides its second view, and item 1
        // holds pages 1 and 2.
        assertEquals(3, reader.adapter.getCount());
        assertEquals(View.GONE, page(reader, 0, R.id.page_view2).getVisibility());
        assertEquals(1, page(reader, 1, R.id.page_view1).pageNumber);
        assertEquals(2, page(reader, 1, R.id.page_view2).pageNumber);
        assertNotNull(page(reader, 1, R.id.page_view2).bitmap);
    }

    static AlertDialog answer(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(password);
        // A null answer presses Cancel (negative), any other presses OK (positive).
        dialog.getButton(password == null ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After a wrong password this is the retry dialog shown in its place.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void asksForThePasswordAgainUntilItIsRight() throws IOException {
        DocumentActivity reader = open(pdf("secret", new String[0], "one", "two", "three"), null);
        // Until the password is accepted the pager holds the single password item.
        assertEquals(1, reader.adapter.getCount());
        AlertDialog retry = answer("wrong");
        assertEquals(reader.getString(R.string.dlog_password_retry), ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        answer("secret");
        assertEquals(3, reader.adapter.getCount());
        assertNotNull(page(reader, 1, R.id.page_view).bitmap);
    }

    @Test
    public void cancellingThePasswordClosesTheReader() throws IOException {
        DocumentActivity reader = open(pdf("secret", new String[0], "one"), null);
        answer(null);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void tapsFollowInternalLinksAndTurnPages() throws IOException {
        DocumentActivity reader = open(pdf(null, new String[]{"page:2"}, "one", "two", "three"), null);
        PageView first = page(reader, 0, R.id.page_view);
        // The link on page 0 targets page 2, so the pager jumps to item 2.
        tapLink(first, 0);
        assertEquals(2, reader.pager.getCurrentItem());
        PageView third = page(reader, 2, R.id.page_view);
        // On a 320-pixel-wide view, x 10 lies in the left third (back), 310 in the right third
        // (forward) and 160 in the middle (toggles the bar).
        tap(third, 10, 300);
        assertEquals(1, reader.pager.getCurrentItem());
        tap(page(reader, 1, R.id.page_view), 310, 300);
        assertEquals(2, reader.pager.getCurrentItem());
        tap(third, 160, 300);
        // The bar starts hidden, so one middle tap shows it.
        assertEquals(View.VISIBLE, reader.searchBar.getVisibility());
    }

    @Test
    public void recordsTheTimeOnEachPage() throws IOException {
        DocumentActivity reader = open(pdf(null, new String[0], "one", "two", "three"), null);
        // Counted after opening, so only the record added by the page turn is checked.
        int records = DocumentActivity.timestampCache.size();
        reader.goForward();
        idle();
        assertEquals(records + 1, DocumentActivity.timestampCache.size());
        Timestamp last = DocumentActivity.timestampCache.get(records);
        assertEquals(last.endTimestamp - last.startTimestamp, (long) last.timeDifference);
        // The record added on leaving item 0 carries page number 1 and a magazine name of magName
        // and magId joined by an underscore.
        assertEquals(1, last.pageNumber);
        assertEquals("Racecar_42", last.magazineName);
    }

    @Test
    public void searchHighlightsTheWordOnEachPageThatHasIt() throws IOException {
        DocumentActivity reader = open(pdf(null, new String[0], "fast cars, fast", "slow"), null);
        reader.searchBar.setText("fast");
        // Fires the editor-action listener that DocumentActivity set on the bar.
        reader.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // "fast" appears twice on page 0; page 1 gets an empty array, not null, while clearing the
        // field brings back null.
        assertEquals(2, page(reader, 0, R.id.page_view).hits.length);
        assertEquals(0, page(reader, 1, R.id.page_view).hits.length);
        reader.searchBar.setText("");
        reader.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(null, page(reader, 0, R.id.page_view).hits);
    }

    static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        // Ten moves spread evenly from fromX to toX at y 200, so both the pager and the page's
        // scroll detector see a drag.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, toX, 200, 0));
        idle();
    }

    @Test
    public void aZoomedPagePansWithoutTurning() throws IOException {
        DocumentActivity reader = open(pdf(null, new String[0], "one", "two"), null);
        PageView first = page(reader, 0, R.id.page_view);
        // Zooming to 2 about the top-left holds the pager, so the drag pans the page (offsetX
        // grows) and the item stays 0.
        first.zoom(2, 0, 0);
        drag(reader.pager, 300, 20);
        assertEquals(0, reader.pager.getCurrentItem());
        assertTrue(first.offsetX > 0);
        // 2 times 0.5 returns the scale to 1, which frees the pager, and the same drag then turns
        // to item 1.
        first.zoom(0.5f, 0, 0);
        drag(reader.pager, 300, 20);
        assertEquals(1, reader.pager.getCurrentItem());
    }
}
