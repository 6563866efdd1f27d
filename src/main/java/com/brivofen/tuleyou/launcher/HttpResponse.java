package com.brivofen.tuleyou.launcher;

/**
 * 网络请求回调，type 为 Utils 中的请求类型
 */
public interface HttpResponse {
    void onSucces(int type, String result);

    void onFailure(int type, String result);
}
