/*
 * Callback with no arguments, signalling that a cart quantity has changed.
 */
package com.sk.sms.interfaces;

public interface IUpdateCart
{
    void onQuantityUpdated();
}
