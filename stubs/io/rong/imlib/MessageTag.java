// Stand-in for the IM client SDK (not served by any registry here): names a message content class
// on the wire (value, its objectName) and says how a client keeps it (flag).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Flag bit: the message is stored in the local message store. */
    int ISPERSISTED = 1;
    /** Flag bit: the message counts as unread until it is read. */
    int ISCOUNTED = 2;

    String value();

    int flag();
}
