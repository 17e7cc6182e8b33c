/*
 * Stand-in for the Flutter embedding's PluginRegistry: the plugins added to an engine.
 */
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);
}
