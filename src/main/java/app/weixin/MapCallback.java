/*
 * Defines a callback with separate success and error paths, each carrying a map.
 */
package app.weixin;

import java.util.Map;

/**
 * 结果回调
 */
public interface MapCallback {
  void onSuccess(Map map);
  void onError(Map map);
}
