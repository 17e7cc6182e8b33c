/*
 * Start, stop and release contract shared by the frame-sequence image animators.
 */
package com.example.lib_bridging_gift.utils.effects.fasteranim;

public interface IFasterAnim {
    void start();

    void stop();

    void release();
}
