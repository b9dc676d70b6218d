// Stand-in for the AWS SDK for Android's com.amazonaws.auth.AWSCredentialsProvider: the source a
// client asks for credentials when it signs a request.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {

    AWSCredentials getCredentials();
}
