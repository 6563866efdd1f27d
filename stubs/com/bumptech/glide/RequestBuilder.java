/*
 * Stand-in for Glide's RequestBuilder (see com.bumptech.glide.Glide): fetches the image with OkHttp,
 * decodes it and sets it on the ImageView on the main thread, centre-cropped when asked.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each into() downloads and decodes the image afresh, with no cache as Glide has, then sets the
 * bitmap on the view on the main thread.
 */
public class RequestBuilder {
    private String url;
    private boolean centerCrop;

    public RequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        centerCrop = options.centerCrop;
        return this;
    }

    public void into(ImageView view) {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Glide", "load failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    Log.d("Glide", "not an image: " + url);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Centre-crop here only sets the view's scale type, whereas Glide crops the
                    // bitmap itself.
                    if (centerCrop) view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setImageBitmap(bitmap);
                });
            }
        });
    }
}
