// Stand-in for the IM client SDK (not served by any registry here): the core client's error codes:
// the same failures as RongIMClient.ErrorCode, with the same values, and SUCCESS.
package io.rong.imlib;

public interface IRongCoreEnum {
    enum CoreErrorCode {
        SUCCESS(0),
        PARAMETER_ERROR(1),
        NOT_CONNECTED(2),
        NOT_FOUND(3),
        ALREADY_EXISTS(4),
        REJECTED_BY_BLACKLIST(5),
        NOT_IN_CHATROOM(6),
        NO_PERMISSION(7);

        private final int value;

        CoreErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
