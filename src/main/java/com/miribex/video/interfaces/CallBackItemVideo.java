/*
 * Declares the two outcomes a link-resolving task reports back with.
 */
package com.miribex.video.interfaces;

public interface CallBackItemVideo {
    void getLinkSuccess(String link);

    void getLinkFail();
}
