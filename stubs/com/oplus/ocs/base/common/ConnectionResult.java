// Stand-in for OPPO's OCS connection result (com.oplus.ocs.base.common.ConnectionResult), part of
// the vendor service on OPPO devices: only the error code its callers read.
package com.oplus.ocs.base.common;

public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
