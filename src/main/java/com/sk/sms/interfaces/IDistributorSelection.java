/*
 * Pair of data-free callbacks, one signalling a distributor selection and one a distributor edit.
 */
package com.sk.sms.interfaces;

public interface IDistributorSelection
{
    void onDistributorSelected();

    void onDistributorEdited();
}
