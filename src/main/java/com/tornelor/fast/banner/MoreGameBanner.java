/*
 * Builds and drives an overlay "more games" banner on top of an activity's content view. The
 * banner is a full-screen RelativeLayout container holding an animated gradient tab with a
 * controller icon and a close button, plus a WebView bar that slides in from the screen edge
 * chosen by StaticHelper.MORE_GAME_ANCHOR. addGmgView creates the views, or only re-fronts them if
 * they are already attached, and calls onResize to place them from the MORE_GAME_X and MORE_GAME_Y
 * screen percentages. One second later it schedules two automatic toggles and loads a listing URL
 * with query parameters. toggleBanner flips isOpen and slides the tab pieces and the WebView
 * together, and links tapped in the WebView are handed to other activities instead of loading
 * inside it.
 */
package com.tornelor.fast.banner;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.buongiorno.wrapper.StartActivity;
import com.tornelor.fast.utils.StaticHelper;

import java.net.URISyntaxException;
import java.util.Locale;

// StaticHelper.MORE_GAME_ANCHOR: 0 = top, 1 = start, 2 = end, 3 = bottom
public class MoreGameBanner {
    /**
     * Zone values returned by getAnchorZone and read by computeMargin. START subtracts nothing,
     * CENTER subtracts half of the object's size and END subtracts all of it, so the object's
     * start, middle or end lands on the percentage point.
     */
    private final int ALIGN_START = 0;
    private final int ALIGN_CENTER = 1;
    private final int MARGIN_START = 0;
    private final int MARGIN_CENTER = 1;
    private final int ALIGN_END = 2;

    /**
     * Sizes in dp, converted to px with dpToPx on every layout pass in onResize.
     */
    private int controllerWidthDp   = 34;
    private int controllerHeightDp  = 24;
    private int closeWidthDp        = 24;
    private int closeHeightDp       = 24;

    private RelativeLayout container;
    private ImageView gradientView;
    private ImageView controllerView;
    private ImageView closeView;
    private Bitmap controllerBitmap;
    private Bitmap closeBitmap;
    private WebView webView;

    private Activity activity;
    private ValueAnimator gradientAnimator;
    /**
     * True while the WebView bar is slid in; only toggleBanner changes it, and each call inverts
     * it.
     */
    private boolean isOpen = false;
    /**
     * Set by the first delayed runnable and never cleared, so the two automatic toggles are
     * scheduled only once per banner instance, even when addGmgView rebuilds the views.
     */
    private boolean delayedStarted = false;
    /**
     * Pre-incremented by nextViewId, so the first build hands out 1001, 1002 and 1003 to the
     * gradient, controller and close views, and later rebuilds keep counting from there.
     */
    private int idCounter = 1000;

    private int nextViewId() {
        idCounter++;
        return idCounter;
    }

    /**
     * Returns percentual percent of the screen width (axis 0) or height (any other axis) in px.
     * Width and height are reordered by orientation, so in landscape width is always the longer
     * side and in portrait the shorter one. Example: a 1080x1920 real size in landscape, with axis
     * 0 and 50 percent, gives width 1920 and a result of 960.
     */
    private int computeSizePercent(int percentual, int axis, int orientation) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width;
        int height;

        try {
            // getRealSize reports the full display size, including areas covered by system bars.
            display.getRealSize(size);
            width = size.x;
            height = size.y;
        } catch (NoSuchMethodError ignore) { // fallback when getRealSize is missing
            height = display.getHeight();
            width = display.getWidth();
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // temp keeps the original width because width is overwritten before height is computed
            // from it.
            int temp = width;

            width = Math.max(width, height);
            height = Math.min(temp, height);
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int temp = width;

            width = Math.min(width, height);
            height = Math.max(temp, height);
        }

