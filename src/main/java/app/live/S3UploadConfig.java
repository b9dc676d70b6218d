package app.live;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class S3UploadConfig {

    public String awsAccessKeyId;
    public String awsPolicy;
    public String awsCertificate;
    public String awsS3BucketUrl;

    public S3UploadConfig(JSONObject source) {
        try {
            // A JSON error leaves the fields that were not yet set as null. The constructor never
            // throws for such an error.
            loadFrom(source);
        } catch (JSONException ex) {
            ex.toString();
        }
    }

    // Builds the object path: {bucketUrl}/{yyyy/MM/dd UTC}/{baseName}_{seconds}.mp4
    public static String buildObjectPath(long timestampMillis, String bucketUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append(bucketUrl).append("/");
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // The date folders are in UTC and use English digits, whatever the device's time zone or
        // locale.
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        formatter.setTimeZone(timeZone);
        sb.append(formatter.format(new Date(timestampMillis))).append("/");
        sb.append(buildFileName(timestampMillis));
        return sb.toString();
    }

    // Uses the configured base name without its "-nr" suffix, followed by the timestamp in seconds.
    public static String buildFileName(long timestampMillis) {
        AppConfig appConfig = AppConfig.INSTANCE;
        // A missing base name is replaced by the literal text "null" and stored back on the shared
        // config.
        if (appConfig.streamName == null) {
            appConfig.streamName = "null";
        }
        String baseName = appConfig.streamName.replace("-nr", "");
        // Turns milliseconds into seconds with no rounding, for example 1700000000123 becomes
        // "1700000000.123". A whole second keeps its trailing zeros, as in "1700000000.000".
        String millis = new BigDecimal(timestampMillis).scaleByPowerOfTen(-3).toString();
        return baseName + "_" + millis + ".mp4";
    }

    public final void loadFrom(JSONObject source) throws JSONException {
        final String s3AccessRoot = "apps3access", s3AccessKeyId = "awsAccessKeyID",
                s3Policy = "awsPolicy", s3Certificate = "awsCertificate",
                s3BucketUrl = "awsS3BucketURL";

        // Without the "apps3access" object every field stays null. When that object is present,
        // optString gives an empty string for any key it lacks.
        if (source.has(s3AccessRoot)) {
            source = source.getJSONObject(s3AccessRoot);

            this.awsAccessKeyId = source.optString(s3AccessKeyId);
            this.awsPolicy = source.optString(s3Policy);
            this.awsCertificate = source.optString(s3Certificate);
            this.awsS3BucketUrl = source.optString(s3BucketUrl);
        }
    }
}
