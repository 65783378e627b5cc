// Stand-in for the Facebook SDK's FacebookException; it only covers what this project calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
