/*
 * Single callback that reports, as a boolean, whether a manual sync finished successfully.
 */
package com.sk.sms.interfaces;

public interface IManualSync
{
    void onSyncFinished(boolean isSuccess);
}
