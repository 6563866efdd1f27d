/*
 * Runs a launcher-style home screen with a grid of app tiles, a grid of settings apps, a clock
 * that ticks every second and a network status icon. onCreate builds the tile lists from the
 * installed packages, then the views, then copies the channel and room from the channel file into
 * the "user_ch_room" preferences. Each onResume re-checks connectivity and, when online, passes
 * the activity to Utils requests as their HttpResponse; onSucces sorts the replies by type code to
 * set the background, add or drop a fifth tile, or offer an update. NetworkReceiver and onResume
 * both write the shared static Canstant.isConnectNet flag and swap the same icon.
 */
package com.brivofen.tuleyou.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.brivofen.tuleyou.launcher.pop.ProgressBarPopupView;
import com.brivofen.tuleyou.launcher.pop.UpdatePopupView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends Activity implements HttpResponse {
    /**
     * Game tile slots shared with gameListAdapter, which is refreshed through update after each
     * change; four fixed slots, plus an optional fifth holding the server-supplied appName, so the
     * size (4 or 5) drives the column count.
     */
    private List<String> mAppsInforGr;
    /**
     * Holds the ApplicationInfo of the file browser and TV settings packages, for each one that is
     * installed, in the order the package manager lists them.
     */
    private List<ApplicationInfo> mAppsInforSt;
    private GameListAdapter gameListAdapter;
    private GridView gridView;
    private GridView gridViewSet;
    private PackageManager mPackageManager;
    private NetworkReceiver netWorkChangReceiver;
    private ImageView im1;
    private ImageView rl_m;
    private TextView time;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it posts to
     * the main thread's looper and the clock may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Writes the current time to the time view, then reposts itself one second later; the loop
     * only ends when onDestroy removes the callback.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 更新时间
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            String timeStr = timeFormat.format(new Date());
            time.setText(timeStr);
            handler.postDelayed(this, 1000);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initPackageName must run before initView, because the adapters are built from the lists
        // it creates.
        Utils.requestRead2writePermission(this);
        //注册网络变化监听广播
        regisNetworkReceiver();
        initPackageName();
        initView();
        initData();
    }


    private void initView() {
        im1 = findViewById(R.id.im1);
        rl_m = findViewById(R.id.rl_m);
        gridView = findViewById(R.id.gm_grid);
        gameListAdapter = new GameListAdapter(this, mAppsInforGr, mPackageManager);
        gridView.setAdapter(gameListAdapter);
        gridViewSet = findViewById(R.id.setting_grid);
        gridViewSet.setAdapter(new SettingListAdapter(this, mAppsInforSt, mPackageManager));
        time = findViewById(R.id.time);
        // 每隔1秒更新一次时间
        handler.post(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, not only on broadcasts, so the icon and the flag are right
        // after returning from another app.
        if (netWorkState(this)) {
            Log.d("onReceive", "网络已连接");
            im1.setImageResource(R.drawable.im_wf);
            Canstant.isConnectNet = true;
            SharedPreferences readSp = getSharedPreferences("user_ch_room", Context.MODE_PRIVATE);
            String channel = readSp.getString("channel", "");
            // An empty channel means initData stored nothing; the fifth tile is then dropped and
            // the grid goes back to four columns.
            if (!channel.isEmpty()) {
                Utils.getBgImage(channel, this);
            } else {
                if (mAppsInforGr.size() == 5) {
                    mAppsInforGr.remove(4);
                    gridView.setNumColumns(4);
                    gameListAdapter.update(mAppsInforGr);
                }
            }
            // Update check; the reply is handled in the GET_APP_INFOR branch of onSucces.
            Utils.getApplicationInfor(this);
        } else {
            Log.d("onReceive", "网络已断开");
            im1.setImageResource(R.drawable.im_wwf);
            Canstant.isConnectNet = false;
            Utils.showDialog(this);
        }

    }

    /**
     * Fills four placeholder slots with "1", then puts each wanted package into its fixed index if
     * it is installed. Example: only com.gitvdemo.video installed gives
     * ["1","1","com.gitvdemo.video","1"], whatever the install order.
     */
    private void initPackageName() {
        mPackageManager = getPackageManager();
        List<ApplicationInfo> mAppList = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        mAppsInforGr = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            mAppsInforGr.add("1");
        }
        mAppsInforSt = new ArrayList<>();
        for (int i = 0; i < mAppList.size(); i++) {
            ApplicationInfo a = mAppList.get(i);
            if (a.packageName.equals("me.thomastv.rebootupdate")) {
                mAppsInforGr.set(0, "me.thomastv.rebootupdate");
            }

            if (a.packageName.equals("com.brivofen.tuleyou")) {
                mAppsInforGr.set(1, "com.brivofen.tuleyou");
            }

            if (a.packageName.equals("com.gitvdemo.video")) {
                mAppsInforGr.set(2, "com.gitvdemo.video");
            }

            if (a.packageName.equals("com.kaixinhd.player")) {
                mAppsInforGr.set(3, "com.kaixinhd.player");
            }

            // Either of these two packages goes to the settings grid instead of a tile slot.
            if (a.packageName.equals("com.droidlogic.FileBrower") || a.packageName.equals("com.android.tv.settings")) {
                mAppsInforSt.add(a);
            }

        }

    }

    /**
     * Expects the channel file as "channel&room". For example, "abc&101" stores channel "abc" and
     * room "101". Text without '&', including an empty file, makes index 1 throw, so the exception
     * is logged and nothing is written. Because apply updates the in-memory preferences at once,
     * the first onResume already sees the new channel.
     */
    private void initData() {
        try {
            String channel_room = FileUtils.readChannle();
            Log.d("channel==", channel_room);
            String channel = channel_room.split("&")[0];
            String roomnumber = channel_room.split("&")[1];
            Log.d("channel==", channel + "==" + roomnumber);
            //保存用户渠道和房间号到本地
            SharedPreferences sharedPreferences = getSharedPreferences("user_ch_room", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("channel", channel);
            editor.putString("roomnumber", roomnumber);
            editor.apply();
        } catch (Exception e) {
            Log.d("err", e.toString());
        }

    }

    /**
     * Listens for connectivity changes only; the receiver is unregistered in onDestroy.
     */
    private void regisNetworkReceiver() {
        netWorkChangReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangReceiver, filter);

    }

    /**
     * 网络变化监听广播
     */
    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (netWorkState(context)) {

                    Log.d("onReceive", "网络已连接");
                    im1.setImageResource(R.drawable.im_wf);
                    Canstant.isConnectNet = true;

                    //渠道和房间没有记录时，弹出输入渠道和房间的弹窗
                    String readFile = FileUtils.readChannle();
                    if (readFile.isEmpty()) {
                        if (ad == null) {
                            ad = Utils.showManaDialog(context, MainActivity.this);
                        } else if (!ad.isShowing()) {
                            ad.show();
                        }
                    }

                } else {
                    Log.d("onReceive", "网络已断开");
                    im1.setImageResource(R.drawable.im_wwf);
                    Canstant.isConnectNet = false;
                }
            }
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            }
        }
    }

    /**
     * From API 23 on, this asks whether the active network has the INTERNET capability; below that
     * it uses NetworkInfo.isAvailable. No active network, or no capabilities, gives false, while a
     * null context or a thrown exception leaves the default true.
     */
    private static boolean netWorkState(Context context) {
        boolean netWorkState = true;
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities =
                                connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            netWorkState = capabilities.
                                    hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        } else {
                            netWorkState = false;
                        }
                    } else {
                        netWorkState = false;
                    }
                } else {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null) {
                        netWorkState = info.isAvailable();
                    } else {
                        netWorkState = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return netWorkState;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; removing the callback stops the clock loop from
        // holding the activity.
        unregisterReceiver(netWorkChangReceiver);
        handler.removeCallbacks(runnable);
    }

    /**
     * Channel and room entry dialog, created on demand by NetworkReceiver and reused afterwards.
     */
    AlertDialog ad;

    @Override
    public void onSucces(int type, String result) {
        // Type codes come from Utils and match the requests started in onResume; other codes are
        // ignored.
        switch (type) {
            case Utils.SEND_CLICK_NUM://上传点击次数
                Log.d("response", result);
                break;
            case Utils.GET_BG_IMAGE://获取背景图片
                try {
                    Log.d("response", result);
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    // Only status 200 is acted on; any other status leaves the screen as it is.
                    if (status == 200) {
                        String data = object.getString("data");
                        JSONObject obj = new JSONObject(data);
                        String imgUrl = obj.getString("imgUrl");
                        String appName = obj.getString("appName");
                        // The background and tile changes are run through runOnUiThread before
                        // touching views or the list shared with the adapter.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty imgUrl falls back to the bundled la_bg image.
                                if (!imgUrl.isEmpty()) {
                                    Glide.with(MainActivity.this)
                                            .load(imgUrl)
                                            .apply(RequestOptions.centerCropTransform())
                                            .into(rl_m);
                                } else {
                                    rl_m.setImageResource(R.drawable.la_bg);
                                }
                                if (!appName.isEmpty()) {
                                    // The size check keeps repeated resumes from adding appName
                                    // more than once; an empty appName removes any fifth tile and
                                    // restores four columns.
                                    if (mAppsInforGr.size() == 4) {
                                        gridView.setNumColumns(5);
                                        mAppsInforGr.add(appName);
                                    }
                                } else {
                                    if (mAppsInforGr.size() == 5) {
                                        mAppsInforGr.remove(4);

                                    }
                                    gridView.setNumColumns(4);
                                }
                                gameListAdapter.update(mAppsInforGr);
                            }

                        });
                    }
                } catch (Exception e) {
                    Log.d("err", e.toString());
                }

                break;
            case Utils.GET_APP_INFOR://获取包体信息
                try {
                    Log.d("response", result);
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (status == 200) {
                        String data = object.getString("data");
                        JSONObject dataO = new JSONObject(data);

                        String newVersion = dataO.getString("newVersion");
                        String apkUrl = dataO.getString("apkUrl");
                        int forceUpdate = dataO.getInt("forceUpdate");
                        int displayDescription = dataO.getInt("displayDescription");
                        String updateDescription = dataO.getString("updateDescription");

                        // A newVersion without a dot is ignored and no update is offered.
                        if (!newVersion.contains(".")) return;
                        // Strips V and v and splits on dots so versions can be compared part by
                        // part as integers. A part that is not numeric throws
                        // NumberFormatException, which is caught and logged.
                        String[] serParts = newVersion.replace("V", "").replace("v", "").split("\\.");
                        String[] curParts = Utils.getVersionName(MainActivity.this).replace("V", "").replace("v", "").split("\\.");
                        int serVersion = 0, curVersion = 0;
                        // Stops at the first part that differs, and a missing part counts as 0.
                        // Example: server "V1.2.10" against current "1.2.9" compares 1=1, 2=2,
                        // then 10>9, so the update is offered. "1.2" against "1.2.0" ends equal,
                        // so nothing happens.
                        for (int i = 0; i < Math.max(serParts.length, curParts.length) && serVersion == curVersion; i++) {
                            serVersion = i < serParts.length ? Integer.parseInt(serParts[i]) : 0;
                            curVersion = i < curParts.length ? Integer.parseInt(curParts[i]) : 0;
                        }

                        if (serVersion > curVersion) {
                            // Neither touching outside nor Back closes the offer. Its callback
                            // opens a ProgressBarPopupView for apkUrl, which can only be closed
                            // with Back.
                            new XPopup.Builder(MainActivity.this)
                                    .dismissOnTouchOutside(false)
                                    .dismissOnBackPressed(false)
                                    .asCustom(new UpdatePopupView(this, forceUpdate, displayDescription,
                                            newVersion, updateDescription, () ->
                                            new XPopup.Builder(MainActivity.this).dismissOnTouchOutside(false)
                                                    .asCustom(new ProgressBarPopupView(MainActivity.this, apkUrl))
                                                    .show())).show();
                        }
                    }
                } catch (Exception e) {
                    Log.d("err", e.toString());
                }

                break;
        }


    }

    /**
     * Failed requests of every type are ignored; tiles, background and dialogs stay as they were.
     */
    @Override
    public void onFailure(int type, String result) {

    }
}
