/*
 * Robolectric tests that the app starts from its launcher entry and that the bundled sample screen
 * works. The first test asserts what the runtime has set up once OnlineOTP is running: the
 * activity context, the theme, autofill exclusion, the app type and the registered script
 * libraries. It then posts a message to the script handler and checks that a Function in a message
 * runs on that handler's thread with its argument taken from the message's data. The second test
 * inflates the options menu of the sample MainActivity and selects its settings item.
 */
package com.garsaza.SBISecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.garsaza.simnumber.MainActivity;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsTheRuntime() throws Exception {
        // A non-null launch intent shows that the installed package declares a launcher activity.
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garsaza.SBISecure");
        assertNotNull(launch);
        OnlineOTP activity = Robolectric.buildActivity(OnlineOTP.class, launch).setup().get();

        assertSame(activity, KonyMain.getActivityContext());
        assertSame(activity, OnlineOTP.getActivityContext());
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS,
                activity.findViewById(android.R.id.content).getImportantForAutofill());
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        assertEquals(2, KonyMain.getAppType());
        assertNotNull(KonyJSVM.getLibrary("com.wellato.RF"));
        assertNotNull(KonyJSVM.getLibrary("kony.search"));

        // A script callback sent to the script thread runs there with its arguments.
        List<Object> received = new ArrayList<>();
        // A message with what 1 and a Function as obj is the form the handler runs as a script
        // callback.
        Message message = Message.obtain(KonyMain.getHandler(), 1);
        message.obj = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                received.add(Thread.currentThread());
                received.add(args[0]);
                return null;
            }
        };
        Bundle data = new Bundle();
        // The argument is taken from the data Bundle under "key0"; the test expects it to arrive
        // as args[0].
        data.putSerializable("key0", "hello");
        message.setData(data);
        message.sendToTarget();
        // The handler's looper runs only when it is idled, so the callback has not run before this
        // line.
        shadowOf(KonyMain.getHandler().getLooper()).idle();
        assertEquals(KonyMain.getHandler().getThread(), received.get(0));
        assertEquals("hello", received.get(1));
    }

    @Test
    public void sampleScreenShowsLayoutAndConsumesSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof android.widget.RelativeLayout);

        // A PopupMenu is used only as a ready Menu instance for the activity to inflate into.
        Menu menu = new PopupMenu(activity, content).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(com.garsaza.simnumber.R.id.action_settings)));
    }
}
