package com.brivofen.tuleyou.launcher;

public class Canstant {
    // 后台地址；默认指向本机的后台替身，启动和测试可改
    public static String base_url = "http://127.0.0.1:8080";
    // 网络是否已连接
    public static boolean isConnectNet = false;
}
