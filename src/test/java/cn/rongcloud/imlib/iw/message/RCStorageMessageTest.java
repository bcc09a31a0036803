/*
 * Checks that an RCStorageMessage survives a Parcel round trip with every field set, and that its
 * JSON-bytes constructor leaves type and fields null on null, malformed or incomplete input while
 * keeping what it decoded before a bad value.
 */
package cn.rongcloud.imlib.iw.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RCStorageMessageTest {
    /**
     * Sets every field, so the round trip covers user info, mention info and extra as well as type
     * and fields.
     */
    private static RCStorageMessage full() {
        RCStorageMessage message = new RCStorageMessage("score", Map.of("level", "3", "stars", "2"));
        message.setUserInfo(new UserInfo("u1", "Ann", Uri.parse("https://img.example/ann.png")));
        message.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, List.of("u2"), "@Bob"));
        message.setExtra("extra");
        return message;
    }

    /**
     * Flattens a message into one string so a single equality check covers every field; the fields
     * go through a TreeMap so they print in sorted order, because Map.of gives no fixed iteration
     * order.
     */
    private static String describe(RCStorageMessage m) {
        return m.getMessageType() + " " + new TreeMap<>(m.getMessageFields()) + " " + m.getUserInfo().getName() + " "
                + m.getUserInfo().getPortraitUri() + " " + m.getMentionedInfo().getMentionedUserIdList() + " "
                + m.getMentionedInfo().getMentionedContent() + " " + m.getExtra();
    }

    @Test
    public void parcelGivesBackWhatWasWritten() {
        RCStorageMessage message = full();
        message.setDestruct(true);
        message.setDestructTime(30);
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would begin reading at
        // the end of what was written.
        parcel.setDataPosition(0);
        RCStorageMessage back = RCStorageMessage.CREATOR.createFromParcel(parcel);
        assertEquals(describe(message) + " true 30", describe(back) + " " + back.isDestruct() + " " + back.getDestructTime());
    }

    @Test
    public void nullOrBadDataLeavesFieldsUnset() {
        RCStorageMessage none = new RCStorageMessage((byte[]) null);
        RCStorageMessage bad = new RCStorageMessage("{not json".getBytes(StandardCharsets.UTF_8));
        // An object with msgFields but no msgType still yields a null type and null fields.
        RCStorageMessage empty = new RCStorageMessage("{\"msgFields\":{}}".getBytes(StandardCharsets.UTF_8));
        for (RCStorageMessage message : List.of(none, bad, empty)) {
            assertNull(message.getMessageType());
            assertNull(message.getMessageFields());
        }
        // A bad "user" stops decoding there: type and fields before it are kept, extra after it is not.
        RCStorageMessage badUser = new RCStorageMessage(
                "{\"msgType\":\"t\",\"msgFields\":{\"k\":1},\"user\":\"x\",\"extra\":\"e\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("t {k=1} null", badUser.getMessageType() + " " + badUser.getMessageFields() + " " + badUser.getExtra());
    }
}
