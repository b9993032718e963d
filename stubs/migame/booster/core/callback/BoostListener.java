// Stand-in for the Xiaomi game booster's listener type (migame.booster.core.callback.BoostListener).
// Nothing calls its members here, so it declares none.
package migame.booster.core.callback;

public interface BoostListener {
}
