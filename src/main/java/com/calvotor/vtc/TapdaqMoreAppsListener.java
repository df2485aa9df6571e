package com.calvotor.vtc;

import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.moreapps.TMMoreAppsListener;

/**
 * Callbacks for Tapdaq More Apps events
 */

public class TapdaqMoreAppsListener extends TMMoreAppsListener {

    @Override
    public void didLoad() {
        TLog.debug("TMMoreAppsListener didLoad");
    }

    @Override
    public void didFailToLoad(TMAdError error) {
        TLog.debug("TMMoreAppsListener didFailToLoad: " + error.getErrorMessage());
    }

    @Override
    public void willDisplay() {
        TLog.debug("TMMoreAppsListener willDisplay");
    }

    @Override
    public void didDisplay() {
        TLog.debug("TMMoreAppsListener didDisplay");
    }

    @Override
    public void didClose() {
        TLog.debug("TMMoreAppsListener didClose");
    }

}
