/*
 * Runs one step of an FWUpdater's update on whichever thread executes it. Kind 0 calls
 * startUpdate, 1 calls continueUpdate, 2 calls retryUpdate, and any other kind calls finishUpdate,
 * each given the stored updater.
 */
package com.jalbevel.blesdk.utils.firmware;

public final class FWUpdateTask implements Runnable {
    public final FWUpdater updater;
    public final int kind;

    public FWUpdateTask(FWUpdater updater, int kind) {
        this.kind = kind;
        this.updater = updater;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        FWUpdater updater = this.updater;
        switch (kind) {
            case 0:
                FWUpdater.startUpdate(updater);
                return;
            case 1:
                FWUpdater.continueUpdate(updater);
                return;
            case 2:
                FWUpdater.retryUpdate(updater);
                return;
            default:
                FWUpdater.finishUpdate(updater);
                return;
        }
    }
}
