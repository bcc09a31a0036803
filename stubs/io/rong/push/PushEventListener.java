// Stand-in for the IM client SDK (not served by any registry here): hooks for push notification
// events.
package io.rong.push;

import android.content.Context;

import io.rong.push.notification.PushNotificationMessage;

public interface PushEventListener {
    boolean preNotificationMessageArrived(Context context, PushType pushType,
            PushNotificationMessage pushNotificationMessage);

    void afterNotificationMessageArrived(Context context, PushType pushType,
            PushNotificationMessage pushNotificationMessage);

    boolean onNotificationMessageClicked(Context context, PushType pushType,
            PushNotificationMessage pushNotificationMessage);

    void onThirdPartyPushState(PushType pushType, String action, long resultCode);
}
