package app.core2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages of the token PushRegistrationThread registered: an alert's text
 * ("message") and the camera it comes from ("uidd", as "user.device"), which the notification's
 * tap hands to the main activity.
 */
public final class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        NotificationHelper.show(this, message.getData().get("message"), message.getData().get("uidd"));
    }
}
