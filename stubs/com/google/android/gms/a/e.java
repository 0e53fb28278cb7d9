// Stand-in for the Play services ad class that the folder tabs keep in an unused, null field
// (the SDK is not rebuilt): nothing calls it.
package com.google.android.gms.a;

public class e {
}
