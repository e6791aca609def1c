/*
 * Produces the byte arrays used as share thumbnails and image data: a bitmap encoded as PNG, a URL
 * downloaded to a temp file, a file read from disk, or an app drawable looked up by name.
 * readFileBytes and loadDrawableBytes turn an IOException into an empty array. downloadImage lets
 * the IOException escape, so its caller chooses the fallback. loadThumbBytes prefers a byte array
 * sent from Dart under thumbData and otherwise loads the named drawable.
 */
package app.weixin.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * 图片工具: 分享用的缩略图字节
 */
public class ImageUtil {

  public static byte[] bitmapToBytes(Bitmap bitmap) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value 100 has no effect on the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  /**
   * 下载图片到临时文件; 失败时抛出异常
   */
  public static File downloadImage(String url) throws IOException {
    // The temp file stays on disk after the method returns, and a null suffix gives the default
    // ".tmp".
    File file = File.createTempFile("wx_img", null);
    try (InputStream in = new URL(url).openStream()) {
      // REPLACE_EXISTING is needed because createTempFile has already created the empty file.
      // Without it, Files.copy would throw FileAlreadyExistsException.
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    return file;
  }

  /**
   * 文件内容; 读不到时为空数组
   */
  public static byte[] readFileBytes(File file, Context context) {
    try {
      return Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      return new byte[0];
    }
  }

  /**
   * 按名字取应用的drawable
   */
  public static byte[] loadDrawableBytes(Context context, String name) {
    int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    try (InputStream in = context.getResources().openRawResource(id)) {
      return in.readAllBytes();
    } catch (IOException e) {
      return new byte[0];
    }
  }

  /**
   * 没有imgUrl时的缩略图: Dart传来的thumbData, 否则默认drawable
   */
  public static byte[] loadThumbBytes(Context context, Map map, String defaultName) {
    Object thumbData = map.get("thumbData");
    // Any value that is not a byte array, including a missing key that gives null, falls through
    // to the drawable.
    if (thumbData instanceof byte[]) {
      return (byte[]) thumbData;
    }
    return loadDrawableBytes(context, defaultName);
  }
}
