// Stand-in for the Facebook SDK's Sharer; it only covers what this project calls.
package com.facebook.share;

public interface Sharer {
    /** What a share that succeeded reports; the project reads nothing from it. */
    final class Result {
        public Result() {
        }
    }
}
