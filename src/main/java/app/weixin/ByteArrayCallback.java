/*
 * Defines a callback that receives a downloaded or loaded byte array.
 */
package app.weixin;

/**
 * 字节数据回调
 */
public interface ByteArrayCallback {
  void onBytes(byte[] bytes);
}