        // Multiplies before dividing, so integer division truncates only once; 50 percent of 1081
        // gives 540.
        return ((axis == 0 ? width : height) * percentual) / 100;
    }

    /**
     * objectSize is in dp and the result is in px: the percent position along the axis minus an
     * offset chosen by align. Example: if objectSize converts to 188 px and the position is 960 in
     * the center zone, the result is 960 - 94 = 866, which centers the object on 960.
     */
    private int computeMargin(int objectSize, int align, int percent, int axis, int orientation) {
        int margin = com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(objectSize);

        // For ALIGN_END the margin keeps the full object size set by the initializer.
        if (align == ALIGN_START)
            margin = 0;
        else if (align == ALIGN_CENTER)
            margin = com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(objectSize) / 2;

        return computeSizePercent(percent, axis, orientation) - margin;
    }

    /**
     * Opens url in whatever activity handles ACTION_VIEW, launched through StartActivity with
     * request code TYPE_GMGNOT; it does nothing before addGmgView has stored an activity.
     */
    private void openUrl(String url) {
        if (activity == null)
            return;

        Intent i = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
        );

        StartActivity.startActivityForResult(activity, i, StaticHelper.TYPE_GMGNOT);
    }

    /**
     * fromUser only decides whether an open or close analytics event is sent; toggleRunnable
     * passes false. The state is flipped before branching, so each call undoes the previous one.
     */
    private void toggleBanner(boolean fromUser) {
        if (webView == null || gradientView == null || activity == null)
            return;

        com.tornelor.fast.analytics.AnalyticsTracker analytics = com.tornelor.fast.analytics.AnalyticsTracker.getInstance();

        isOpen = !isOpen;

        if (isOpen) {
            if (fromUser)
                analytics.trackEvent(activity, "open", "Banner");

            if (container != null) {
                // While open, the full-screen container gets a translucent background and takes
                // taps anywhere outside its children, and each such tap closes the banner again.
                container.setBackgroundColor(0x88000000);
                container.setClickable(true);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleBanner(true);
                    }
                });
            }

            webView.setVisibility(View.VISIBLE);

            // Side anchors slide horizontally. The tab pieces move inward by the WebView's width
            // (positive from the start edge, negative from the end edge) so they ride on the bar's
            // outer edge, while the WebView returns to translation 0.
            if (StaticHelper.MORE_GAME_ANCHOR == 1 || StaticHelper.MORE_GAME_ANCHOR == 2) {
                gradientView.animate().translationX((StaticHelper.MORE_GAME_ANCHOR == 2 ? -1 : 1) * webView.getWidth());
                closeView.animate().translationX((StaticHelper.MORE_GAME_ANCHOR == 2 ? -1 : 1) * webView.getWidth());
                controllerView.animate().translationX((StaticHelper.MORE_GAME_ANCHOR == 2 ? -1 : 1) * webView.getWidth());
                webView.animate().translationX(0);
            } else if (StaticHelper.MORE_GAME_ANCHOR == 0 || StaticHelper.MORE_GAME_ANCHOR == 3) {
                // Top and bottom anchors do the same vertically: the tab moves down by the bar's
                // height from the top edge and up from the bottom edge.
                gradientView.animate().translationY((StaticHelper.MORE_GAME_ANCHOR == 3 ? -1 : 1) * webView.getHeight());
                closeView.animate().translationY((StaticHelper.MORE_GAME_ANCHOR == 3 ? -1 : 1) * webView.getHeight());
                controllerView.animate().translationY((StaticHelper.MORE_GAME_ANCHOR == 3 ? -1 : 1) * webView.getHeight());
                webView.animate().translationY(0);
            }
        } else {
            if (fromUser)
                analytics.trackEvent(activity, "close", "Banner");

            // Closing removes every queued toggleRunnable post, so once closed the banner is not
            // reopened by the automatic schedule. Opening leaves the posts queued, so a banner
            // opened early by the user is closed by the next scheduled run.
            if (handler != null)
                handler.removeCallbacks(toggleRunnable);

            if (container != null) {
                container.setBackgroundColor(0x00000000);
                container.setOnClickListener(null);
                container.setClickable(false);
            }

            // Tab pieces return to translation 0 and the WebView moves its own size past the
            // anchored edge: +width at the end, -width at the start, +height at the bottom and
            // -height at the top.
            if (StaticHelper.MORE_GAME_ANCHOR == 1 || StaticHelper.MORE_GAME_ANCHOR == 2) {
                gradientView.animate().translationX(0);
                closeView.animate().translationX(0);
                controllerView.animate().translationX(0);
                webView.animate().translationX(webView.getWidth() * (StaticHelper.MORE_GAME_ANCHOR == 2 ? 1 : -1));
            } else if (StaticHelper.MORE_GAME_ANCHOR == 0 || StaticHelper.MORE_GAME_ANCHOR == 3) {
                gradientView.animate().translationY(0);
                closeView.animate().translationY(0);
                controllerView.animate().translationY(0);
                webView.animate().translationY(webView.getHeight() * (StaticHelper.MORE_GAME_ANCHOR == 3 ? 1 : -1));
            }
        }
    }

    // 0 = start, 1 = center, 2 = end
    private int getAnchorZone(int percent) {
        // Example: 80 gives ALIGN_END, both 33 and 66 give ALIGN_CENTER, and 10 gives ALIGN_START.
        return percent > 66 ? ALIGN_END : (percent >= 33 && percent <= 66 ? ALIGN_CENTER : ALIGN_START);
    }

    /**
     * Rebuilds layout params for the tab, close button, controller and WebView from the anchor,
     * MORE_GAME_X, MORE_GAME_Y and the orientation. It does not touch translations, so the open or
     * closed state survives a relayout. It returns without changes until addGmgView has created
     * all four views and loaded both bitmaps.
     */
    public void onResize(int orientation) {
        if (StaticHelper.DEBUG_GMG)
            System.out.println("FAST GMG onResize pos 1");

        if (gradientView == null || closeBitmap == null || closeView == null || webView == null
                || controllerView == null || controllerBitmap == null)
            return;

        if (StaticHelper.DEBUG_GMG)
            System.out.println("FAST GMG onResize pos 2");

        // gradientView

        int w = com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(94);
        int h = com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(44);

        // The tab is 94x44 dp for top and bottom anchors and is swapped to 44x94 dp for side
        // anchors, so its long side always runs along the anchored edge.
        if (StaticHelper.MORE_GAME_ANCHOR == 2 || StaticHelper.MORE_GAME_ANCHOR == 1) {
            w = com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(44);
            h = com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(94);
        }

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(w, h);

        // Widths are turned back into dp because computeMargin takes dp. Only one of the two
        // values is used: top and bottom anchors use left, side anchors use top, and the other
        // margin is set to 0 below.
        int left = computeMargin(com.tornelor.fast.utils.FastHelper.getInstance().pxToDp(w), getAnchorZone(StaticHelper.MORE_GAME_X), StaticHelper.MORE_GAME_X, 0, orientation);
        int top = computeMargin(com.tornelor.fast.utils.FastHelper.getInstance().pxToDp(h), getAnchorZone(StaticHelper.MORE_GAME_Y), StaticHelper.MORE_GAME_Y, 1, orientation);

        if (StaticHelper.MORE_GAME_ANCHOR == 0)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        else if (StaticHelper.MORE_GAME_ANCHOR == 2)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        else if (StaticHelper.MORE_GAME_ANCHOR == 1)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        else if (StaticHelper.MORE_GAME_ANCHOR == 3)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // The margin across the anchored edge is 0, so the tab sits flush against that edge, and
        // only the position along the edge comes from the percentage.
        layoutParams.setMargins(
                StaticHelper.MORE_GAME_ANCHOR == 2 || StaticHelper.MORE_GAME_ANCHOR == 1 ? 0 : left,
                StaticHelper.MORE_GAME_ANCHOR == 0 || StaticHelper.MORE_GAME_ANCHOR == 3 ? 0 : top,
                0, 0);
        gradientView.setLayoutParams(layoutParams);

        // Close

        RelativeLayout.LayoutParams closeLayoutParams =
                new RelativeLayout.LayoutParams(com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(closeWidthDp), com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(closeHeightDp));

        // The close button is placed so its center sits on the tab's outer corner, with half of
        // the button hanging past the tab. Example at 2 px per dp with anchor 0: h is 88 and the
        // button is 48, so closeTop is 64 and the button spans 64 to 112, centered on the tab's
        // lower edge at 88.
        int closeLeft = 0;
        int closeTop = 0;
        int closeRight = 0;
        int closeBottom = 0;

        if (StaticHelper.MORE_GAME_ANCHOR == 0) {
            closeTop = h - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(closeHeightDp) / 2);
            closeLeft = left + w - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(closeWidthDp) / 2);

            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if (StaticHelper.MORE_GAME_ANCHOR == 2) {
            // With the end anchor, the right margin is measured from the end edge, so closeRight
            // puts the button on the tab's inner edge, at its lower corner.
            closeRight = w - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(closeWidthDp) / 2);
            closeTop = top + h - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(closeHeightDp) / 2);

            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        } else if (StaticHelper.MORE_GAME_ANCHOR == 1) {
            closeLeft = w - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(closeWidthDp) / 2);
            closeTop = top + h - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(closeHeightDp) / 2);

            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        } else if (StaticHelper.MORE_GAME_ANCHOR == 3) {
            // With the bottom anchor, the margin counts up from the bottom edge, which puts the
            // button on the tab's upper edge at its right corner.
            closeBottom = h - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(closeHeightDp) / 2);
            closeLeft = left + w - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(closeWidthDp) / 2);

            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        closeLayoutParams.setMargins(
                closeLeft,
                closeTop, closeRight, closeBottom);

        closeView.setLayoutParams(closeLayoutParams);

        // Controller

        RelativeLayout.LayoutParams contentLayoutParams =
                new RelativeLayout.LayoutParams(com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(controllerWidthDp), com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(controllerHeightDp));

        // The controller is centered inside the tab on both axes: half the tab minus half the
        // icon, plus left or top along the edge. Example: a 188 px tab and a 68 px icon give an
        // offset of 94 - 34 = 60.
        int contentLeft = 0;
        int contentTop = 0;
        int contentRight = 0;
        int contentBottom = 0;

        if (StaticHelper.MORE_GAME_ANCHOR == 0) {
            contentTop = (h / 2) - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(controllerHeightDp) / 2);
            contentLeft = left + ((w / 2) - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(controllerWidthDp) / 2));

            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if (StaticHelper.MORE_GAME_ANCHOR == 2) {
            // End and bottom anchors use right and bottom margins because their params align to
            // that edge, so the offset is measured from it.
            contentRight = (w / 2) - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(controllerWidthDp) / 2);
            contentTop = top + ((h / 2) - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(controllerHeightDp) / 2));

            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        } else if (StaticHelper.MORE_GAME_ANCHOR == 1) {
            contentLeft = (w / 2) - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(controllerWidthDp) / 2);
            contentTop = top + ((h / 2) - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(controllerHeightDp) / 2));

            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        } else if (StaticHelper.MORE_GAME_ANCHOR == 3) {
            contentBottom = (h / 2) - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(controllerHeightDp) / 2);
            contentLeft = left + ((w / 2) - (com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(controllerWidthDp) / 2));

            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        contentLayoutParams.setMargins(
                contentLeft,
                contentTop, contentRight, contentBottom);

        controllerView.setLayoutParams(contentLayoutParams);

        // webView: fixed thickness across the anchored edge, full screen length along it
        float barSize = Resources.getSystem().getDisplayMetrics().density * 82;
        // barSize converts 82 dp with the system density directly. fullSize is 100 percent of the
        // height for side anchors and of the width for top and bottom anchors.
        float fullSize = computeSizePercent(100, StaticHelper.MORE_GAME_ANCHOR != 0 && StaticHelper.MORE_GAME_ANCHOR != 3 ? 1 : 0, orientation);

        // Side anchors give a bar that is barSize wide and full height; top and bottom anchors
        // give one that is full width and barSize high.
        float wFull = StaticHelper.MORE_GAME_ANCHOR != 0 && StaticHelper.MORE_GAME_ANCHOR != 3 ? barSize : fullSize;
        float hFull = StaticHelper.MORE_GAME_ANCHOR != 1 && StaticHelper.MORE_GAME_ANCHOR != 2 ? barSize : fullSize;

        layoutParams =
                new RelativeLayout.LayoutParams((int) wFull, (int) hFull);

        if (StaticHelper.MORE_GAME_ANCHOR == 0)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        else if (StaticHelper.MORE_GAME_ANCHOR == 2)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        else if (StaticHelper.MORE_GAME_ANCHOR == 1)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        else if (StaticHelper.MORE_GAME_ANCHOR == 3)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        webView.setLayoutParams(layoutParams);
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the banner. toggleBanner removes
     * callbacks through this same runnable instance, so the two must stay paired.
     */
    private Handler handler = new Handler();
    private Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            toggleBanner(false);
        }
    };

    /**
     * Returns at once when the position or anchor is unset (-1) or either block flag is on. If the
     * container is already attached to this activity's content view, it only re-fronts and relays
     * it out; otherwise it builds every view anew and overwrites the view fields.
     */
    public void addGmgView(final Activity activity, boolean bringToFront) {
        if (StaticHelper.DEBUG_GMG)
            System.out.println("FAST GMG addGmgView pos 1");

        if (StaticHelper.MORE_GAME_X == -1 || StaticHelper.MORE_GAME_ANCHOR == -1
                || StaticHelper.BLOCK_GMG || StaticHelper.ENGINE_BLOCK_GMG)
            return;

        if (StaticHelper.DEBUG_GMG)
            System.out.println("FAST GMG addGmgView pos 2");

        this.activity = activity;
        // android.R.id.content is the FrameLayout that holds the activity's own layout.
        FrameLayout contentView = activity.getWindow().findViewById(android.R.id.content);

        if (contentView == null)
            return;

        if (StaticHelper.DEBUG_GMG)
            System.out.println("FAST GMG addGmgView pos 3");

        // Comparing the parent with this activity's content view means a container left over from
        // another activity, or one removed by the close button, leads to a full rebuild.
        if (container != null && container.getParent() == contentView) {
            if (bringToFront) {
                if (StaticHelper.DEBUG_GMG)
                    System.out.println("FAST GMG addGmgView bring to front reset");

                // Removing and re-adding the container puts it last among contentView's children,
                // so it draws above siblings added after it.
                if (container.getParent() != null)
                    ((ViewGroup)container.getParent()).removeView(container);
                contentView.addView(container);
            }

            // contentView.bringToFront raises the content FrameLayout inside its own parent, and
            // the container is then raised inside contentView.
            contentView.bringToFront();
            container.bringToFront();

            if (StaticHelper.DEBUG_GMG)
                System.out.println("FAST GMG addGmgView bring to front");
            onResize(activity.getResources().getConfiguration().orientation);
            return;
        }

        if (StaticHelper.DEBUG_GMG)
            System.out.println("FAST GMG addGmgView pos 4");

        if (StaticHelper.MORE_GAME_SHOW_AFTER > 0) {
            // The count is read from the SharedPreferences file named after the package, under
            // MORE_GAMES_TIME with a default of 0. Example: with MORE_GAME_SHOW_AFTER at 3 and a
            // stored count of 2, nothing is built. A value of 0 or less skips the check.
            int playedTimes = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getInt("MORE_GAMES_TIME", 0);
            if (playedTimes < StaticHelper.MORE_GAME_SHOW_AFTER)
                return;
        }

        if (StaticHelper.DEBUG_GMG)
            System.out.println("FAST GMG addGmgView pos 5");

        container = new RelativeLayout(activity);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        container.setLayoutParams(containerParams);

        // The rest of the build runs either way, so the fields are filled and the animator starts
        // even when canShowGmg keeps the container detached.
        if (com.tornelor.fast.utils.FastHelper.getInstance().canShowGmg(activity))
            contentView.addView(container);

        // Gradient

        final int startColor = 0xFFA50010;
        final int centerColor = 0xFF85005A;
        final int endColor = 0xFF6500A5;
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        // The gradient runs along the tab's long side: top to bottom for side anchors and left to
        // right otherwise. The two initial colors are replaced by the animator's three stops on
        // its first frame.
        final GradientDrawable background = new GradientDrawable(
                StaticHelper.MORE_GAME_ANCHOR == 2 || StaticHelper.MORE_GAME_ANCHOR == 1
                        ? GradientDrawable.Orientation.TOP_BOTTOM
                        : GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});

        int cornerSize = com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(10);

        background.setStroke(com.tornelor.fast.utils.FastHelper.getInstance().dpToPx(2), 0xFFFFFFFF);

        // Eight values in pairs for the top-left, top-right, bottom-right and bottom-left corners.
        // This default rounds the bottom corners, the layout used by anchor 0; the other anchors
        // overwrite it below.
        background.setCornerRadii(new float[] { 0, 0, 0, 0, cornerSize, cornerSize, cornerSize, cornerSize });

        // A rebuild stops the previous banner's endless animation, which holds its views.
        if (gradientAnimator != null)
            gradientAnimator.cancel();

        // Runs for 1500 ms, repeats forever and reverses each cycle, so the colors swing forward
        // and back. The listener reads only the animated fraction.
        gradientAnimator = StaticHelper.MORE_GAME_ANCHOR == 2 || StaticHelper.MORE_GAME_ANCHOR == 1 ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
        gradientAnimator.setDuration(1500);
        gradientAnimator.setRepeatCount(ValueAnimator.INFINITE);
        gradientAnimator.setRepeatMode(ValueAnimator.REVERSE);
        gradientAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each stop blends from its own color toward the color of the stop before it. At
                // fraction 0 the stops are start, center and end; at 1 they are end, start and
                // center, so the pattern appears to shift by one stop and then back.
                float fraction = valueAnimator.getAnimatedFraction();
                int c1 = (int) argbEvaluator.evaluate(fraction, startColor, endColor);
                int c2 = (int) argbEvaluator.evaluate(fraction, centerColor, startColor);
                int c3 = (int) argbEvaluator.evaluate(fraction, endColor, centerColor);
                background.setColors(new int[] { c1, c2, c3 });
            }
        });
        gradientAnimator.start();

        if (StaticHelper.MORE_GAME_ANCHOR == 3) {
            // Round the corners facing away from the anchored edge
            background.setCornerRadii(new float[] { cornerSize, cornerSize, cornerSize, cornerSize, 0, 0, 0, 0 });
        } else if (StaticHelper.MORE_GAME_ANCHOR == 2) {
            background.setCornerRadii(new float[] { cornerSize, cornerSize, 0, 0, 0, 0, cornerSize, cornerSize });
        } else if (StaticHelper.MORE_GAME_ANCHOR == 1) {
            background.setCornerRadii(new float[] { 0, 0, cornerSize, cornerSize, cornerSize, cornerSize, 0, 0 });
        }

        // The tab is the clickable part of the collapsed banner; each tap toggles the bar and
        // records analytics.
        gradientView = new ImageView(activity);

        // sera utilizado no resize
        gradientView.setImageDrawable(background);
        gradientView.setId(nextViewId());
        gradientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBanner(true);
            }
        });

        container.addView(gradientView);

        // Conteudo

        controllerBitmap = com.tornelor.fast.utils.FastHelper.getInstance().loadAssetBitmap(activity, "additional_game_assets/gmg_controller");
        // onResize returns early while either bitmap is null, so both assets must load for the
        // banner to be laid out.
        controllerView = new ImageView(activity);
        controllerView.setImageBitmap(controllerBitmap);

        controllerView.setId(nextViewId());
        container.addView(controllerView);

        // Botao close

        closeBitmap = com.tornelor.fast.utils.FastHelper.getInstance().loadAssetBitmap(activity, "additional_game_assets/gmg_close");
        closeView = new ImageView(activity);
        closeView.setImageBitmap(closeBitmap);

        closeView.setId(nextViewId());
        // Removing the banner records a remove event, stops the endless animator and detaches the
        // container. The fields keep their views, and because the container no longer has the
        // content view as parent, the next addGmgView builds everything again.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MoreGameBanner.this.activity == null || container == null)
                    return;

                com.tornelor.fast.analytics.AnalyticsTracker analytics = com.tornelor.fast.analytics.AnalyticsTracker.getInstance();

                analytics.trackEvent(MoreGameBanner.this.activity, "remove", "Banner");
                gradientAnimator.cancel();
                ((FrameLayout)MoreGameBanner.this.activity.findViewById(android.R.id.content)).removeView(container);
            }
        });
        container.addView(closeView);

        // WebView

        if (StaticHelper.DEBUG_GMG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(true);

        // The WebView must exist before onResize runs, because onResize returns early while it is
        // null.
        webView = new WebView(activity);
        webView.setScrollContainer(false);

        // The WebView has not been measured yet, so its starting offset comes from the same 82 dp
        // thickness that onResize gives it, not from getWidth or getHeight.
        float barSize = Resources.getSystem().getDisplayMetrics().density * 82;

        onResize(activity.getResources().getConfiguration().orientation);

        // start hidden outside the anchored edge
        if (StaticHelper.MORE_GAME_ANCHOR == 1 || StaticHelper.MORE_GAME_ANCHOR == 2)
            webView.animate().translationX(barSize * (StaticHelper.MORE_GAME_ANCHOR == 2 ? 1 : -1));
        else if (StaticHelper.MORE_GAME_ANCHOR == 0 || StaticHelper.MORE_GAME_ANCHOR == 3)
            webView.animate().translationY(barSize * (StaticHelper.MORE_GAME_ANCHOR == 3 ? 1 : -1));

        // It stays invisible until the first open sets it VISIBLE; closing only slides it out and
        // never hides it again.
        webView.setVisibility(View.INVISIBLE);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the listing page; content and file access are allowed so the
        // bundled error page under android_asset can load.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On any reported load error the page is replaced by the bundled
                // noconnection.html, with the current language passed as a query value.
                if (StaticHelper.DEBUG_GMG)
                    System.out.println("FAST GMG error web view " + errorCode + " " + description + " " + failingUrl);

                view.loadUrl("file:///android_asset/additional_game_assets/noconnection.html?lang=" + com.tornelor.fast.utils.LanguageHelper.getLanguage());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("intent://")) {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);

                            // Stopping the load keeps the WebView from trying to navigate to the
                            // intent: address itself.
                            view.stopLoading();

                            PackageManager packageManager = context.getPackageManager();
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                            if (info != null) {
                                StartActivity.startActivity(context, intent);
                            } else {
                                // If no activity can handle the intent, the browser_fallback_url
                                // extra is opened when it is present, and otherwise the tap does
                                // nothing; either way true is returned.
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (fallbackUrl != null)
                                    openUrl(fallbackUrl);
                            }

                            return true;
                        }
                    } catch (URISyntaxException ignore) {
                    }
                }

                try {
                    openUrl(url);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                return true;
            }
        });

        container.addView(webView);

        // Runs 1000 ms after the build. It raises the container again, starts the automatic
        // schedule once and loads the listing page.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (container != null)
                    container.bringToFront();

                if (StaticHelper.DEBUG_GMG)
                    System.out.println("FAST GMG timed bring to front");

                // The same runnable is posted twice, and each run toggles. Example: with a start
                // delay of 2000 and an end delay of 5000, the bar opens 2 s and closes 7 s after
                // this runnable.
                if (!delayedStarted && handler != null) {
                    handler.postDelayed(toggleRunnable, StaticHelper.MORE_GAME_ANIM_DELAY_START);
                    handler.postDelayed(toggleRunnable, StaticHelper.MORE_GAME_ANIM_DELAY_START + StaticHelper.MORE_GAME_ANIM_DELAY_END);
                }

                delayedStarted = true;

                if (webView == null)
                    return;

                final String channel = com.tornelor.fast.utils.FastHelper.getInstance().getChannel();

                // Default listing address, replaced whenever REPLACEURL_BROWSER is set.
                String url = "https://gmg.games-portal.example/getmore/indexlist";
                String parameters = null;

                if (StaticHelper.REPLACEURL_BROWSER != null)
                    url = StaticHelper.REPLACEURL_BROWSER;

                // A failure to get the tracking parameters leaves parameters null, and they are
                // then left out of the query.
                try {
                    parameters = com.tornelor.fast.analytics.AnalyticsTracker.getInstance().getTrackingParameters(MoreGameBanner.this.activity);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // Query values are joined as they are, except baseLink, which is a link itself and
                // is encoded. MON_LANG replaces the device language only when MON is set, and
                // tracking parameters are added only if they could be obtained.
                String finalUrl = "channel=" + channel + "&package=" + MoreGameBanner.this.activity.getApplicationContext().getPackageName() + "&lang=" + Locale.getDefault().getLanguage();

                // Only when MON is set can MON_LANG replace the language, and only then is
                // baseLink added.
                if (StaticHelper.MON) {
                    if (StaticHelper.MON_LANG != null)
                        finalUrl = "channel=" + channel + "&package=" + MoreGameBanner.this.activity.getApplicationContext().getPackageName() + "&lang=" + StaticHelper.MON_LANG;

                    finalUrl += "&baseLink=" + Uri.encode(StaticHelper.MON_SHOPURL);
                }

                if (parameters != null)
                    finalUrl +=  "&" + parameters;

                if (StaticHelper.DEBUG_GMG)
                    System.out.println("FAST GMG launched: " + url + "?" + finalUrl);

                // Example: channel abc, package com.x.y, language en, MON off and no tracking
                // parameters give url?channel=abc&package=com.x.y&lang=en.
                webView.loadUrl(url + "?" + finalUrl);
            }
        }, 1000);
    }
}
