/*
 * Static helpers for network calls to the server at Canstant.base_url, a version lookup, two
 * dialogs and a storage permission request. Every network call is asynchronous. Replies reach an
 * HttpResponse on an OkHttp worker thread, tagged with one of the request codes below. The admin
 * dialog and the permission request share state. The dialog stores the channel and room both in
 * the "user_ch_room" preferences and, joined by "&", through FileUtils. A granted storage
 * permission then reads that file back into the same preferences. Dialog buttons scale on focus
 * through animateView.
 */
package com.brivofen.tuleyou.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Utils {

    /**
     * Request codes passed as the first argument to HttpResponse.onSucces and onFailure, so one
     * receiver can tell which call a reply belongs to.
     */
    public static final int SEND_CLICK_NUM=0;
    public static final int GET_BG_IMAGE=1;
    public static final int GET_APP_INFOR=2;

    /**
     * A focused view grows to 1.2 times its size, and losing focus returns it to 1.0 over 200 ms.
     * Each focus change starts a new animation from the current scale.
     */
    public static void animateView(boolean hasFocus,View view) {
        float scale = hasFocus ? 1.2f : 1.0f;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", scale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", scale);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    //发送使用次数
    public static void sendClickNum(String channelCode,String deviceMark,String appName,String appType){
        // Posts a JSON object with the four given fields to addUsedLog and returns at once. The
        // outcome is only logged and nothing reaches the caller. An exception while building the
        // JSON or the request is caught and printed, so the method never throws.
        try {
            String url = Canstant.base_url+"/api/hotel/addUsedLog";
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("channelCode", channelCode);
            jsonObject.put("deviceMark", deviceMark);
            jsonObject.put("appName", appName);
            jsonObject.put("appType", appType);
            Log.d("sendClickNum",jsonObject.toString());
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json")),jsonObject.toString());
            Request request = new Request.Builder().post(body).url(url).build();
            Call call= client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("sendClickNumerr",e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d("sendClickNumSucces",response.toString());
                    // The body is never read, so closing the response here releases its
                    // connection.
                    response.close();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getBgImage(String channelCode,HttpResponse callback){
        // The channel code is appended as a path segment without encoding.
        String url = Canstant.base_url+"/admin/channelImg/getChannelCode/"+channelCode;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call= client.newCall(request);
        // Only an IOException reaches onFailure. Any HTTP response, including an error status,
        // goes to onSucces with its body text. Both callbacks run on an OkHttp worker thread, not
        // the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("sendClickNumerr",e.toString());
                callback.onFailure(Utils.GET_BG_IMAGE,e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("sendClickNumSucces",response.toString());
                callback.onSucces(Utils.GET_BG_IMAGE,response.body().string());
            }
        });


    }


    public static void getApplicationInfor(HttpResponse callback){
        // Same pattern as getBgImage, but it takes no parameters and its replies are tagged
        // GET_APP_INFOR.
        String url = Canstant.base_url+"/appVersion/getKukaVersion/tvDesktop";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call= client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("sendClickNumerr",e.toString());
                callback.onFailure(Utils.GET_APP_INFOR,e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("sendClickNumSucces",response.toString());
                callback.onSucces(Utils.GET_APP_INFOR,response.body().string());
            }
        });
    }

    public static String getVersionName(Context context) {
        // Stays empty when the package lookup fails, so callers get "" rather than null.
        String versionName = "";
        try {
            // Looks up a fixed package name rather than context.getPackageName(). Only versionName
            // is read from the result.
            versionName = context.getPackageManager().getPackageInfo("com.brivofen.tuleyou.launcher", PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static void showDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout params of the XML root, so the window size
        // is set explicitly below.
        View view = inflater.inflate(R.layout.custom_dialog, null);

        builder.setView(view);

        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        TextView stText = view.findViewById(R.id.stText);
        LinearLayout stButton = view.findViewById(R.id.stButton);

        title.setText("提示");
        message.setText("网络已断开，请先连接网络！");

        // The back key cannot close this dialog. The only way out is stButton, which opens the
        // system settings screen and then dismisses.
        builder.setCancelable(false);
        builder.create();
        AlertDialog customAlert = builder.show();



        // Applied after show() because the dialog window's size is set when it is shown; a size
        // set earlier would be overwritten. The values are in pixels.
        customAlert.getWindow().setLayout(400, 400);

        stButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                context.startActivity(intent);
                customAlert.dismiss();
            }
        });
    }

    public static AlertDialog showManaDialog(Context context, HttpResponse callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mana_dialog, null);

        builder.setView(view);

        // et1, et2 and et3 hold the channel, the room number and the admin password, in that
        // order.
        EditText et1 = view.findViewById(R.id.et1);
        EditText et2 = view.findViewById(R.id.et2);
        EditText et3 = view.findViewById(R.id.et3);
        LinearLayout stButton = view.findViewById(R.id.stButton);
        LinearLayout gbButton = view.findViewById(R.id.gbButton);
        builder.setCancelable(false);
        builder.create();
        AlertDialog customAlert = builder.show();



        customAlert.getWindow().setLayout(500, 600);

        stButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Input is trimmed first, so whitespace-only fields count as empty. Each check
                    // toasts and returns on the first failure and leaves the dialog open for
                    // another try.
                    String channel=et1.getText().toString().trim();
                    String roomnumber=et2.getText().toString().trim();
                    String password=et3.getText().toString().trim();
                    if(channel.isEmpty()){
                        Toast.makeText(context,"渠道号不能为空",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(roomnumber.isEmpty()){
                        Toast.makeText(context,"房间号不能为空",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(password.isEmpty()){
                        Toast.makeText(context,"密码不能为空",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(!password.equals("123456")){
                        Toast.makeText(context,"管理员密码错误",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 保存渠道和房间到 SharedPreferences
                    SharedPreferences.Editor editor = context.getSharedPreferences("user_ch_room", Context.MODE_PRIVATE).edit();
                    editor.putString("channel", channel);
                    editor.putString("roomnumber", roomnumber);
                    editor.apply();
                    // Persists the pair in a second place as one string. For example, channel "A1"
                    // and room "302" are saved as "A1&302", which requestRead2writePermission
                    // later splits back apart.
                    FileUtils.saveChannle(channel+"&"+roomnumber);
                    customAlert.dismiss();
                    // Runs after dismiss, so the background image for the new channel is fetched
                    // and handed to the caller's callback tagged GET_BG_IMAGE.
                    Utils.getBgImage(channel,callback);

                } catch (Exception e) {
                    Log.d("input err",e.toString());
                }
            }
        });
        gbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlert.dismiss();
            }
        });
        // Focus listeners make the buttons grow when reached with directional keys and shrink back
        // when focus leaves.
        stButton.setOnFocusChangeListener((v, hasFocus) -> animateView(hasFocus, v));
        gbButton.setOnFocusChangeListener((v, hasFocus) -> animateView(hasFocus, v));

        // Returned so the caller can keep a reference and dismiss the dialog later.
        return customAlert;
    }

    /**
     * 获取读写权限
     * @param context
     */
    public static void requestRead2writePermission(Context context) {
        // Requests MANAGE_EXTERNAL_STORAGE through XXPermissions. Only a full grant restores the
        // saved channel and room.
        XXPermissions.with(context)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Toast.makeText(context, "获取存储权限成功", Toast.LENGTH_SHORT).show();
                            try {
                               // Reverses what showManaDialog saved. For example, "A1&302" splits
                               // into channel "A1" and room "302". A string without "&" leaves
                               // index 1 out of range. That exception, like any other here, is
                               // only logged, and the preferences keep their old values.
                               String chroom=FileUtils.readChannle();
                               String channel=chroom.split("&")[0];
                               String roomnumber=chroom.split("&")[1];
                                // 保存渠道和房间到 SharedPreferences
                                SharedPreferences.Editor editor = context.getSharedPreferences("user_ch_room", Context.MODE_PRIVATE).edit();
                                editor.putString("channel", channel);
                                editor.putString("roomnumber", roomnumber);
                                editor.apply();
                            } catch (Exception e) {
                                Log.d("err",e.toString());
                            }

                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never is true when the permission is permanently denied, so the app
                        // settings page is opened for a manual grant.
                        if (never) {
                            Toast.makeText(context, "永久获取存储权限失败", Toast.LENGTH_SHORT).show();
                            XXPermissions.startPermissionActivity(context, permissions);
                        } else {
                            Toast.makeText(context, "获取存储权限失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


}
