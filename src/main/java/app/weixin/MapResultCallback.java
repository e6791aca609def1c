/*
 * Defines a callback that receives a single result map, used for login.
 */
package app.weixin;

import java.util.Map;

/**
 * 登录结果回调
 */
public interface MapResultCallback {
  void onResult(Map map);
}
