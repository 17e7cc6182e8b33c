/*
 * Stand-in for the RongCloud push SDK's PushManager (not served here): it takes the token of each
 * push channel, which the SDK would register with its server.
 */
package io.rong.push;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final Map<PushType, String> tokens = new EnumMap<>(PushType.class);

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onReceiveToken(Context context, PushType type, String token) {
        tokens.put(type, token);
    }

    public synchronized String getToken(PushType type) {
        return tokens.get(type);
    }
}
