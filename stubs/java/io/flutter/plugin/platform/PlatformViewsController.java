/*
 * Stand-in for the Flutter embedding's PlatformViewsController. It answers Dart's "create" and
 * "dispose" calls on the "flutter/platform_views" channel ({id, viewType, params, width, height},
 * sizes in logical pixels): the registered factory builds the view, which is added to the
 * activity's Flutter content, as the engine embeds it.
 */
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final SparseArray<PlatformView> views = new SparseArray<>();
    private final ViewGroup container;

    public PlatformViewsController(BinaryMessenger messenger, ViewGroup container) {
        this.container = container;
        new MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler((call, result) -> {
            int id = call.<Integer>argument("id");
            if ("create".equals(call.method)) {
                PlatformViewFactory factory = factories.get(call.<String>argument("viewType"));
                if (factory == null) {
                    result.error("error", "unregistered view type: " + call.argument("viewType"), null);
                    return;
                }
                PlatformView view = factory.create(container.getContext(), id, call.argument("params"));
                views.put(id, view);
                container.addView(view.getView(), new FrameLayout.LayoutParams(
                        toPixels(call.argument("width")), toPixels(call.argument("height"))));
                result.success(id);
            } else if ("dispose".equals(call.method)) {
                PlatformView view = views.get(id);
                views.remove(id);
                container.removeView(view.getView());
                view.dispose();
                result.success(null);
            } else {
                // The real controller also answers calls such as "resize", "touch" and
                // "clearFocus"; here any method other than create and dispose gets a
                // not-implemented reply.
                result.notImplemented();
            }
        });
    }

    private int toPixels(Number logical) {
        if (logical == null) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return Math.round(logical.floatValue() * container.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public PlatformView getPlatformViewById(int id) {
        return views.get(id);
    }
}
