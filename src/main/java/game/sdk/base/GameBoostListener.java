/*
 * Adds an abstract game event callback, taking an int event code, to BoostListener.
 */
package game.sdk.base;

import migame.booster.core.callback.BoostListener;

public abstract class GameBoostListener implements BoostListener {
    public GameBoostListener() {
        super();
    }

    public abstract void onGameEvent(int event);
}
