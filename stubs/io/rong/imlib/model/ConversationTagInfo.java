// Stand-in for the IM client SDK (not served by any registry here): a tag of one conversation, and
// whether the conversation is on top within that tag.
package io.rong.imlib.model;

public class ConversationTagInfo {
    private final TagInfo tagInfo;
    private final boolean top;

    public ConversationTagInfo(TagInfo tagInfo, boolean top) {
        this.tagInfo = tagInfo;
        this.top = top;
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public boolean isTop() {
        return top;
    }
}
