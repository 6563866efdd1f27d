package com.brivofen.tuleyou.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivofen.tuleyou.launcher.pop.ProgressBarPopupView;
import com.brivofen.tuleyou.launcher.pop.UpdatePopupView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public class UpdateTest extends AppTest {

    private String version(String newVersion, int forceUpdate, int displayDescription) {
        return "{\"status\":200,\"data\":{\"newVersion\":\"" + newVersion + "\",\"apkUrl\":\"" + server.url("/app.apk")
                + "\",\"forceUpdate\":" + forceUpdate + ",\"displayDescription\":" + displayDescription
                + ",\"updateDescription\":\"修复问题\"}}";
    }

    private <T extends View> T popup(MainActivity activity, Class<T> type) throws InterruptedException {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                if (type.isInstance(content.getChildAt(i))) found[0] = content.getChildAt(i);
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private void key(MainActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionShowsPopupWhoseKeysSelectAndClick() throws Exception {
        answer(VERSION, version("1.0.4", 1, 1));
        MainActivity activity = start();
        UpdatePopupView popup = popup(activity, UpdatePopupView.class);
        assertEquals("V1.0.4", ((TextView) popup.findViewById(R.id.tvVersion)).getText());
        assertEquals("修复问题", ((TextView) popup.findViewById(R.id.tvVersionContext)).getText());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.tvVersionContext).getVisibility());
        View cancel = popup.findViewById(R.id.tvCancel);
        View update = popup.findViewById(R.id.tvUpSylste);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertTrue(update.isSelected());
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(cancel.isSelected() && !update.isSelected());
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(update.isSelected() && !cancel.isSelected());
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertNull(popup.getParent());
    }

    @Test
    public void forceUpdateTwoHidesCancelAndDescriptionShowsOnlyForOne() throws Exception {
        answer(VERSION, version("2.0", 2, 0));
        MainActivity activity = start();
        UpdatePopupView popup = popup(activity, UpdatePopupView.class);
        assertEquals(View.GONE, popup.findViewById(R.id.tvCancel).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.tvVersionContext).getVisibility());
        Device.storage(false);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(popup.getParent() != null);
    }

    @Test
    public void sameOlderOrDotlessVersionShowsNothing() throws Exception {
        for (String newVersion : new String[]{"1.0.3", "1.0.2", "104"}) {
            answer(VERSION, version(newVersion, 1, 1));
            MainActivity activity = start();
            requests(200);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(newVersion, 1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        }
    }

    @Test
    public void updateAsksStorageThenInstallPermissionThenDownloadsAndInstalls() throws Exception {
        byte[] apk = Files.readAllBytes(Paths.get("stubs/backend/launcher.apk"));
        answers.put("/app.apk", new MockResponse().setBody(new Buffer().write(apk)).throttleBody(8192, 100, TimeUnit.MILLISECONDS));
        answer(VERSION, version("1.0.4", 1, 1));
        MainActivity activity = start();
        UpdatePopupView popup = popup(activity, UpdatePopupView.class);

        Device.storage(false);
        popup.findViewById(R.id.tvUpSylste).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.getParent() != null && ShadowAlertDialog.getLatestAlertDialog() == null);

        Device.storage(true);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        popup.findViewById(R.id.tvUpSylste).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("必须授权才能安装APK，请设置允许安装", shadowOf(tip).getMessage());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        controller.pause().resume();
        ProgressBarPopupView progress = popup(activity, ProgressBarPopupView.class);
        assertNull(popup.getParent());
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextStarted(activity)) != null);
        assertNull(progress.getParent());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tvProgress)).getText());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.length, new File(install[0].getData().getPath()).length());
    }

    @Test
    public void failedDownloadShowsToastAndCloses() throws Exception {
        answer(VERSION, version("1.0.4", 1, 1));
        answers.put("/app.apk", new MockResponse().setBody(new Buffer().write(new byte[65536]))
                .throttleBody(8192, 50, TimeUnit.MILLISECONDS).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        shadowOf(Device.app().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = start();
        popup(activity, UpdatePopupView.class).findViewById(R.id.tvUpSylste).performClick();
        ProgressBarPopupView progress = popup(activity, ProgressBarPopupView.class);
        waitFor(() -> progress.getParent() == null);
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(nextStarted(activity));
    }
}
