/*
 * Shows a list of ApplicationInfo entries as focusable tiles in an AdapterView. Each row picks its
 * icon from the package name, scales up on focus through Utils.animateView and starts an activity
 * when clicked. Only two package names get an icon and a click action; for any other package the
 * image is left unchanged and a click does nothing.
 */
package com.brivofen.tuleyou.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class SettingListAdapter extends BaseAdapter {
    private Context context;
    private List<ApplicationInfo> mApps;
    private PackageManager mPackageManager;


    public SettingListAdapter(Context context, List<ApplicationInfo> mApps, PackageManager mPackageManager) {
        this.context = context;
        this.mApps = mApps;
        this.mPackageManager=mPackageManager;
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
        // The position is used as the id, so ids follow list order and change if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so the icon and listeners below are set again on
        // every call to match the current position.
        if (convertView == null) {
            LayoutInflater factory = LayoutInflater.from(context);
            convertView = factory.inflate(R.layout.item_setting,  parent, false);
        }
        ApplicationInfo appInfo = mApps.get(position);
        ImageView imageView = convertView.findViewById(R.id.im);
        LinearLayout ll=convertView.findViewById(R.id.ll);
        // This local is effectively final, so the click listener below can capture it for this
        // row.
        String packageName= appInfo.packageName;
        if(packageName.equals("com.droidlogic.FileBrower")){
            imageView.setImageResource(R.drawable.im_wj);
        }
        if(packageName.equals("com.android.tv.settings")){
            imageView.setImageResource(R.drawable.im_st);
        }
        // The row has to be focusable so that D-pad navigation can land on it and fire the focus
        // listener.
        convertView.setFocusable(true);
        convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.animateView(hasFocus,v);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(packageName.equals("com.droidlogic.FileBrower")){
                    Intent intent = mPackageManager.getLaunchIntentForPackage("com.droidlogic.FileBrower");
                    // NEW_TASK lets the launch work even when the stored context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 设置新任务标志
                    context.startActivity(intent);
                }
                if(packageName.equals("com.android.tv.settings")){
                    // This row opens the general system settings screen, not the launch intent of
                    // the listed package.
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                }


            }
        });

        return convertView;
    }

}
