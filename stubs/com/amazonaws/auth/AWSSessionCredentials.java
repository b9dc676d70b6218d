// Stand-in for the AWS SDK for Android's com.amazonaws.auth.AWSSessionCredentials: temporary
// credentials that carry a session token.
package com.amazonaws.auth;

public interface AWSSessionCredentials extends AWSCredentials {

    String getSessionToken();
}
