// Stand-in for the IM client SDK (not served by any registry here): its cloud server, kept in this
// process. Every message that passed it is logged with its content as encode() bytes; per user it
// keeps the private messages not yet delivered (offline messages) and a blacklist; per chat room,
// its members in join order and its entries with the user who set each.
package io.rong.imlib;

import io.rong.imlib.model.Conversation.ConversationType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class IMServer {
    /** A message as the server keeps it. */
    static final class Envelope {
        final ConversationType type;
        final String senderId;
        final String targetId;
        final String uid;
        final long sentTime;
        String objectName;
        byte[] data;
        final Map<String, String> expansion = new HashMap<>();
        /** The users who deleted this message from their own history on the server. */
        final Set<String> deletedBy = new HashSet<>();

        Envelope(ConversationType type, String senderId, String targetId, long sentTime, String objectName,
                byte[] data) {
            this.type = type;
            this.senderId = senderId;
            this.targetId = targetId;
            this.objectName = objectName;
            this.data = data;
            this.sentTime = sentTime;
            uid = "UID-" + (++lastUid);
        }

        /** Whether this message belongs to the given user's conversation of that type and target. */
        boolean inConversation(String userId, ConversationType type, String targetId) {
            if (this.type != type || deletedBy.contains(userId)) return false;
            if (type == ConversationType.CHATROOM) return this.targetId.equals(targetId);
            return (senderId.equals(userId) && this.targetId.equals(targetId))
                    || (senderId.equals(targetId) && this.targetId.equals(userId));
        }
    }

    static final class Entry {
        final String value;
        final String owner;
        final boolean autoDelete;

        Entry(String value, String owner, boolean autoDelete) {
            this.value = value;
            this.owner = owner;
            this.autoDelete = autoDelete;
        }
    }

    static final class ChatRoom {
        final Set<String> members = new LinkedHashSet<>();
        final Map<String, Entry> entries = new LinkedHashMap<>();
    }

    static final List<Envelope> log = new ArrayList<>();
    static final Map<String, Deque<Envelope>> pending = new HashMap<>();
    static final Map<String, Set<String>> blacklists = new HashMap<>();
    static final Map<String, ChatRoom> rooms = new HashMap<>();
    private static long lastTime;
    private static int lastUid;

    /** The clock of the server and of its clients: milliseconds, never the same twice. */
    static synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static Set<String> blacklist(String userId) {
        return blacklists.computeIfAbsent(userId, id -> new LinkedHashSet<>());
    }

    static Deque<Envelope> pending(String userId) {
        return pending.computeIfAbsent(userId, id -> new ArrayDeque<>());
    }

    static Envelope find(String uid) {
        for (Envelope envelope : log) {
            if (envelope.uid.equals(uid)) return envelope;
        }
        return null;
    }
}
