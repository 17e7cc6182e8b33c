/*
 * Marker type for CP seat animations: it adds nothing to CustomGiftAnim except Keepable.
 */
package com.example.lib_bridging_gift.view.event;

import com.example.lib_bridging_gift.gifts.model.CustomGiftAnim;
import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

public class CustomCpSeatAnim extends CustomGiftAnim implements Keepable {
}
