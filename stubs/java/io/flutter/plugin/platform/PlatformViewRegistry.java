/*
 * Stand-in for the Flutter embedding's PlatformViewRegistry: where plugins register their platform
 * view factories by view type.
 */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
