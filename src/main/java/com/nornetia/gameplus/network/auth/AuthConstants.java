/*
 * Holds the header names that requests to the game service use for version, session id, game id,
 * seed, key, language, channel and SDK id; each is a plain string key with no logic.
 */
package com.nornetia.gameplus.network.auth;

public class AuthConstants {
    // 请求头相关
    public static String REQUEST_HEADER_VERSION = "GAMELIVE-VERSION";
    public static String REQUEST_HEADER_SID = "SID";
    public static String REQUEST_HEADER_GAME_ID = "GAME-ID";
    public static String REQUEST_HEADER_GAME_SEED = "GAME-SEED";
    public static String REQUEST_HEADER_GAME_SKEY = "GAME-SKEY";
    public static String REQUEST_HEADER_LAN = "GAMELIVE-LANG";
    public static String REQUEST_HEADER_MARKET = "GAMELIVE-CHANNEL";
    public static String REQUEST_HEADER_SDKID = "SDK-ID";
}
