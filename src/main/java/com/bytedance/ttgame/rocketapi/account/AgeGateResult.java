package com.bytedance.ttgame.rocketapi.account;

import com.bytedance.ttgame.base.GSDKError;

/**
 * The game's view of the age gate: the server time (seconds), the window type, the limit age and
 * whether a refusal is still cooling.
 */
public class AgeGateResult {
    public GSDKError gsdkError;

    public long currentTimeStamp;

    public int windowType;

    public int limitAge;

    public boolean isInCoolingPeriod;

    public AgeGateResult(GSDKError gsdkError, long currentTimeStamp, int windowType, int limitAge,
                         boolean isInCoolingPeriod) {
        this.gsdkError = gsdkError;
        this.currentTimeStamp = currentTimeStamp;
        this.windowType = windowType;
        this.limitAge = limitAge;
        this.isInCoolingPeriod = isInCoolingPeriod;
    }

    @Override
    public String toString() {
        return "AgeGateResult{gsdkError=" + gsdkError + ", currentTimeStamp=" + currentTimeStamp
                + ", windowType=" + windowType + ", limitAge=" + limitAge
                + ", isInCoolingPeriod=" + isInCoolingPeriod + '}';
    }
}
