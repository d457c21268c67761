package com.evvavio.utlis;

/**
 * Texts of the message codes the map reports to the host and to its listeners.
 */
public class MessageUtils {

    /** "" for a code without a text. */
    public static String getMessage(int code) {
        switch (code) {
            case 18: // the search server answered with an error
                return "搜索出错，请稍后再试";
            case 20: // the route service could not be reached
                return "路线规划失败，请检查网络后重试";
            case 21: // a request to the server failed
                return "网络请求失败，请检查网络后重试";
            default:
                return "";
        }
    }
}
