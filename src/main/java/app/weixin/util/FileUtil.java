/*
 * Shares a file into a WeChat chat: wraps its absolute path in a file object titled by the file
 * name, sets the single-chat scene and sends the request through the API from WxShare.getApi. It
 * returns whether the SDK accepted the request.
 */
package app.weixin.util;

import android.app.Activity;

import app.weixin.WxShare;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;

/**
 * 文件分享到微信聊天
 */
public class FileUtil {

  public static boolean shareFile(Activity activity, File file) {
    WXFileObject fileObject = new WXFileObject();
    fileObject.setFilePath(file.getAbsolutePath());

    WXMediaMessage msg = new WXMediaMessage(fileObject);
    msg.title = file.getName();

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "";
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneSession;
    return WxShare.getApi(activity).sendReq(req);
  }
}
