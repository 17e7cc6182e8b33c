package com.seltarel.pinponapp.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Flutter plugin for image segmentation. Nothing in this project names its channel or methods, so
 * it only takes part in the engine's plugin life cycle.
 */
public class GoogleMLSegmentPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}
