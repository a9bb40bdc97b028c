/*
 * Transfer callback that delivers a wildcard-typed ArrayList on success, an ErrorDao on failure,
 * or a cancellation.
 */
package com.sk.sms.interfaces;

import com.sk.sms.model.ErrorDao;

import java.util.ArrayList;

public interface OfflineDataTransferProgress
{
    void onSuccess(ArrayList<?> arrResponse);

    void onError(ErrorDao error);

    void onCancel();
}
