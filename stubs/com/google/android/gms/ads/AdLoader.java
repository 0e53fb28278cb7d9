// Stand-in for the AdMob SDK's native ad loader that the folder tabs keep in an unused, null field
// (the SDK is not rebuilt): nothing calls it.
package com.google.android.gms.ads;

public class AdLoader {
}
