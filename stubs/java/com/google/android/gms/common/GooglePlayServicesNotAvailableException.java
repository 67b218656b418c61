/* Stand-in for Play services' "services not available" checked exception. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
