package com.jalbevel.blesdk.utils.firmware;

/**
 * Forwards a progress change from fromValue to toValue. Kind 0 requires an FWUpdater and any other
 * kind an FWUpdaterBg. A mismatched updater fails the cast with ClassCastException.
 */
public final class FWProgressTask implements Runnable {
    public final float fromValue;
    public final BaseFWUpdater updater;
    public final float toValue;
    public final int kind;
    public final int taskId;

    public FWProgressTask(BaseFWUpdater updater, int taskId, float fromValue, float toValue, int kind) {
        this.kind = kind;
        this.updater = updater;
        this.taskId = taskId;
        this.fromValue = fromValue;
        this.toValue = toValue;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        BaseFWUpdater updater = this.updater;
        switch (kind) {
            case 0:
                FWUpdater fwUpdater = (FWUpdater) updater;
                float from = this.fromValue;
                float to = this.toValue;
                FWUpdater.updateProgress(fwUpdater, this.taskId, from, to);
                return;
            default:
                FWUpdaterBg bgUpdater = (FWUpdaterBg) updater;
                float bgFrom = this.fromValue;
                float bgTo = this.toValue;
                FWUpdaterBg.updateProgress(bgUpdater, this.taskId, bgFrom, bgTo);
                return;
        }
    }
}
