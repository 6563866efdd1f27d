package com.brivofen.tuleyou.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class HomeScreenTest extends AppTest {

    @Test
    public void homeScreenShowsTickingClockAndBothGrids() {
        Device.install(Device.PACKAGES);
        MainActivity activity = start();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        TextView time = activity.findViewById(R.id.time);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(4, ((GridView) activity.findViewById(R.id.gm_grid)).getAdapter().getCount());
        assertEquals(2, ((GridView) activity.findViewById(R.id.setting_grid)).getAdapter().getCount());
    }

    @Test
    public void gameTilesShowInstalledAppsAndLaunchThemOnlyOnline() {
        Device.install("me.thomastv.rebootupdate", "com.brivofen.tuleyou", "com.kaixinhd.player");
        MainActivity activity = start();
        String[] labels = {"经典游戏", "3A游戏", "", "电视直播"};
        int[] icons = {R.drawable.im_3ayx, R.drawable.im_jdyx, 0, R.drawable.icon_zb};
        for (int i = 0; i < 4; i++) {
            View tile = tile(activity, R.id.gm_grid, i);
            assertEquals(labels[i], ((TextView) tile.findViewById(R.id.item_label)).getText().toString());
            assertEquals(icons[i], resId(((ImageView) tile.findViewById(R.id.item_icon)).getDrawable()));
        }
        View tile = tile(activity, R.id.gm_grid, 1);
        tile.getOnFocusChangeListener().onFocusChange(tile, true);
        assertEquals(R.drawable.gm_sl_bg, resId(tile.findViewById(R.id.ll).getBackground()));
        tile.getOnFocusChangeListener().onFocusChange(tile, false);
        assertTrue(tile.findViewById(R.id.ll).getBackground() instanceof ColorDrawable);

        tile.performClick();
        Intent launch = nextStarted(activity);
        assertEquals("com.brivofen.tuleyou", launch.getPackage());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Canstant.isConnectNet = false;
        tile.performClick();
        assertNull(nextStarted(activity));
        assertEquals("提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText());
    }

    @Test
    public void clickOnSlotZeroOrOneWithChannelAndRoomLogsUse() throws Exception {
        Device.install(Device.PACKAGES);
        Device.install("com.tuleyou.hotelservice");
        answer(BG, "{\"status\":200,\"data\":{\"imgUrl\":\"\",\"appName\":\"com.tuleyou.hotelservice\"}}");
        savePrefs("A", "101");
        MainActivity activity = start();
        GridView grid = activity.findViewById(R.id.gm_grid);
        waitFor(() -> grid.getAdapter().getCount() == 5);
        requests(300);
        tile(activity, R.id.gm_grid, 2).performClick();
        tile(activity, R.id.gm_grid, 0).performClick();
        tile(activity, R.id.gm_grid, 4).performClick();
        tile(activity, R.id.gm_grid, 1).performClick();
        savePrefs("A", "");
        tile(activity, R.id.gm_grid, 0).performClick();
        List<RecordedRequest> posts = requests(500);
        assertEquals(2, posts.size());
        assertEquals("/api/hotel/addUsedLog", posts.get(0).getPath());
        JSONObject first = new JSONObject(posts.get(0).getBody().readUtf8());
        JSONObject second = new JSONObject(posts.get(1).getBody().readUtf8());
        JSONObject classic = first.getString("appType").equals("1") ? first : second;
        assertEquals("A", classic.getString("channelCode"));
        assertEquals("101", classic.getString("deviceMark"));
        assertEquals("经典游戏", classic.getString("appName"));
        assertEquals("1", classic.getString("appType"));
        assertEquals("3A游戏", (classic == first ? second : first).getString("appName"));
    }

    @Test
    public void settingsRowListsInstalledToolsAndOpensThem() {
        Device.install("com.droidlogic.FileBrower", "com.android.tv.settings");
        MainActivity activity = start();
        GridView grid = activity.findViewById(R.id.setting_grid);
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View tile = tile(activity, R.id.setting_grid, i);
            boolean files = grid.getAdapter().getItem(i).toString().contains("com.droidlogic.FileBrower");
            assertEquals(files ? R.drawable.im_wj : R.drawable.im_st,
                    resId(((ImageView) tile.findViewById(R.id.im)).getDrawable()));
            tile.performClick();
            Intent opened = nextStarted(activity);
            assertEquals(files ? "com.droidlogic.FileBrower" : null, opened.getPackage());
            assertEquals(files ? Intent.ACTION_MAIN : Settings.ACTION_SETTINGS, opened.getAction());
            tile.getOnFocusChangeListener().onFocusChange(tile, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(1.2f, tile.getScaleX(), 0.01f);
        }
    }

    @Test
    public void networkStateSetsIconFlagAndDialogs() {
        Device.online(false);
        MainActivity activity = start();
        ImageView icon = activity.findViewById(R.id.im1);
        assertEquals(R.drawable.im_wwf, resId(icon.getDrawable()));
        assertFalse(Canstant.isConnectNet);
        Dialog network = ShadowDialog.getLatestDialog();
        assertTrue(network.isShowing());
        assertFalse(shadowOf(network).isCancelable());
        network.findViewById(R.id.stButton).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted(activity).getAction());
        assertFalse(network.isShowing());

        Device.online(true);
        networkChanged(activity);
        assertEquals(R.drawable.im_wf, resId(icon.getDrawable()));
        assertTrue(Canstant.isConnectNet);
        Dialog admin = ShadowDialog.getLatestDialog();
        assertTrue(admin.isShowing() && admin.findViewById(R.id.et1) != null);
        admin.dismiss();
        networkChanged(activity);
        assertTrue(admin.isShowing());

        Device.online(false);
        networkChanged(activity);
        assertEquals(R.drawable.im_wwf, resId(icon.getDrawable()));
        assertFalse(Canstant.isConnectNet);
    }

    @Test
    public void backgroundAndServiceTileFollowTheChannel() throws Exception {
        Device.install("com.tuleyou.hotelservice");
        answers.put("/bg.png", new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/backend/bg.png")))));
        answer(BG, "{\"status\":200,\"data\":{\"imgUrl\":\"" + server.url("/bg.png") + "\",\"appName\":\"com.tuleyou.hotelservice\"}}");
        savePrefs("A", "101");
        MainActivity activity = start();
        ImageView background = activity.findViewById(R.id.rl_m);
        GridView grid = activity.findViewById(R.id.gm_grid);
        waitFor(() -> resId(background.getDrawable()) != R.drawable.la_bg && grid.getAdapter().getCount() == 5);
        assertEquals(160, background.getDrawable().getIntrinsicWidth());
        assertEquals(ImageView.ScaleType.CENTER_CROP, background.getScaleType());
        assertEquals(5, grid.getNumColumns());
        View service = tile(activity, R.id.gm_grid, 4);
        assertEquals("服务", ((TextView) service.findViewById(R.id.item_label)).getText());
        assertEquals(R.drawable.icon_fw, resId(((ImageView) service.findViewById(R.id.item_icon)).getDrawable()));
        service.performClick();
        assertEquals("com.tuleyou.hotelservice", nextStarted(activity).getPackage());

        // a status other than 200 changes nothing
        answer(BG, "{\"status\":500,\"data\":{\"imgUrl\":\"\",\"appName\":\"\"}}");
        controller.pause().resume();
        requests(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, grid.getAdapter().getCount());

        answer(BG, "{\"status\":200,\"data\":{\"imgUrl\":\"\",\"appName\":\"\"}}");
        controller.pause().resume();
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals(R.drawable.la_bg, resId(background.getDrawable()));
        assertEquals(4, grid.getNumColumns());
    }

    @Test
    public void onlineResumeFetchesChannelBackgroundAndChecksUpdate() throws Exception {
        answer(BG, "{\"status\":200,\"data\":{\"imgUrl\":\"\",\"appName\":\"com.tuleyou.hotelservice\"}}");
        savePrefs("A", "101");
        MainActivity activity = start();
        assertEquals(List.of(BG, VERSION), paths());
        GridView grid = activity.findViewById(R.id.gm_grid);
        waitFor(() -> grid.getAdapter().getCount() == 5);

        savePrefs("", "");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(4, grid.getNumColumns());
        assertEquals(List.of(VERSION), paths());
    }

    private List<String> paths() throws InterruptedException {
        return requests(300).stream().map(RecordedRequest::getPath).sorted().collect(Collectors.toList());
    }
}
