/*
 * Base for timed effects: it turns the source effect's start time and duration from seconds into
 * microseconds. It holds one mutable EffectState that subclasses fill in and return each call.
 * Here getState returns null and the mode starts as DROP.
 */
package com.bytedance.game.geditor.render.effect;

import com.bytedance.game.geditor.api.effect.IBaseEffect;

/**
 * Base Effect Including Starttime
 */
public class BaseEffect implements Effect {
    protected final EffectState state;
    protected IBaseEffect effect;
    protected long startTime = 0;
    protected long duration = 0;
    protected EffectSize eglContext;

    public BaseEffect(IBaseEffect effect, EffectSize eglContext) {
        this.eglContext = eglContext;
        this.effect = effect;
        // Seconds become microseconds, e.g. a start of 1.5 gives 1,500,000.
        startTime = (long) (effect.getStartTime() * 1000 * 1000);
        duration = (long) (effect.getDuration() * 1000 * 1000);
        this.state = new EffectState();
        this.state.mode = EffectState.RenderMode.DROP;
    }

    @Override
    public boolean hasStarted(long timeInUs) {
        return timeInUs >= startTime;
    }

    @Override
    public EffectState getState(long timeInUs) {
        return null;
    }
}
