/*
 * Plain holder for one rebate: type, name, image, value, peer.
 */
package com.example.lib_bridging_gift.gifts.model;

public class RoomGiftRebate {
    public String type;
    public String name;
    public String img;
    public int value;
    public String peer;
}
