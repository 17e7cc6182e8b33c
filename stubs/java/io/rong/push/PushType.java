/*
 * Stand-in for the RongCloud push SDK's PushType (the SDK is not served here): the push channel a
 * token belongs to.
 */
package io.rong.push;

public enum PushType {
    GOOGLE_FCM
}
