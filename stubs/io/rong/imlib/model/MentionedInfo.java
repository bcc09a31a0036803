// Stand-in for the IM client SDK (not served by any registry here): who a message mentions: nobody,
// everybody, or the listed users.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MentionedInfo implements Parcelable {
    public enum MentionedType {
        NONE(0), ALL(1), PART(2);

        private final int value;

        MentionedType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MentionedType valueOf(int value) {
            for (MentionedType type : values()) {
                if (type.value == value) return type;
            }
            return NONE;
        }
    }

    private final MentionedType type;
    private final List<String> userIdList;
    private final String mentionedContent;

    public MentionedInfo(MentionedType type, List<String> userIdList, String mentionedContent) {
        this.type = type;
        this.userIdList = userIdList;
        this.mentionedContent = mentionedContent;
    }

    public MentionedType getType() {
        return type;
    }

    public List<String> getMentionedUserIdList() {
        return userIdList;
    }

    public String getMentionedContent() {
        return mentionedContent;
    }

    /** Whether this mention reaches the given user. */
    public boolean mentions(String userId) {
        return type == MentionedType.ALL
                || (type == MentionedType.PART && userIdList != null && userIdList.contains(userId));
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.getValue());
        dest.writeStringList(userIdList);
        dest.writeString(mentionedContent);
    }

    public static final Creator<MentionedInfo> CREATOR = new Creator<MentionedInfo>() {
        @Override public MentionedInfo createFromParcel(Parcel in) {
            MentionedType type = MentionedType.valueOf(in.readInt());
            ArrayList<String> userIds = in.createStringArrayList();
            return new MentionedInfo(type, userIds, in.readString());
        }

        @Override public MentionedInfo[] newArray(int size) {
            return new MentionedInfo[size];
        }
    };
}
