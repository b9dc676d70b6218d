/*
 * Parses a token string into an expiry time in milliseconds.
 */
package app.core2;

import android.util.Base64;

public final class ExpiringToken
{
    public long expiryMs;
    public long startTime;

    public ExpiringToken(String string)
    {
        // Only the text before the first '*' is read. It is URL-safe Base64 of colon-separated
        // fields, where field 1 is a start time and field 2 is a lifetime, both in seconds. For
        // example, start 1000 and lifetime 3600 give expiryMs 4,600,000.
        String[] splitValues = string.split("\\*");
        try
        {
            byte[] decryptedString = Base64.decode(splitValues[0], Base64.URL_SAFE);
            String[] values =  new String(decryptedString).split(":");
            startTime = Long.parseLong(values[1]);
            long expiresInSeconds = Long.parseLong(values[2]);
            long finishTime = startTime + expiresInSeconds;
            expiryMs = finishTime * 1000;
        }
        catch (IllegalArgumentException e)
        {
            // Bad Base64 and unparsable numbers both throw IllegalArgumentException or a subclass
            // of it. Either case sets the expiry to 100 seconds from now.
            e.getMessage();
            expiryMs = System.currentTimeMillis() + (1000 * 100);
        }
    }
}
