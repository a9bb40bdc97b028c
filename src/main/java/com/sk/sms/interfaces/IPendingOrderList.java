/*
 * Callback with no arguments, fired once the pending order list has been updated.
 */
package com.sk.sms.interfaces;

public interface IPendingOrderList
{
    void onPendingOrderListUpdated();
}
