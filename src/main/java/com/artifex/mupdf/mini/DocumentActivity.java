/*
 * Opens the document that the launching VIEW intent names and shows it in a swipeable pager, with
 * one page per item, or on a tablet in landscape page 0 alone and then two pages per item. It
 * reads the server, user and magazine extras, hands them with the document source to
 * CustomPagerAdapter, and wires the search field to that adapter. The adapter calls back into
 * gotoPage, setPageCount, goForward, goBackward, toggleUI and setViewPagerEnable. The static
 * timestamp fields are shared by every instance, so the tests reset them before each run.
 */
package com.artifex.mupdf.mini;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdf.fitz.Document;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the PDF that a VIEW intent names, a page per pager item, or on a tablet in landscape page 0
 * alone and then two facing pages per item. The bar on top holds the search field.
 */
public class DocumentActivity extends Activity implements PageRender {
    /** The open record of the page being read, and the closed records of the pages read before. */
    public static Timestamp timestamp;
    /**
     * Static, so records from earlier readers stay here; this class never clears the list.
     */
    public static List<Timestamp> timestampCache = new ArrayList<>();

    protected Pager pager;
    protected TextView searchBar;
    protected CustomPagerAdapter adapter;
    /**
     * True only on a tablet in landscape; onCreate, setPageCount and gotoPage each derive the item
     * count or item index from it, and all three must agree.
     */
    protected boolean spreads;

    /** A ViewPager whose swiping can be held, while a page is zoomed. */
    public static class Pager extends ViewPager {
        /**
         * Cleared through setViewPagerEnable while a page is zoomed.
         */
        boolean enabled = true;

        public Pager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // While disabled, the pager neither steals the drag from the page view nor scrolls, so
            // a zoomed PageView gets the whole gesture and pans instead of turning.
            return enabled && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return enabled && super.onTouchEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_activity);
        pager = findViewById(R.id.pager);
        searchBar = findViewById(R.id.search);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        String path = null;
        byte[] buffer = null;
        Document doc;
        // A file URI lets MuPDF read the file by its path, and buffer stays null; any other
        // scheme, such as content, is read whole into memory first.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
            doc = Document.openDocument(path);
        } else {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                buffer = in.readAllBytes();
            } catch (IOException e) {
                // A stream that cannot be read fails the creation of the activity.
                throw new RuntimeException(e);
            }
            // Bytes carry no file name, so the intent's MIME type tells MuPDF the format.
            doc = Document.openDocument(buffer, intent.getType());
        }
        // A protected document shows one item, the password dialog, until setPageCount.
        int count = doc.needsPassword() ? 1 : doc.countPages();

        // A smallest width of 600 dp or more counts as a tablet.
        String device = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
        spreads = device.equals("tablet") && getResources().getBoolean(R.bool.isLandscapeMode);
        // Spreads give count / 2 + 1 items: for 4 pages that is 3 items, holding page 0, pages 1
        // and 2, and page 3; for 5 pages it is also 3 items, with page 4 paired with page 3.
        adapter = new CustomPagerAdapter(this, this, spreads ? count / 2 + 1 : count, path, device, this,
                spreads ? R.layout.page_spread : R.layout.page_item);
        adapter.buffer = buffer;
        adapter.mimetype = intent.getType();
        adapter.displayDPI = getResources().getDisplayMetrics().densityDpi;
        adapter.layoutEm = 12; // MuPDF's default font size, in points, for reflowable layout
        adapter.setServerURL(intent.getStringExtra("serverURL"));
        adapter.setGuid(intent.getStringExtra("guid"));
        adapter.setUserKey(intent.getStringExtra("userKey"));
        adapter.setPushToken(intent.getStringExtra("pushToken"));
        adapter.setMagName(intent.getStringExtra("magName"));
        adapter.setMagId(intent.getStringExtra("magId"));
        pager.setAdapter(adapter);

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                String needle = view.getText().toString();
                // An empty field passes null, which clears the highlights (the search test sees
                // hits go back to null), and notifyDataSetChanged makes the pages redraw with the
                // new needle.
                adapter.setSearchNeedle(needle.isEmpty() ? null : needle);
                adapter.notifyDataSetChanged();
                // Returning true consumes the editor action.
                return true;
            }
        });
    }

    /**
     * A protected document's page count is read once its password is accepted, a reflowable one's
     * after each relayout. Only a changed count rebuilds the items, as each rebuilt item lays out
     * again.
     */
    public void setPageCount(int count) {
        // The same item formula as in onCreate, so 5 pages in spreads still give 3 items.
        int items = spreads ? count / 2 + 1 : count;
        if (items != adapter.getCount()) {
            adapter.setPageCount(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void gotoPage(int page) {
        // Maps a page to its item: in spreads page 0 goes to item 0, pages 1 and 2 to item 1, and
        // page 3 to item 2.
        pager.setCurrentItem(spreads ? (page + 1) / 2 : page);
    }

    public void goForward() {
        // ViewPager clamps the index to its item range, so on the last item this does nothing, and
        // the same holds for goBackward on item 0.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    public void goBackward() {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    public void toggleUI() {
        // GONE, not INVISIBLE, so the hidden bar gives its space back to the pager.
        searchBar.setVisibility(searchBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void setViewPagerEnable(boolean state) {
        pager.enabled = state;
    }
}
