// Stand-in for the Facebook Audience Network SDK's ad type (the SDK is not rebuilt).
package com.facebook.ads;

/**
 * Declares no methods in this stub, unlike the SDK's Ad, which has destroy.
 */
public interface Ad {
}
