/*
 * Stand-in for the Audience Network ad SDK, an ad service that is not rebuilt and not served here:
 * only the members the app calls, no network.
 */
package com.facebook.ads;

public interface Ad {
}
