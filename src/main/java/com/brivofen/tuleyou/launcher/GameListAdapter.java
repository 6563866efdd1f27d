/*
 * Fills a grid of launcher tiles from a list of package-name strings. Each tile gets a fixed icon
 * and label, chosen by matching its package name or, for the fifth tile, by position 4. Clicking a
 * tile launches that package only while the shared Canstant.isConnectNet flag is true. On a click
 * at position 0 or 1 it also reads the stored channel and room from the "user_ch_room"
 * SharedPreferences and reports the click through Utils.sendClickNum. MainActivity owns the list
 * and hands it back through update.
 */
package com.brivofen.tuleyou.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 游戏列表的适配器
 */
public class GameListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Positions 0 to 3 are fixed slots for specific packages, and position 4, when present, is a
     * fifth entry added by MainActivity; click handling relies on this order, not only on the
     * strings.
     */
    private List<String> mApps;
    private PackageManager mPackageManager;
    private String appName="";
    private String appType="";
    private String channle="";
    private String roomNum="";

    public GameListAdapter(Context context, List<String> appInfos, PackageManager pManager) {
        this.context = context;
        this.mApps = appInfos;
        this.mPackageManager = pManager;
    }

    /**
     * Replaces the reference and redraws; MainActivity passes the same list it has just changed,
     * so the call mainly triggers notifyDataSetChanged.
     */
    public void update(List<String> appInfos) {
        this.mApps = appInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are and relabelled below, so a tile whose string
        // matches one of the branches gets its icon and text reset on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        }

        ImageView iconImageView = convertView.findViewById(R.id.item_icon);
        TextView appnameTextView = convertView.findViewById(R.id.item_label);
        LinearLayout ll = convertView.findViewById(R.id.ll);

        // 获取一个App的包名
        String packageName = mApps.get(position);
        // Tiles are matched by exact package name, so a slot still holding MainActivity's "1"
        // placeholder matches none of these branches.
        if (packageName.equals("me.thomastv.rebootupdate")) {
            iconImageView.setImageResource(R.drawable.im_3ayx);
            appnameTextView.setText("经典游戏");
        }
        if (packageName.equals("com.brivofen.tuleyou")) {
            iconImageView.setImageResource(R.drawable.im_jdyx);
            appnameTextView.setText("3A游戏");
        }
        if (packageName.equals("com.gitvdemo.video")) {
            iconImageView.setImageResource(R.drawable.im_ysh);
            appnameTextView.setText("娱乐影音");
        }
        if (packageName.equals("com.kaixinhd.player")) {
            iconImageView.setImageResource(R.drawable.icon_zb);
            appnameTextView.setText("电视直播");
        }
        // Position 4 is checked by index because its string is a name sent by the server, not a
        // package name.
        if (position==4){
            iconImageView.setImageResource(R.drawable.icon_fw);
            appnameTextView.setText("服务");
        }
        convertView.setFocusable(true);

        // Listeners are set again on every bind, so a recycled view picks up the current position
        // and package captured by these closures.
        convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ll.setBackgroundResource(R.drawable.gm_sl_bg);
                } else {
                    ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // appType is cleared on each click, so a value from an earlier click cannot
                    // trigger a report; appName is not cleared, but it is only sent with types "1"
                    // or "2", which are set together with it.
                    appType="";
                    if (position==0){
                        appName="经典游戏";
                        appType="1";
                    }
                        if (position==1){
                            appName="3A游戏";
                            appType="2";
                        }
                            if (position==2){
                                appName="娱乐影音";
                                appType="3";
                            }
                                if (position==3){
                                    appName="电视直播";
                                    appType="4";
                                }
                    if (Canstant.isConnectNet) {
                        SharedPreferences readSp = context.getSharedPreferences("user_ch_room", Context.MODE_PRIVATE);
                        channle = readSp.getString("channel", "");
                        roomNum = readSp.getString("roomnumber", "");
                        Log.d("packageName", packageName);
                        // For a string with no launchable package, such as a placeholder, this
                        // returns null and the next line throws; the catch below absorbs it, so
                        // nothing starts and no click is reported.
                        Intent intent = mPackageManager.getLaunchIntentForPackage(packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        // Only a click at position 0 or 1 with both channel and room stored is
                        // reported; for example, position 1 with channel "A" and room "12" sends
                        // ("A", "12", "3A游戏", "2").
                        if (!channle.isEmpty() && !roomNum.isEmpty()&&(appType.equals("1")||appType.equals("2"))) {
                            Log.d("channel==",channle+"==="+roomNum);
                            //点击次数统计 1经典游戏 2 3A游戏
                            Utils.sendClickNum(channle,roomNum,appName,appType);
                        }
                    }else {
                        // When the flag is false nothing is launched; only the dialog from
                        // Utils.showDialog appears.
                        Utils.showDialog(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return convertView;
    }
}
