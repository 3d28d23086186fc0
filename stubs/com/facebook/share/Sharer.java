// Stands in for the Facebook SDK's Sharer, whose Result a finished share dialog hands back.
package com.facebook.share;

public interface Sharer {
    final class Result {
        public Result() {
        }
    }
}
