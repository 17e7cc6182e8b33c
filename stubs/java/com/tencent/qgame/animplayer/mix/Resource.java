/*
 * Stand-in for the VAP player's mix Resource: an image ("img") or text ("txt") slot of an
 * animation, named by its tag.
 */
package com.tencent.qgame.animplayer.mix;

public class Resource {
    private final String tag;
    private final String type;

    public Resource(String tag, String type) {
        this.tag = tag;
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }
}
