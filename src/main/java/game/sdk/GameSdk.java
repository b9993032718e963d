/*
 * Holds a lazily created shared GameSdk. Creating it resets the static gameEnabled and supported
 * flags and initializes GameBoosterCore, and MiuiSelviLio later sets those flags.
 */
package game.sdk;

import migame.booster.core.GameBoosterCore;

public class GameSdk {
    public static boolean gameEnabled = false;
    public static GameSdk instance = null;
    public static boolean supported = false;

    public GameSdk() {
        super();
        // Both flags start false here, and only MiuiSelviLio.isSupported sets them afterwards.
        GameSdk.gameEnabled = false;
        GameSdk.supported = false;
        GameBoosterCore.init();
    }

    public static GameSdk getInstance() {
        if(GameSdk.instance == null) {
            Class lock = GameSdk.class;
            synchronized(lock) {
                if(GameSdk.instance == null) {
                    GameSdk.instance = new GameSdk();
                }
            }

            return GameSdk.instance;
        }

        return GameSdk.instance;
    }
}
