/*
 * Lets a single task add or change headers on the request builder before it is built.
 */
package com.example.lib_bridging_gift.utils.transport;

import okhttp3.Request;

public interface RequestTaskHeadDecorator {

    Request.Builder decorateHead(Request.Builder builder);
}
