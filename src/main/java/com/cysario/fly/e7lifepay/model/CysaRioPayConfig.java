/*
 * Holds payment settings in static fields shared across the whole process: user ID, host, member
 * ID, platform and auth token. The instance setters write those same static fields, so every
 * reader sees the same values. getInstance creates one instance on first call and resets the
 * member ID and platform to empty and the token to null; clearConfig repeats that reset.
 */
package com.cysario.fly.e7lifepay.model;

import java.io.Serializable;

public class CysaRioPayConfig implements Serializable {

    private static String userID = "YOUR_USER_ID";
    private static String host = "richart.tw";

    private static CysaRioPayConfig instance;

    private static String memberID, platform;

    private static AuthTokenDTO authToken;

    public static AuthTokenDTO getAuthToken() {
        return authToken;
    }

    public static CysaRioPayConfig getInstance(){
        if(instance == null){
            instance = new CysaRioPayConfig();
            instance.reset();
        }
        return instance;
    }

    /**
     * Null until getInstance or setMemberID has run, and empty after a reset; getPlatform behaves
     * the same way.
     */
    public static String getMemberID() {
        return memberID;
    }

    public static String getPlatform() {
        return platform;
    }

    /**
     * Returns a path prefix only while host equals its initial value; any other host set through
     * setHost gets an empty prefix.
     */
    public static String getPrePath(){
        return host.equals("richart.tw") ? "/17api" : "";
    }

    public static String getUserID() {
        return userID;
    }

    public static void setAuthToken(AuthTokenDTO token) {
        authToken = token;
    }

    public static String setHost(String h){
        host = h;
        return host;
    }

    public static void setUserID(String uid){
        userID = uid;
    }

    public void clearConfig(){
        reset();
    }

    public String getHost() {
        return host;
    }

    private void reset(){
        memberID = platform = "";
        authToken = null;
    }

    public void setMemberID(String mid) {
        memberID = mid;
    }

    public void setPlatform(String plat) {
        platform = plat;
    }
}
