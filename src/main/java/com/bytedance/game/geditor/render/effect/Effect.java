package com.bytedance.game.geditor.render.effect;

/*
Effect. Gets the state corresponding to the current timestamp
 */
public interface Effect {
    /**
     * Timestamps are in microseconds. getState may return the same mutable object on every call.
     */
    boolean hasStarted(long timestamp);
    EffectState getState(long timestamp);
}
