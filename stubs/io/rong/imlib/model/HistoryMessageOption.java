// Stand-in for the IM client SDK (not served by any registry here): what a page of local messages
// asks for: the time to start from (0 for the newest end), how many, and which way.
package io.rong.imlib.model;

public class HistoryMessageOption {
    public enum PullOrder { DESCEND, ASCEND }

    private final long dataTime;
    private final int count;
    private final PullOrder order;

    public HistoryMessageOption(long dataTime, int count, PullOrder order) {
        this.dataTime = dataTime;
        this.count = count;
        this.order = order;
    }

    public long getDataTime() {
        return dataTime;
    }

    public int getCount() {
        return count;
    }

    public PullOrder getOrder() {
        return order;
    }
}
