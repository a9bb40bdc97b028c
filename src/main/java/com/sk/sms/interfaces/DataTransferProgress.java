/*
 * Callback reporting a transfer outcome: a JSON object on success, an ErrorDao on failure, or a
 * cancellation.
 */
package com.sk.sms.interfaces;

import com.sk.sms.model.ErrorDao;

import org.json.JSONObject;

public interface DataTransferProgress
{
    void onSuccess(JSONObject jsonObject);

    void onError(ErrorDao error);

    void onCancel();
}
