// Stand-in for the IM client SDK (not served by any registry here): a push notification as the
// event hooks get it.
package io.rong.push.notification;

public class PushNotificationMessage {
}
