/*
 * Stand-in for the registrant that the Flutter tool generates from the app's pubspec. The app's
 * Dart plugins are not part of this project, so it registers none.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
