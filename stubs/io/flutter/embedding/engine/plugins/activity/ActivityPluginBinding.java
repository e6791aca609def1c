// Stand-in for the Flutter embedding's ActivityPluginBinding (not served): the host activity, and
// the permission results that it receives handed on to the listeners that plugins added.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class ActivityPluginBinding {
  private final Activity activity;
  private final List<PluginRegistry.RequestPermissionsResultListener> listeners = new ArrayList<>();

  public ActivityPluginBinding(Activity activity) {
    this.activity = activity;
  }

  public Activity getActivity() {
    return activity;
  }

  public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
    listeners.add(listener);
  }

  /** What the engine does when the activity receives a permission result: true once one claims it. */
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Stops at the first listener that returns true, unlike Flutter, which hands every result to
    // all listeners.
    for (PluginRegistry.RequestPermissionsResultListener listener : listeners) {
      if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
        return true;
      }
    }
    return false;
  }
}
