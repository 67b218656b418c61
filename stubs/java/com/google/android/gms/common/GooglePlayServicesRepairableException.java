/* Stand-in for Play services' "repairable error" checked exception. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
