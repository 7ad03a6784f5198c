/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package com.calnovan.codepush;

public class CodePushInvalidUpdateException extends RuntimeException {
    public CodePushInvalidUpdateException(String message) {
        super(message);
    }
}
