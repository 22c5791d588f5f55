package com.dratazo.cashreward.screenlock;

/**
 * Lock screen state the guide steers: whether sliding may unlock, and whether the guide is
 * finished.
 */
public class LockScreenController {

    private static final LockScreenController instance = new LockScreenController();

    /**
     * Unlocking is allowed and the guide unfinished by default. Both live only in memory and
     * return to these defaults in a new process.
     */
    private boolean unlockEnabled = true;
    private boolean guideFinished;

    private LockScreenController() {
    }

    public static LockScreenController getInstance() {
        return instance;
    }

    public void enableUnlock() {
        unlockEnabled = true;
    }

    public void disableUnlock() {
        unlockEnabled = false;
    }

    public boolean isUnlockEnabled() {
        return unlockEnabled;
    }

    public void setGuideFinished(boolean finished) {
        guideFinished = finished;
    }

    public boolean isGuideFinished() {
        return guideFinished;
    }
}
