package com.brivofen.tuleyou.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdminAndChannelTest extends AppTest {

    @Test
    public void adminDialogChecksFieldsInOrderThenSaves() throws Exception {
        MainActivity activity = start();
        networkChanged(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gbButton).performClick();
        assertFalse(dialog.isShowing());
        networkChanged(activity);
        assertTrue(dialog.isShowing());

        String[][] inputs = {{"", "", ""}, {"A", "", ""}, {"A", "101", ""}, {"A", "101", "654321"}, {" A ", "101", "123456"}};
        String[] toasts = {"渠道号不能为空", "房间号不能为空", "密码不能为空", "管理员密码错误", null};
        for (int i = 0; i < inputs.length; i++) {
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.et1)).setText(inputs[i][0]);
            ((EditText) dialog.findViewById(R.id.et2)).setText(inputs[i][1]);
            ((EditText) dialog.findViewById(R.id.et3)).setText(inputs[i][2]);
            dialog.findViewById(R.id.stButton).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (toasts[i] != null) {
                assertEquals("", pref("channel"));
                assertEquals("", FileUtils.readChannle());
            }
        }
        assertEquals("A", pref("channel"));
        assertEquals("101", pref("roomnumber"));
        assertEquals("A&101", FileUtils.readChannle());
        assertFalse(dialog.isShowing());
        assertTrue(requests(500).stream().anyMatch(r -> BG.equals(r.getPath())));
    }

    @Test
    public void channelFileIsRestoredOnCreate() {
        FileUtils.saveChannle("A&101");
        assertEquals("A&101", FileUtils.readChannle());
        start();
        assertEquals("A", pref("channel"));
        assertEquals("101", pref("roomnumber"));
        assertEquals("获取存储权限成功", ShadowToast.getTextOfLatestToast());
        FileUtils.deleteChannle();
        assertEquals("", FileUtils.readChannle());
    }

    @Test
    public void textWithoutSeparatorLeavesPreferences() {
        savePrefs("Z", "9");
        FileUtils.saveChannle("A");
        start();
        assertEquals("Z", pref("channel"));
        assertEquals("9", pref("roomnumber"));
    }

    @Test
    public void storageDeniedShowsToastAndDeniedForGoodOpensSettings() {
        String storage = "android.permission.MANAGE_EXTERNAL_STORAGE";
        Device.storage(false);
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        MainActivity activity = start();
        assertEquals("获取存储权限失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));

        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        activity = start();
        assertEquals("永久获取存储权限失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStarted(activity).getAction());
    }
}
