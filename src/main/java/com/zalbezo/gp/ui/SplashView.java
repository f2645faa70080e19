/*
 * Lays a white full-screen view with the logo centred over the activity's content, and takes it
 * off again SHOW_MILLIS later through a delayed post on the view itself.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalbezo.cslm.R;

/**
 * The publisher's logo, full screen over the game for a short time.
 */
public class SplashView extends ImageView {
    /**
     * Two seconds; the splash test idles the main looper exactly this long.
     */
    private static final long SHOW_MILLIS = 2000;

    public SplashView(Context context) {
        super(context);
        setImageResource(R.drawable.eyou_splash_logo);
        setScaleType(ScaleType.CENTER);
        setBackgroundColor(Color.WHITE);
    }

    public static void show(Activity activity) {
        final SplashView view = new SplashView(activity);
        // addContentView adds the view above the existing content, so the logo covers the game.
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }, SHOW_MILLIS);
    }
}
