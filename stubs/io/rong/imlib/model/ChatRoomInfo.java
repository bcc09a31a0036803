// Stand-in for the IM client SDK (not served by any registry here): a chat room's member count and
// the members asked for, in join order or its reverse.
package io.rong.imlib.model;

import java.util.List;

public class ChatRoomInfo {
    public enum ChatRoomMemberOrder { RC_CHAT_ROOM_MEMBER_ASC, RC_CHAT_ROOM_MEMBER_DESC }

    private final int totalMemberCount;
    private final List<String> memberIds;

    public ChatRoomInfo(int totalMemberCount, List<String> memberIds) {
        this.totalMemberCount = totalMemberCount;
        this.memberIds = memberIds;
    }

    public int getTotalMemberCount() {
        return totalMemberCount;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }
}
