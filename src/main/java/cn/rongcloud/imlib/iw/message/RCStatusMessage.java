package cn.rongcloud.imlib.iw.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import java.util.Map;

/**
 * 状态消息: delivered, but neither stored nor counted as unread. Its content is that of RCStorageMessage: a msgType and
 * msgFields.
 */
@MessageTag(flag = 0, value = "RC:IWStatusMsg")
public class RCStatusMessage extends RCStorageMessage {
    public RCStatusMessage(String msgType, Map<String, String> msgFields) {
        super(msgType, msgFields);
    }

    public RCStatusMessage(Parcel in) {
        super(in);
    }

    public RCStatusMessage(byte[] data) {
        super(data);
    }

    public static final Creator<RCStatusMessage> CREATOR = new Creator<RCStatusMessage>() {
        @Override
        public RCStatusMessage createFromParcel(Parcel source) {
            return new RCStatusMessage(source);
        }

        @Override
        public RCStatusMessage[] newArray(int size) {
            return new RCStatusMessage[size];
        }
    };
}
