// Stand-in for Huawei's game kit service (com.huawei.game.gamekit.GameManager), a vendor service
// that Huawei devices provide. No such service runs here: registration is refused, the game
// info the app sends is kept in a list, and there is no phone info to give.
package com.huawei.game.gamekit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameManager {
    private static GameManager sInstance;

    /** Game info sent with updateGameAppInfo, in order. */
    public final List<String> sentGameInfo = new CopyOnWriteArrayList<>();

    public interface GameCallBack {
        void onPhoneInfoUpdated(String msg);
    }

    public static synchronized GameManager getGameManager() {
        if (sInstance == null) {
            sInstance = new GameManager();
        }
        return sInstance;
    }

    /** No game service to register with. */
    public boolean registerGame(String packageName, GameCallBack callBack) {
        return false;
    }

    public void updateGameAppInfo(String info) {
        sentGameInfo.add(info);
    }

    /** No service, so no phone info. */
    public String getPhoneInfo() {
        return null;
    }
}
