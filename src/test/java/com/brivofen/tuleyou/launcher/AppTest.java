package com.brivofen.tuleyou.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts MainActivity as the device does, online with storage granted, against a test backend
 * that answers each path from {@link #answers}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String BG = "/admin/channelImg/getChannelCode/A";
    static final String VERSION = "/appVersion/getKukaVersion/tvDesktop";

    @Rule
    public final MockWebServer server = new MockWebServer();
    final Map<String, MockResponse> answers = new HashMap<>();
    ActivityController<MainActivity> controller;

    @Before
    public void setUpDevice() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = answers.get(request.getPath());
                return answer == null ? new MockResponse().setResponseCode(404) : answer;
            }
        });
        Canstant.base_url = server.url("").toString().replaceAll("/$", "");
        FileUtils.deleteChannle();
        Device.online(true);
        Device.storage(true);
    }

    void answer(String path, String json) {
        answers.put(path, new MockResponse().setBody(json));
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    void networkChanged(MainActivity activity) {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void savePrefs(String channel, String room) {
        Device.app().getSharedPreferences("user_ch_room", Context.MODE_PRIVATE).edit()
                .putString("channel", channel).putString("roomnumber", room).commit();
    }

    String pref(String key) {
        return Device.app().getSharedPreferences("user_ch_room", Context.MODE_PRIVATE).getString(key, "");
    }

    /** The requests that reach the backend within the given time, once it has been quiet that long. */
    List<RecordedRequest> requests(long quietMillis) throws InterruptedException {
        List<RecordedRequest> requests = new ArrayList<>();
        for (RecordedRequest r; (r = server.takeRequest(quietMillis, TimeUnit.MILLISECONDS)) != null; ) {
            requests.add(r);
        }
        return requests;
    }

    void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        assertTrue(Device.waitFor(condition));
    }

    View tile(MainActivity activity, int gridId, int position) {
        GridView grid = activity.findViewById(gridId);
        return grid.getAdapter().getView(position, null, grid);
    }

    static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
