// Stand-in for the IM client SDK (not served by any registry here): the push channel that an event
// came through. No push service runs in this build, so no event is ever raised and no channel is
// named.
package io.rong.push;

public enum PushType {
}
