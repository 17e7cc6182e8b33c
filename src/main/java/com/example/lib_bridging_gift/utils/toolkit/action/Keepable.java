package com.example.lib_bridging_gift.utils.toolkit.action;

/**
 * Keepable
 * 可保存原则
 */
public interface Keepable {
}
