// Stand-in for the IM client SDK (not served by any registry here): a tag that groups
// conversations.
package io.rong.imlib.model;

public class TagInfo {
    private final String tagId;
    private String tagName;
    private int count;

    public TagInfo(String tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /** How many conversations carry this tag. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
