// Stand-in for the AWS SDK for Android's com.amazonaws.AmazonClientException (the Android IoT
// SDK is not on this project's classpath): the error thrown when a client call cannot be made.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
