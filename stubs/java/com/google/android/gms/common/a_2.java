/* Stand-in for Play services' "services not available" checked exception under its short name. */
package com.google.android.gms.common;

public class a_2 extends Exception {
}
