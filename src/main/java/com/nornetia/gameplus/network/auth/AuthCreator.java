/*
 * Builds a per-request AuthProvider. It makes a random seed and signs it with the game ID and
 * secret key via MD5Util.
 */
package com.nornetia.gameplus.network.auth;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.util.MD5Util;

import java.util.UUID;

public class AuthCreator {

    /**
     * 新的种子，skey = md5(gameId + seed + secretKey)（小写十六进制）。
     */
    public static AuthProvider create() {
        // A random UUID without dashes: 32 hexadecimal characters.
        String seed = UUID.randomUUID().toString().replace("-", "");
        String skey = null;
        // If either value is null, skey stays null and GLRequestExecutor leaves out that header.
        if (GamePlus.getGameId() != null && GamePlus.getSecretKey() != null) {
            skey = MD5Util.md5(GamePlus.getGameId() + seed + GamePlus.getSecretKey());
        }
        return new AuthProvider(seed, skey);
    }
}
