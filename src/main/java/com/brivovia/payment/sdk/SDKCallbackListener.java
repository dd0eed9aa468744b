package com.brivovia.payment.sdk;

/**
 * The game's listener for the results of a command.
 */
public interface SDKCallbackListener {

    /**
     * code: 1 done; for CheckAndDownload 0 = nothing applied now, 1 = package applied.
     */
    void onSuccessful(int code, Response response);

    void onErrorResponse(SDKError error);
}
