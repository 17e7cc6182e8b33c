/*
 * Adds every entry of a header map to an OkHttp request builder, and passes the builder back
 * unchanged if that fails.
 */
package com.example.lib_bridging_gift.utils.transport

import okhttp3.Request

class HeaderDecorate(val header: HashMap<String, String>?):
    IHeaderDecorate {
    override fun decorateHttpRequestHeader(builder: Request.Builder?): Request.Builder? {
        return try {
            // A null map adds nothing.
            header?.forEach {
                builder?.addHeader(it.key, it.value)
            }
            builder
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            builder
        }
    }

}
