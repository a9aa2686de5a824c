/*
 * Checks that the out-send item on the main screen's grid follows the resource rights the server
 * returns for the user. One test keeps alice's default rights, expects the item, and clicks it to
 * open OutSendManageActivity. The other empties the children of her resource tree and expects no
 * item, even though the department out-send flag still comes back true. The rights arrive after
 * the grid is first built, so both tests wait with StandInServer.until before asserting.
 */
package com.jalbero.mobileplatform;

import android.widget.GridView;

import com.google.gson.JsonArray;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.outsendmanage.OutSendManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.command.AppSession;
import stubserver.DlpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The out-send rights the main screen asks the stand-in server for decide its out-send item. */
@RunWith(RobolectricTestRunner.class)
public class OutSendPowerTest {
    int port;

    @Before
    public void startServer() throws Exception {
        port = StandInServer.start();
        AppSession.serverUrlHttps = " https://portal.example"; // login points it at the server
    }

    @After
    public void stopServer() {
        DlpServer.stop();
    }

    /**
     * Collects each grid row's "itemText" in position order, so indexOf below gives the position
     * to click.
     */
    static List<Object> titles(GridView grid) {
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) titles.add(((HashMap) grid.getItemAtPosition(i)).get("itemText"));
        return titles;
    }

    @Test
    public void resourceRightsShowTheOutSendItem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandInServer.mainScreen(port)).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gvApp);
        String item = main.getString(R.string.OutSendManager);
        StandInServer.until(() -> titles(grid).contains(item));
        int at = titles(grid).indexOf(item);
        assertTrue(at >= 0);
        grid.performItemClick(null, at, 0);
        assertEquals(OutSendManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noResourceRightsNoOutSendItem() throws Exception {
        // Empties alice's resource tree before login, so the rights answer carries no resources.
        DlpServer.user("alice").getAsJsonObject("resourceTree").add("children", new JsonArray());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandInServer.mainScreen(port)).setup().get();
        // Waiting for the department flag ensures the missing item is checked after the rights
        // answer has arrived.
        StandInServer.until(() -> PlatformApp.outSendDeptPower);
        assertTrue(PlatformApp.outSendDeptPower);
        assertFalse(titles((GridView) main.findViewById(R.id.gvApp)).contains(main.getString(R.string.OutSendManager)));
    }
}
