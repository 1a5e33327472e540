/*
 * An immutable pair of a request seed and its derived skey, made by AuthCreator and read once per
 * request.
 */
package com.nornetia.gameplus.network.auth;

/**
 * 一次请求的鉴权信息：随机种子和由它算出的密钥。
 */
public class AuthProvider {
    private final String seed;
    private final String skey;

    public AuthProvider(String seed, String skey) {
        this.seed = seed;
        this.skey = skey;
    }

    public String getSeed() {
        return seed;
    }

    /** 游戏未注册时为 null */
    public String getSkey() {
        return skey;
    }
}
