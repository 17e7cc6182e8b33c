/*
 * Stand-in for the VAP player's AnimConfig (the player is a video renderer, not served here): the
 * size of the animation's frames.
 */
package com.tencent.qgame.animplayer;

public class AnimConfig {
    private final int width;
    private final int height;

    public AnimConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
