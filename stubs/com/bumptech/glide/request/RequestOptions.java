/*
 * Stand-in for Glide's RequestOptions (see com.bumptech.glide.Glide): only centre-crop.
 */
package com.bumptech.glide.request;

public class RequestOptions {
    public final boolean centerCrop;

    private RequestOptions(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    public static RequestOptions centerCropTransform() {
        return new RequestOptions(true);
    }
}
