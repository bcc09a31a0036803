// Stand-in for the IM client SDK (not served by any registry here): a chat room's member count and
// the members asked for, in join order or its reverse.
package io.rong.imlib.model;

import java.util.List;

public class ChatRoomInfo {
    public enum ChatRoomMemberOrder { RC_CHAT_ROOM_MEMBER_ASC, RC_CHAT_ROOM_MEMBER_DESC }

    private final String chatRoomId;
    private final ChatRoomMemberOrder memberOrder;
    private final int totalMemberCount;
    private final List<String> memberIds;

    public ChatRoomInfo(String chatRoomId, ChatRoomMemberOrder memberOrder, int totalMemberCount,
            List<String> memberIds) {
        this.chatRoomId = chatRoomId;
        this.memberOrder = memberOrder;
        this.totalMemberCount = totalMemberCount;
        this.memberIds = memberIds;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public ChatRoomMemberOrder getMemberOrder() {
        return memberOrder;
    }

    public int getTotalMemberCount() {
        return totalMemberCount;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }
}
