package com.netease.ntunisdk.utils;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lets the channel see the end of each login: the login channel's listener is the game's, wrapped
 * so that the observers are told the same code after the game.
 */
public final class LoginDoneHandler {
    private static final List<OnLoginDoneListener> observers = new CopyOnWriteArrayList<>();
    private static OnLoginDoneListener gameListener;

    private LoginDoneHandler() {
    }

    private static final class ObservingListener implements OnLoginDoneListener {
        private final OnLoginDoneListener game;

        ObservingListener(OnLoginDoneListener game) {
            this.game = game;
        }

        @Override
        public void loginDone(int code) {
            if (game != null) {
                game.loginDone(code);
            }
            for (OnLoginDoneListener observer : observers) {
                observer.loginDone(code);
            }
        }
    }

    /** The listener the login channel keeps for the game's one: the game's, then the observers. */
    public static OnLoginDoneListener observe(OnLoginDoneListener listener) {
        if (listener instanceof ObservingListener) {
            return listener;
        }
        gameListener = listener;
        return new ObservingListener(listener);
    }

    /** Puts the observing listener on the login channel again, over whatever was set since. */
    public static void replaceLoginDoneListener() {
        GamerInterface inst = SdkMgr.getInst();
        if (inst != null) {
            inst.setLoginListener(observe(gameListener));
        }
    }

    public static void addObserver(OnLoginDoneListener observer) {
        observers.add(observer);
    }
}
