/*
 * Robolectric test that ActionBarHelper's static calls change the action bar of the activity just
 * started. Native graphics mode is on so that drawing the bar into a bitmap gives real pixels for
 * the background check. The test covers a title set with and without a skin, the home and up
 * buttons and their icon, the bar's background and its visibility, and reads each result back from
 * the ActionBar, the platform toolbar view or the drawn pixels.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.api.ui.DrawableUtils;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The activity's action bar, handed to ActionBarHelper at start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionBarHelperTest {
    @Test
    public void helperCallsChangeTheStartedActivitysBar() {
        OnlineOTP activity = Robolectric.buildActivity(OnlineOTP.class).setup().get();
        ActionBar bar = activity.getActionBar();
        // The helper reports that it is enabled once the activity has started.
        assertTrue(ActionBarHelper.isEnabled());

        LuaTable skin = new LuaTable();
        skin.setTable("fontColor", "#FF0000");
        ActionBarHelper.setTitle("Accounts", new DrawableUtils(skin));
        // With a skin the title is shown in a custom TextView coloured from its fontColor.
        TextView title = (TextView) bar.getCustomView();
        assertEquals("Accounts", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        ActionBarHelper.setTitle("Plain", null);
        assertEquals("Plain", activity.getTitle().toString());
        // Without a skin the plain title is used: the title display flag is on and the custom view
        // flag is off.
        assertEquals(ActionBar.DISPLAY_SHOW_TITLE, bar.getDisplayOptions() & (ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM));

        ActionBarHelper.setHomeButtonEnabled(true);
        ActionBarHelper.setHomeAsUpEnabled(true);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ActionBarHelper.setHomeAsUpIconFromPath("abc_ic_star_black_48dp.png");
        // The platform's toolbar is found by the system "action_bar" id to read its navigation
        // icon.
        Toolbar toolbar = activity.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        // The icon is compared by intrinsic width against the same file loaded through
        // DrawableUtils.
        assertEquals(DrawableUtils.loadDrawable("abc_ic_star_black_48dp.png").getIntrinsicWidth(),
                toolbar.getNavigationIcon().getIntrinsicWidth());

        ActionBarHelper.setActionBarBackground(new ColorDrawable(Color.BLUE));
        View container = (View) toolbar.getParent();
        // The toolbar's parent is drawn into a bitmap of its size, and pixel (1, 1) must take the
        // blue background.
        Bitmap pixels = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(pixels));
        assertEquals(Color.BLUE, pixels.getPixel(1, 1));

        ActionBarHelper.setActionBarVisible(false);
        assertFalse(bar.isShowing());
        ActionBarHelper.setActionBarVisible(true);
        // Hiding takes effect at once, but the bar is shown again only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle(); // the bar slides back in
        assertTrue(bar.isShowing());
    }
}
