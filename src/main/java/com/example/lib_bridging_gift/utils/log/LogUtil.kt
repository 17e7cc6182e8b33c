/*
 * The library's names for the pretty logger, com.orhanobut:logger: LogUtil is its Logger.
 */
package com.example.lib_bridging_gift.utils.log

typealias LogUtil = com.orhanobut.logger.Logger

typealias AndroidLogAdapter = com.orhanobut.logger.AndroidLogAdapter

typealias PrettyFormatStrategy = com.orhanobut.logger.PrettyFormatStrategy
