/*
 * Supplies ViewPager items that each host one PageView, or two side by side on a landscape tablet,
 * and renders document pages into them with MuPDF. The first size change reported by any PageView
 * opens the document, asking for a password if needed. Later size changes either re-lay out a
 * reflowable document or just redraw the page. Each page load closes the previous reading-time
 * record kept in DocumentActivity's static fields and opens a new one. Link taps are reported to a
 * server over Volley before the link is opened, and navigation and UI toggling are forwarded to
 * the owning DocumentActivity.
 */
package com.artifex.mupdf.mini;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Link;
import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Quad;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class CustomPagerAdapter extends PagerAdapter {
    /**
     * Pixel size of the PageView that last reported a size change; loadPage scales the page to it.
     */
    protected int
            canvasW,
            canvasH;
    /**
     * layoutW and layoutH hold the canvas size in points, at 72 per inch, derived from displayDPI
     * in onPageViewSizeChanged and used for reflowable layout.
     */
    protected float
            layoutW,
            layoutH,
            layoutEm,
            displayDPI;
    /**
     * hasLoaded makes only the first size change open the document. isReflowable, set by
     * loadDocument, picks relayout over plain redraw on later changes. fitPage picks whole-page
     * fitting over width-only fitting.
     */
    protected boolean
            fitPage,
            hasLoaded,
            isReflowable;
    /**
     * One document is shared by every pager item. It is set by openDocument and reset to null if
     * loadDocument throws.
     */
    protected Document
            doc;

    protected String
            title,
            path,
            mimetype,
            searchNeedle;
    /**
     * Raw document bytes, opened together with mimetype only when path is null.
     */
    protected byte[]
            buffer;
    /**
     * wentBack is passed to PageView.setBitmap and cleared after every draw attempt that does not
     * throw.
     */
    protected boolean
            stopSearch,
            wentBack;
    /**
     * Search matches and links of the last loaded page, already transformed into the bitmap's
     * pixel space.
     */
    public Quad[]
            hits;
    public Link[]
            links;

    private final String
            APP;
    private Context mContext;
    private DocumentActivity activity;
    PageRender pageRender;
    private int pageCount;
    /**
     * Last rendered bitmap; one field serves all items, so each load overwrites it.
     */
    public Bitmap
            bitmap;
    private ProgressBar
            progressBar;
    /**
     * Recreated empty in every instantiateItem call, so it holds only positions pushed by gotoPage
     * since the last item was built.
     */
    Stack<Integer>
            history;
    String device, orientation;
    /**
     * Written by getLandscapePagePosition: twice the pager position, used as the right-hand page
     * index of a landscape spread.
     */
    int currentPosition;
    int resourceID;
    /**
     * Values for the analytics query; magName and magId also label timing records as name_id.
     */
    String serverURL, guid, userKey, pushToken, magName, magId;
    /**
     * Built on first use in callUpdateAnalytics.
     */
    RequestQueue requestQueue;


    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public String getMagId() {
        return magId;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }


    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }



    public void setPageCount(int count) {
        pageCount = count;
    }

    public void setPageRender(PageRender pageRender) {
        this.pageRender = pageRender;
    }

    /**
     * device must be non-null, because instantiateItem calls equals on it.
     */
    public CustomPagerAdapter(Context context, DocumentActivity activity, int pageCount, String path, String device, PageRender pageRender, int resourceID) {
        APP = "CustomPagerAdapter";
        mContext = context;
        this.activity = activity;
        this.pageCount = pageCount;
        this.path = path;
        this.device = device;
        this.pageRender = pageRender;
        this.resourceID = resourceID;

    }

    /**
     * Groups the page views of one item; a new one is made in each instantiateItem call and is not
     * stored, so it lives only for that call.
     */
    static class ViewHolder {
        PageView pageView;
        PageView pageView1, pageView2;

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Title";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself as the key, so identity is the match.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every item as removed on notifyDataSetChanged and
        // rebuild them all, which lets a changed page count or layout take effect.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


        Log.d(APP, "instantiateItem : " + position);
        final ViewHolder holder = new ViewHolder();
        ViewGroup layout;

        System.out.println("ISLANDSCAPE : " + activity.getResources().getBoolean(R.bool.isLandscapeMode));

        // Orientation comes from a resource boolean, not from the current screen rotation.
        if (activity.getResources().getBoolean(R.bool.isLandscapeMode)) {
            orientation = "landscape";
        } else {
            orientation = "portrait";
        }

        Log.d("ORIENTATION : ", orientation);
        Log.d("DEVICE : ", device);
        history = new Stack<>();
        layout = (ViewGroup) LayoutInflater.from(mContext).inflate(resourceID, container, false);
        // The tag records the pager position on the item's root view.
        layout.setTag(position);

        // Phone or portrait: one page per item, and the page number equals the pager position.
        if (device.equals("phone") || orientation.equals("portrait")) {

            Log.d(APP, "IF FOR PHONE : " + position);
            holder.pageView = layout.findViewById(R.id.page_view);
            holder.pageView.setPageNumber(position);
            holder.pageView.setActionListener(this);
            container.addView(layout);
        }

        // Landscape tablet: pager position p maps to currentPosition 2p, shown as pages 2p-1 and
        // 2p; for example, position 3 shows pages 5 and 6, and position 0 shows page 0 alone.
        if (device.equals("tablet") && orientation.equals("landscape")) {

            Log.d(APP, "IF FOR TAB : " + position);
            if (container != null) {
                container.removeView(layout);
            }
            holder.pageView1 = layout.findViewById(R.id.page_view1);
            holder.pageView2 = layout.findViewById(R.id.page_view2);

            currentPosition = getLandscapePagePosition(position);

            // With a count of two, only the left view is used, showing the page at the pager
            // position.
            if (pageCount == 2) {
                holder.pageView2.setVisibility(View.GONE);
                holder.pageView1.setPageNumber(position);
                holder.pageView1.setActionListener(this);
            } else if (isEven(pageCount - 1)) {
                if (currentPosition == 0) {
                    holder.pageView2.setVisibility(View.GONE);
                    holder.pageView1.setPageNumber(currentPosition);
                    holder.pageView1.setActionListener(this);
                } else if (currentPosition / 2 == pageCount - 1) {
                    holder.pageView2.setVisibility(View.GONE);
                    holder.pageView1.setPageNumber(currentPosition - 1);
                    holder.pageView1.setActionListener(this);
                } else {
                    holder.pageView2.setVisibility(View.VISIBLE);
                    holder.pageView1.setPageNumber(currentPosition - 1);
                    holder.pageView1.setActionListener(this);
                    holder.pageView2.setPageNumber(currentPosition);
                    holder.pageView2.setActionListener(this);
                }
            } else {
                // Even count: position 0 shows page 0 alone, and every other position shows the
                // pair currentPosition - 1 and currentPosition.
                if (currentPosition == 0) {
                    holder.pageView2.setVisibility(View.GONE);
                    holder.pageView1.setPageNumber(currentPosition);
                    holder.pageView1.setActionListener(this);
                } else {
                    holder.pageView2.setVisibility(View.VISIBLE);
                    holder.pageView1.setPageNumber(currentPosition - 1);
                    holder.pageView1.setActionListener(this);
                    holder.pageView2.setPageNumber(currentPosition);
                    holder.pageView2.setActionListener(this);
                }
            }
            container.addView(layout);
        }
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the layout that instantiateItem returned as this item's key.
        container.removeView((View) object);
    }

    public void toggleUI() {
        activity.toggleUI();
    }

    public void goBackward() {
        activity.goBackward();
    }

    public void goForward() {
        activity.goForward();
    }

    /**
     * Called by a PageView when its size changes. For example, 1080 px at a displayDPI of 360
     * gives a layoutW of 1080 * 72 / 360 = 216 points.
     */
    public void onPageViewSizeChanged(final int w, final int h, final PageView pageView, final int position) {
        canvasW = w;
        canvasH = h;

        layoutW = w * 72 / displayDPI;
        layoutH = h * 72 / displayDPI;

        // The canvas and layout sizes are stored before this branch because opening the document
        // lays it out and draws with them.
        if (!hasLoaded) {
            hasLoaded = true;
            openDocument(pageView, position);
        } else {
            if (isReflowable)
                relayoutDocument(pageView, position);
            else
                loadPage(pageView, position);
        }
    }

    /**
     * Opens from path when it is set, otherwise from buffer and mimetype. A protected document
     * defers loading until checkPassword succeeds.
     */
    protected void openDocument(final PageView pageView, final int position) {
        Log.i(APP, "open document");

        if (path != null)
            doc = Document.openDocument(path);
        else
            doc = Document.openDocument(buffer, mimetype);

        if (doc.needsPassword()) {
            askPassword(R.string.dlog_password_message, pageView, position);
        } else
            loadDocument(pageView, position);
    }

    protected void relayoutDocument(final PageView pageView, final int position) {
        // The bookmark is taken before layout, because relayout renumbers pages; findBookmark then
        // maps it to the page that now holds the same content.
        long mark = doc.makeBookmark(position);

        Log.i(APP, "relayout document");

        doc.layout(layoutW, layoutH, layoutEm);

        // The activity hands a changed count on to the ViewPager.
        activity.setPageCount(doc.countPages());

        int loc = doc.findBookmark(mark);

        loadPage(pageView, loc);
    }

    public void setSearchNeedle(String search) {
        searchNeedle = search;
    }

    /**
     * Renders one page into the given PageView, with its links and search hits mapped into bitmap
     * pixels by the same matrix. Any error, including a failed page load, is printed and otherwise
     * ignored.
     */
    protected void loadPage(final PageView pageView, final int position) {
        Log.d("load page", "Load Page Called ");
        Long tsLong = System.currentTimeMillis();

        // Closes the open timing record: the end time and the elapsed milliseconds are stored, then
        // the record is cached.
        if (DocumentActivity.timestamp != null) {
            DocumentActivity.timestamp.setEndTimestamp(tsLong);
            DocumentActivity.timestamp.setTimeDifference(tsLong - DocumentActivity.timestamp.getStartTimestamp());
            DocumentActivity.timestampCache.add(DocumentActivity.timestamp);
        }

        // A new record opens for this page with its start time, a name_id label and the page
        // index.
        DocumentActivity.timestamp = new Timestamp();
        DocumentActivity.timestamp.setStartTimestamp(System.currentTimeMillis());
        DocumentActivity.timestamp.setMagazineName(magName + "_" + magId);
        DocumentActivity.timestamp.setPageNumber(position);
        stopSearch = true;
        try {
            Log.i(APP, "load page " + position);
            Page page = doc.loadPage(position);

            Log.i(APP, "draw page " + position);

            Matrix ctm;
            // fitPage scales the whole page into the canvas; otherwise only the width is fitted
            // and the height follows the page's aspect ratio.
            if (fitPage)
                ctm = AndroidDrawDevice.fitPage(page, canvasW, canvasH);
            else
                ctm = AndroidDrawDevice.fitPageWidth(page, canvasW);

            bitmap = AndroidDrawDevice.drawPage(page, ctm);
            links = page.getLinks();
            if (links != null) {
                // Link bounds arrive in page space and are transformed in place into the same
                // pixel space as the bitmap.
                for (Link link : links)
                    link.bounds.transform(ctm);
            }

            // With no needle, hits is cleared so matches from an earlier page are not passed on.
            if (searchNeedle != null) {
                hits = page.search(searchNeedle);
                if (hits != null) {
                    for (Quad hit : hits)
                        hit.transform(ctm);
                }
            } else {
                hits = null;
            }

            // A null bitmap puts the view into its error state instead.
            if (bitmap != null) {
                pageView.setBitmap(bitmap, wentBack, links, hits);
            } else {
                pageView.setError();
            }

            wentBack = false;

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * OK passes the text to checkPassword, which reopens this dialog with a retry message on
     * failure, so it repeats until the password matches or the user cancels. Both Cancel and
     * dismissing the dialog finish the activity.
     */
    protected void askPassword(int message, final PageView pageView, final int position) {
        final EditText passwordView = new EditText(activity);
        passwordView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());

        AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle(R.string.dlog_password_title)
                .setMessage(message)
                .setView(passwordView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkPassword(passwordView.getText().toString(), pageView, position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .create();
        alert.show();
    }

    protected void checkPassword(String password, final PageView pageView, final int position) {
        Log.i(APP, "check password");

        if (doc.authenticatePassword(password)) {
            loadDocument(pageView, position);
            // The count is pushed only after loadDocument, so the page-range check there still
            // uses the adapter's earlier pageCount.
            activity.setPageCount(doc.countPages());
        } else {
            askPassword(R.string.dlog_password_retry, pageView, position);
        }
    }

    /**
     * Reads the title and lays out reflowable documents. On failure doc becomes null and the error
     * is rethrown to the caller.
     */
    protected void loadDocument(final PageView pageView, int position) {
        try {
            Log.i(APP, "load document");

            String title = doc.getMetaData(Document.META_INFO_TITLE);
            if (title != null)
                this.title = title;

            isReflowable = doc.isReflowable();
            if (isReflowable) {
                Log.i(APP, "layout document");
                doc.layout(layoutW, layoutH, layoutEm);
            }
        } catch (Throwable e) {
            doc = null;
            throw e;
        }

        // Positions outside 0 to pageCount - 1 fall back to page 0.
        if (position < 0 || position >= pageCount)
            position = 0;
        loadPage(pageView, position);
    }

    /**
     * Ignores positions outside 0 to pageCount - 1; valid ones are pushed onto history and handed
     * to pageRender.
     */
    public void gotoPage(int position) {

        if (position < 0 || position >= pageCount)
            return;
        history.push(position);

        pageRender.gotoPage(position);
    }

    public void playVimeoVideo(String path) {
        Intent playIntent = new Intent(activity, YoutubeViewerActivity.class);
        playIntent.putExtra("url", path);
        activity.startActivity(playIntent);
    }

    /**
     * Reports the tap first, using case-insensitive checks to label it Watch_Youtube, Mail or
     * LinkTapped. The routing check below is case-sensitive, so a URI containing "YouTube" is
     * reported as Watch_Youtube but opened through ACTION_VIEW.
     */
    public void gotoURI(String uri) {
        Log.d("magzine id ", "mag id " + getServerURL());
        if (uri.toLowerCase().contains("youtube")) {
            callUpdateAnalytics("Watch_Youtube", uri);
        } else if (uri.toLowerCase().contains("mailto")) {
            callUpdateAnalytics("Mail", uri);
        } else {
            callUpdateAnalytics("LinkTapped", uri);
        }

        if (uri.contains("youtube")) {
            Intent playVideo = new Intent(activity, VideoFeedActivity.class);
            playVideo.putExtra("url", uri);
            activity.startActivity(playVideo);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                activity.startActivity(intent);
            } catch (Throwable e) {
                Log.e(APP, e.getMessage());
            }
        }
    }

    public boolean isEven(int i) {
        if (i % 2 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps 0 to 0 and p to 2p, for example 3 to 6, and also stores the result in currentPosition.
     * For a negative p neither branch runs, and the previous currentPosition is returned.
     */
    public int getLandscapePagePosition(int position) {
        if (position == 0) {
            currentPosition = position;
        }

        if (position > 0) {
            currentPosition = position * 2;
        }

        return currentPosition;
    }

    public void setViewPagerEnable(boolean state) {
        activity.setViewPagerEnable(state);
    }


    public void callUpdateAnalytics(final String type, final String link) {
        // Only the link value is percent-encoded. The request is a POST with no body, and its
        // response and errors are only logged.
        String url = getServerURL() + "updateAnalyticsLinks.php?userKey=" + getUserKey() + "&guid=" + getGuid() + "&pushToken=" + getPushToken() + "&linkType=" + type + "&productId=" + getMagId() + "&link=" + Uri.encode(link);
        // One Volley queue serves every report.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(mContext);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.d("response  PAGE SESSION", response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("TAG", String.valueOf(error.getMessage()));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json;charset=UTF-8");

                return headers;
            }
        };
        // Each attempt waits 1000 ms, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 1000; // milliseconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }
}
