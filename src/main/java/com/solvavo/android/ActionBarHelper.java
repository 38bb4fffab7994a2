/*
 * Keeps one shared ActionBar and a lazily created title TextView in static fields, and routes
 * title, icon, background and visibility changes to that bar. Callers register the bar with
 * setActionBar and switch the helper on with setEnabled. While disabled, every bar-changing method
 * does nothing, except setTitle, which still sets the activity title. cleanup drops both the bar
 * and the cached title view, so a new bar must be registered before further use.
 */
package com.solvavo.android;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

import com.solvavo.api.ui.DrawableUtils;

import java.lang.reflect.Method;

public final class ActionBarHelper
{
    /**
     * Gate checked by each bar-changing method; once true, those methods call actionBar directly
     * without checking it for null.
     */
    public static boolean enabled = false;
    private static ActionBar actionBar = null;
    /**
     * Created by the first styled setTitle and reused afterwards, so later titles and styles go to
     * the same view until cleanup.
     */
    private static TextView titleView = null;

    public static void setEnabled(boolean ena) {
        enabled = ena;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void setActionBar(ActionBar bar) {
        actionBar = bar;
    }

    public static void cleanup() {
        actionBar = null;
        titleView = null;
    }

    public static void setActionBarBackground(Drawable backGround) {
        if(enabled)
            actionBar.setBackgroundDrawable(backGround);
    }

    public static void setTitle(String title, DrawableUtils customView) {

        if(enabled)
        {
            // With a style object, the title is drawn in our own TextView shown as the bar's
            // custom view and the built-in title is hidden; the method returns before the activity
            // title is set.
            if(customView != null)
            {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                if(titleView == null)
                    {
                    titleView = new TextView(KonyMain.getActivityContext());
                    titleView.setGravity(Gravity.CENTER_VERTICAL);
                    ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                            ActionBar.LayoutParams.WRAP_CONTENT);
                    titleView.setLayoutParams(params);
                    }

                // The cached view is re-attached with setCustomView on every call, after its text
                // and style are updated.
                titleView.setText(title);
                customView.applyTo(titleView);
                actionBar.setCustomView(titleView);
                return;
            }
            else
            {
                // Without a style, the built-in title is restored and control falls through to the
                // activity title below, which is also the only step taken while disabled.
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
        KonyMain.getActivityContext().setTitle(title);
    }

    public static void setHomeButtonEnabled(boolean enable) {
        if(enabled)
            actionBar.setDisplayShowHomeEnabled(enable);
    }

    public static void setIconFromPath(String path) {
        if(enabled) {
            if(path == null) return;

            KonyMain.getActivityContext();
            Drawable image = DrawableUtils.loadDrawable(path);

            // setIcon is looked up by reflection and applied only on ICE_CREAM_SANDWICH or later;
            // a null drawable or any exception from lookup or invocation leaves the icon
            // unchanged.
            if(KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                /* Called through reflection. */
                if(image != null) {
                    try {
                        Method setIcon = actionBar.getClass().getMethod("setIcon", Drawable.class);
                        setIcon.invoke(actionBar, image);
                    } catch (Exception ex) {
                        // ignore.
                    }
                }
            }
        }
    }

    public static void setHomeAsUpIconFromPath(String path) {
        if(enabled) {
            // Unlike setIconFromPath, an empty path is also rejected here.
            if(path == null || path.length() <= 0) return;

            KonyMain.getActivityContext();
            Drawable image = DrawableUtils.loadDrawable(path);

            if(KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                /* Called through reflection. */
                if(image != null) {
                    try {
                        Method setHomeAsUpIndicator = actionBar.getClass().getMethod("setHomeAsUpIndicator", Drawable.class);
                        setHomeAsUpIndicator.invoke(actionBar, image);
                    } catch (Exception ex) {
                        // ignore.
                    }
                }
            }

        }
    }

    public static void setActionBarVisible(boolean visible) {
        if(enabled) {
            // isShowing is checked first, so show or hide is called only when the state would
            // change.
            if(visible) {
                if(!actionBar.isShowing())
                    actionBar.show();
            }
            else {
                if(actionBar.isShowing()) {
                    actionBar.hide();
                }
            }
        }
    }

    public static void setHomeAsUpEnabled(boolean homeAsUpEnabled) {
        if(enabled) {
            actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
        }
    }
}
