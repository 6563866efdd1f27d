/*
 * Stand-in for Glide (com.bumptech.glide): its jar is served, but the AndroidX parts it needs are
 * not. Only the calls this app makes: Glide.with(context).load(url).apply(options).into(imageView).
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestBuilder with(Context context) {
        return new RequestBuilder();
    }
}
