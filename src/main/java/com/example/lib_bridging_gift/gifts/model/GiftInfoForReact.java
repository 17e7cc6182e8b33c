/*
 * Holds a gift's name and image as strings, both starting empty rather than null.
 */
package com.example.lib_bridging_gift.gifts.model;

public class GiftInfoForReact {
    
    public String gift_name = "";
    public String gift_image = "";
}
