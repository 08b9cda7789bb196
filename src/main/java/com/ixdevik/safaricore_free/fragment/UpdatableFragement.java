/*
 * Contract for screens that refresh their displayed state on demand.
 */
package com.ixdevik.safaricore_free.fragment;

public interface UpdatableFragement {
    void Update ();
}
