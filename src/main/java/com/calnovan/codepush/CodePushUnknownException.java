/*
 * An unchecked exception wrapping a cause; setJSONValueForKey throws it when a put fails.
 */
package com.calnovan.codepush;

public class CodePushUnknownException extends RuntimeException {
    public CodePushUnknownException(String message, Throwable cause) {
        super(message, cause);
    }
}
