package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlexContainerTest {
    private OnlineOTP activity;

    @Before
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garsaza.SBISecure");
        activity = Robolectric.buildActivity(OnlineOTP.class, launch).setup().get();
    }

    static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    private View show(FlexContainer2 root) {
        View view = root.getWidget();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void containerFromPropertyTablesLaysOutItsChild() {
        FlexContainer2 root = new FlexContainer2(table("id", "root", "width", "200px", "height", "100px"), null, null);
        FlexContainer2 child = new FlexContainer2(table("id", "child", "left", "10px", "top", "50%", "width", "50%", "height", "20px"), null, null);
        KonyJSVM.call("kony.ui.FlexContainer", "add", root, child);
        View view = show(root);
        assertEquals(200, view.getWidth());
        assertEquals(100, view.getHeight());
        View childView = child.getWidget();
        assertSame(view, childView.getParent());
        assertEquals(10, childView.getLeft());
        assertEquals(50, childView.getTop());
        assertEquals(100, childView.getWidth());
        assertEquals(20, childView.getHeight());
        assertSame(child, root.getChildWidget("child"));
    }
}
