// Stand-in for the Facebook Audience Network SDK's error type (the SDK is not rebuilt).
package com.facebook.ads;

/**
 * Holds no error code or message, unlike the SDK's AdError.
 */
public class AdError {
}
