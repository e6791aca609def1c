/*
 * Defines a callback that receives a single success flag.
 */
package app.weixin;

/**
 * 布尔结果回调
 */
public interface BoolCallback {
  void onBool(boolean isSuccess);
}
