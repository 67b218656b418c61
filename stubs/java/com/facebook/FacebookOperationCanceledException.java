/* Stand-in for the Facebook SDK 3 "user cancelled" exception. */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
