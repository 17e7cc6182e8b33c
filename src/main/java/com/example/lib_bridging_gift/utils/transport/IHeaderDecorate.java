/*
 * Hook that adjusts a request builder's headers and returns the builder to use.
 */
package com.example.lib_bridging_gift.utils.transport;

import okhttp3.Request;

/**
 * IHeaderDecorate
 * 全局http接口header定制类
 */
public interface IHeaderDecorate {
    Request.Builder decorateHttpRequestHeader(Request.Builder builder);
}
