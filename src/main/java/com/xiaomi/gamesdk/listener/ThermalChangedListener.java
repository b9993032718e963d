/*
 * Abstract callback that receives a thermal level as an int, with constants naming three levels
 * from 0 (normal) to 2 (high).
 */
package com.xiaomi.gamesdk.listener;

import a.a.a.a.Listener;

public abstract class ThermalChangedListener implements Listener {
    public static final int THERMAL_LEVEL_NORMAL = 0;
    public static final int THERMAL_LEVEL_MIDDLE = 1;
    public static final int THERMAL_LEVEL_HIGH = 2;

    public abstract void onChanged(int thermalLevel);
}
