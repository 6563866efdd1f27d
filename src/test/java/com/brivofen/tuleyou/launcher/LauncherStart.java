package com.brivofen.tuleyou.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: Robolectric is its host here. It does the device's part and no more: points
 * Canstant.base_url at the backend (-Dbase_url, default the stand-in on 127.0.0.1:8080), brings the
 * network up (down with -Doffline=true), installs the game and settings packages, grants storage and
 * install permission, keeps a channel file when -Dchannel and -Droom are given, starts MainActivity,
 * lets the backend answers land and prints what the screen shows. Then it presses what the remote
 * would: -Dkeys=DPAD_LEFT,ENTER on the screen, -Dclick=games:0,settings:1 on tiles, and prints again.
 * Run: mvn -q test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        Canstant.base_url = System.getProperty("base_url", "http://127.0.0.1:8080");
        FileUtils.deleteChannle();
        if (System.getProperty("channel") != null) {
            FileUtils.saveChannle(System.getProperty("channel") + "&" + System.getProperty("room", "101"));
        }
        Device.online(!Boolean.getBoolean("offline"));
        Device.install(Device.PACKAGES);
        Device.storage(true);
        shadowOf(Device.app().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the system hands the receiver the current network state once it is registered
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.waitFor(() -> false);
        show(activity);

        String keys = System.getProperty("keys", "");
        String clicks = System.getProperty("click", "");
        if (keys.isEmpty() && clicks.isEmpty()) return;
        for (String key : keys.split(",")) {
            if (key.isEmpty()) continue;
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.keyCodeFromString("KEYCODE_" + key)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String click : clicks.split(",")) {
            if (click.isEmpty()) continue;
            GridView grid = activity.findViewById(click.startsWith("settings") ? R.id.setting_grid : R.id.gm_grid);
            grid.getAdapter().getView(Integer.parseInt(click.replaceAll(".*:", "")), null, grid).performClick();
        }
        Device.waitFor(() -> false);
        System.out.println("== after keys " + keys + " and clicks " + clicks + ":");
        show(activity);
    }

    private static void show(MainActivity activity) {
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("== clock: " + ((TextView) activity.findViewById(R.id.time)).getText());
        System.out.println("== network icon: " + name(((ImageView) activity.findViewById(R.id.im1)).getDrawable()));
        System.out.println("== background: " + name(((ImageView) activity.findViewById(R.id.rl_m)).getDrawable()));
        GridView games = activity.findViewById(R.id.gm_grid);
        System.out.println("== game tiles, " + games.getNumColumns() + " columns:");
        for (int i = 0; i < games.getAdapter().getCount(); i++) {
            View tile = games.getAdapter().getView(i, null, games);
            System.out.println("   " + i + ": " + ((TextView) tile.findViewById(R.id.item_label)).getText()
                    + " [" + name(((ImageView) tile.findViewById(R.id.item_icon)).getDrawable()) + "] "
                    + games.getAdapter().getItem(i));
        }
        GridView settings = activity.findViewById(R.id.setting_grid);
        System.out.println("== settings row:");
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            View tile = settings.getAdapter().getView(i, null, settings);
            System.out.println("   " + i + ": " + name(((ImageView) tile.findViewById(R.id.im)).getDrawable()));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) System.out.println("== dialog:" + texts(dialog.getWindow().getDecorView()));
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 1; i < content.getChildCount(); i++) {
            System.out.println("== popup:" + texts(content.getChildAt(i)));
        }
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("== started: " + started + (started.getData() == null ? "" : " " + started.getData()));
        }
    }

    private static String name(Drawable drawable) {
        int id = AppTest.resId(drawable);
        if (id > 0) return Device.app().getResources().getResourceEntryName(id);
        return drawable == null ? "none"
                : "image from the backend, " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof EditText) return " [" + ((EditText) view).getHint() + "]";
        if (view instanceof TextView) return " \"" + ((TextView) view).getText() + "\"";
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
