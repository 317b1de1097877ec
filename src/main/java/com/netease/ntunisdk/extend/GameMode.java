package com.netease.ntunisdk.extend;

import android.app.GameManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

/**
 * Answers "getGameMode": the game mode the user chose for the game (GameManager: 0 unsupported or no game manager, 1 standard,
 * 2 performance, 3 battery); the app declares the modes it supports in xml/game_mode_config.
 */
public class GameMode extends Feature {
    public GameMode() {
        super("getGameMode");
    }

    @Override
    void answer(String methodId, JSONObject request, Context context) throws Exception {
        GameManager games = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? (GameManager) context.getSystemService(Context.GAME_SERVICE) : null;
        int mode = games == null ? 0 : games.getGameMode();
        request.put("result", mode);
    }
}
