package com.jalbevel.blesdk.utils.firmware;

/**
 * Hands the progress in taskId, with the speed in fromValue and the average speed in toValue, to
 * the updater's listener. Kind 0 requires an FWUpdater and any other kind an FWUpdaterBg. A
 * mismatched updater fails the cast with ClassCastException.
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
                fwUpdater.notifyProgress(this.taskId, from, to);
                return;
            default:
                FWUpdaterBg bgUpdater = (FWUpdaterBg) updater;
                float bgFrom = this.fromValue;
                float bgTo = this.toValue;
                bgUpdater.notifyProgress(this.taskId, bgFrom, bgTo);
                return;
        }
    }
}
