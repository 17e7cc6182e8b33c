/*
 * Stand-in for the Flutter embedding's MessageCodec: the in-process messenger passes objects as they
 * are, so a codec only names the encoding a platform view factory declares.
 */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
