/*
 * Shared helpers for the out-send tests. startServer runs DlpServer on a free port over a
 * temporary copy of the seed data. It then writes the server address, a user id and a company
 * number into static session fields, so it must run before any screen opens. The other helpers
 * poll the main looper until asynchronous replies arrive, walk view trees depth-first to find
 * views, press the latest dialog's confirm button, read the latest toast and read server tables as
 * deep copies.
 */
package com.jalbero.mobileplatform.outsendmanage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import app.command.AppSession;
import stubserver.DlpServer;

/** Test support for the out-send screens: the stand-in server on a copy of its data, waiting, dialogs, toasts. */
class OutSendSupport {
    static void startServer() throws Exception {
        // createTempFile already makes an empty file, hence REPLACE_EXISTING on the copy; working
        // on a copy keeps the seed file free of the tests' writes.
        File data = File.createTempFile("dlp", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server/data/dlp.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        int port = DlpServer.freePort();
        DlpServer.start(port, data);
        AppSession.serverUrlHttps = "http://127.0.0.1:" + port;
        AppSession.userId = 7;
        PlatformApp.companyNumber = "device-0001";
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper (where replies arrive) until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        // At most 1500 rounds of one idle pass and a 20 ms sleep, about 30 seconds, before
        // failing; the looper runs first so replies posted from other threads are handled before
        // each check.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** The list's row count once it equals count. */
    static void rows(final ListView list, final int count) throws Exception {
        // The count must match exactly, so a list that has already gone past count times out.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** A row of the list, laid out. */
    static View row(ListView list, int position) {
        // With a null convertView the adapter builds a fresh row that is not attached to the list;
        // clicks on it reach only listeners the adapter set on its views.
        return list.getAdapter().getView(position, null, list);
    }

    static Intent next(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started intent is seen
        // only once.
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Presses the confirm button of the dialog on screen. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // The button is found by its text, the app's sure string, because the dialog layout is
        // searched without ids.
        Button sure = find(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.sure));
        assertNotNull("no confirm button", sure);
        sure.performClick();
    }

    private static Button find(View view, String text) {
        // Hidden buttons are skipped, so an invisible button with the same text is never pressed.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = find(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Text of the latest toast, plain or with its own view. */
    static String toast() {
        // The shadow records the text of plain toasts directly; a toast with its own view yields
        // null here and falls through to that view.
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) return text;
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : firstText(toast.getView());
    }

    private static String firstText(View view) {
        // The first TextView in depth-first order wins, even if its text is empty.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = firstText(((ViewGroup) view).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        // Throws NullPointerException if the id is not in the tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The stored rows of one table of the stand-in server. */
    static JsonArray store(String table) {
        // The copy is taken while holding the DlpServer class lock, and deepCopy keeps later
        // server writes out of the returned array.
        synchronized (DlpServer.class) {
            return DlpServer.data().getAsJsonArray(table).deepCopy();
        }
    }

    static JsonObject stored(String table, String id) {
        for (JsonElement e : store(table)) {
            // Rows are matched by their id as a string; null when no row has it.
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }
}
