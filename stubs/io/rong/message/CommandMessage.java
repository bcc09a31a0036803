// Stand-in for the IM client SDK (not served by any registry here): a command (a name and its data)
// that is delivered but neither stored nor counted.
package io.rong.message;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:CmdMsg", flag = 0)
public class CommandMessage extends MessageContent {
    private String name;
    private String data;

    private CommandMessage(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public CommandMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            name = json.optString("name", null);
            data = json.optString("data", null);
            readShared(json);
        } catch (JSONException e) {
            RLog.e("CommandMessage", "JSONException " + e.getMessage());
        }
    }

    public static CommandMessage obtain(String name, String data) {
        return new CommandMessage(name, data);
    }

    @Override public byte[] encode() {
        try {
            return putShared(new JSONObject().putOpt("name", name).putOpt("data", data)).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            RLog.e("CommandMessage", "JSONException " + e.getMessage());
            return null;
        }
    }
}
