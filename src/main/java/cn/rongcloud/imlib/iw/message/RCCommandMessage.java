package cn.rongcloud.imlib.iw.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import java.util.Map;

/**
 * 命令消息: delivered, but neither stored nor counted as unread. Its content is that of RCStorageMessage: a msgType and
 * msgFields.
 */
@MessageTag(flag = 0, value = "RC:IWCommandMsg")
public class RCCommandMessage extends RCStorageMessage {
    public RCCommandMessage(String msgType, Map<String, String> msgFields) {
        super(msgType, msgFields);
    }

    public RCCommandMessage(Parcel in) {
        super(in);
    }

    public RCCommandMessage(byte[] data) {
        super(data);
    }

    public static final Creator<RCCommandMessage> CREATOR = new Creator<RCCommandMessage>() {
        @Override
        public RCCommandMessage createFromParcel(Parcel source) {
            return new RCCommandMessage(source);
        }

        @Override
        public RCCommandMessage[] newArray(int size) {
            return new RCCommandMessage[size];
        }
    };
}
