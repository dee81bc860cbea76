package cn.rongcloud.guoliao.utils;

/**
 * Key names for the values kept through App.saveString / App.getString.
 */
public class Config {
    public static String imToken = "imToken";
    public static String token = "token";
    public static String userNo = "userNo";
}
