/*
 * Static helpers that send WeChat requests: launching a mini program and sharing an image, a mini
 * program card or a web page. All of them share one lazily created IWXAPI in api, built from
 * WxConfig.appId by whichever of isWxInstalled or getApi runs first. Apart from sendMiniProgram
 * and sendWebpage, each helper first checks that the WeChat app is installed; if not, it shows a
 * toast and reports false. The card and web-page shares either download a thumbnail asynchronously
 * through downloadBytes and continue in its callback, or load one synchronously, before calling
 * sendMiniProgram or sendWebpage.
 */
package app.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import app.weixin.util.ImageUtil;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Map;

public class WxShare {

  /**
   * Copied once when WxShare is initialised; setAppId changes WxConfig.appId, not this field.
   */
  public static final String  appId = WxConfig.appId;
  /**
   * 微信api
   */
  public static IWXAPI api;


  /**
   * Takes effect for the shared api only if that api has not been created yet.
   */
  public static void setAppId(String id) {
    WxConfig.appId = id;
  }

  /**
   * 判断是否安装了微信客户端
   *
   * @return api.isWXAppInstalled()
   */
  public static boolean isWxInstalled(Context context) {
    if (api == null) {
      // Creates the api with the two-argument createWXAPI, while getApi passes false; whichever
      // method runs first decides the instance that is kept.
      api = WXAPIFactory.createWXAPI(context, WxConfig.appId);
      api.registerApp(WxConfig.appId);
    }

    return api.isWXAppInstalled();
  }

  /**
   * 打开小程序方法
   * @param context 上下文
   * @param info 小程序参数
   * @param callback 回调函数
   */
  public static void launchMiniProgramFromMap(Context context, Map info, BoolCallback callback) {

    if (!isWxInstalled(context)) {
      Toast.makeText(context, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
      callback.onBool(false);
      return;
    }

    //小程序id
    String userName = (String) info.get("userName");
    //小程序跳转路径
    String path = (String) info.get("path");
    //小程序类型
    int miniProgramType = (int) info.get("miniProgramType");

    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = userName; // 填小程序原始id
    req.path = path;                  //拉起小程序页面的路径
    req.miniprogramType = miniProgramType;// 可选打开 开发版，体验版和正式版
    api.sendReq(req);
    // Reports true once the request is handed to sendReq, regardless of what sendReq returns.
    callback.onBool(true);
  }

  /**
   * get微信api对象
   *
   * @param context 当前上下文
   * @return 微信api对象
   */
  public static IWXAPI getApi(Context context) {
    if (api == null) {
      api = WXAPIFactory.createWXAPI(context, WxConfig.appId, false);
      api.registerApp(WxConfig.appId);
    }
    return api;
  }

  /**
   * 分享图片
   * @param context 上下文
   * @param imgData 图片数据
   * @param scene 分享场景
   * @param thumbData 缩略图
   * @return api.sendReq的结果; 未安装微信时为false
   */
  public static boolean shareImage(Context context, byte[] imgData,int scene,  byte[] thumbData)  {

    if (!isWxInstalled(context)) {
      Toast.makeText(context, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
      return false;
    }

    getApi(context);


    // decodeByteArray yields null for bytes it cannot decode; a null imgData throws, which the
    // plugin catches and answers false.
    Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
    WXImageObject imgObj = new WXImageObject(bmp);

    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = imgObj;


    msg.thumbData = thumbData;
    // With no thumbnail supplied, the image is scaled to 100x100, the full bitmap is recycled, and
    // the scaled copy is encoded through ImageUtil.
    if(thumbData==null) {

      //设置缩略图
      Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
      bmp.recycle();
      msg.thumbData = ImageUtil.bitmapToBytes(thumbBmp);

    }

    SendMessageToWX.Req request = new SendMessageToWX.Req();
    request.transaction = "";
    request.message = msg;
    // Passed straight through as the WeChat scene.
    request.scene = scene;
    return api.sendReq(request);
  }

  /**
   * 分享小程序
   */
  public static void shareMiniProgram(Context context,Map info,BoolCallback callback) {
    if (!isWxInstalled(context)) {
      Toast.makeText(context, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
      callback.onBool(false);
      return;
    }

    //小程序跳转路径
    final String path = (String) info.get("path");
    final String title = (String) info.get("title");


    // Used unless info supplies "miniProgramUserName".
    String miniProgramUserName = "YOUR_MINI_PROGRAM_ID";

    if(info.get("miniProgramUserName")!=null){
      miniProgramUserName = (String) info.get("miniProgramUserName");
    }

    final String userName = miniProgramUserName;

    if (info.get("imgUrl") != null) {
      String imgUrl = (String) info.get("imgUrl");
      downloadBytes(context,imgUrl, new ByteArrayCallback() {
        @Override
        public void onBytes(byte[] bytes) {

          // A failed download arrives as an empty array, so the "ic_wx_default" drawable is used
          // instead.
          if (bytes==null||bytes.length==0){
            bytes = ImageUtil.loadDrawableBytes(context, "ic_wx_default");
          }

          shareMiniProgramData(context, userName,title,path,bytes,  callback);
        }
      });
    } else {
      // The thumbnail is loaded synchronously from info by ImageUtil, given the drawable name
      // "ic_wx_default".
      byte[] data = ImageUtil.loadThumbBytes(context, info, "ic_wx_default");
      sendMiniProgram(context, userName,title,path, data, callback);
    }
  }

  public static void shareMiniProgramData(Context context, String userName, String title, String path, byte[] bytes, BoolCallback callback) {
    sendMiniProgram(context, userName,title,path,bytes,  callback);
  }

  /**
   * 下载图片
   * @param context 上下文
   * @param path 图片地址
   * @param callback 回调函数
   */
  public static void downloadBytes(Context context, final String path, final ByteArrayCallback callback) {

    // Downloads in the background and turns any exception into null. onPostExecute runs on the
    // main thread, and a null file becomes an empty array before the callback.
    new AsyncTask<String, Object, File>() {

      @Override
      protected File doInBackground(String... strings) {

        try {
          return ImageUtil.downloadImage(path);

        } catch (Exception e) {

          return null;
        }
      }

      @Override
      protected void onPostExecute(File file) {
        byte[] result = new byte[0];
        if (file != null) {
          result = ImageUtil.readFileBytes(file, context);
        }
        if (callback != null) {
          callback.onBytes(result);
        }
      }
    }.execute();
  }

  /**
   * 发送小程序
   * @param context 上下文
   * @param userName 小程序原始id
   * @param title 标题
   * @param path 小程序页面路径
   * @param thumbData 缩略图
   */

  public static void sendMiniProgram(Context context, String userName, String title, String path, byte[] thumbData, BoolCallback callback) {

    // Ensures the shared api exists before sendReq.
    getApi(context);

    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
    // Always uses the release type and ignores WxConfig.miniProgramType.
    miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 小程序类型
    miniProgramObj.webpageUrl = "http://www.qq.com";
    miniProgramObj.userName = userName;     // 小程序原始id
    miniProgramObj.path = path;            //小程序页面路径






    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
    msg.title = title;                    // 小程序消息title
    msg.description = "";               // 小程序消息desc

    // 小程序消息封面图片
    msg.thumbData = thumbData;

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "";
    // The chat scene, so mini program cards are always shared there whatever the caller wanted.
    req.scene = SendMessageToWX.Req.WXSceneSession;
    req.message = msg;
    api.sendReq(req);

    if (callback != null) {
      callback.onBool(true);
    }
  }

  /**
   * 分享网页类型的东西
   * @param context 上下文
   * @param info 网页参数
   * @param callback 回调函数
   */
  public static void shareWebpage(Context context, Map info, final BoolCallback callback) {
    if (!isWxInstalled(context)) {
      Toast.makeText(context, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
      callback.onBool(false);
      return;
    }

    getApi(context);

    final String webUrl = (String) info.get("webUrl");
    final String title = (String) info.get("title");
    // "desc" wins over "description"; for example {desc:"a", description:"b"} gives "a", and with
    // neither key present the description is "".
    final String description = info.containsKey("desc") ? (String) info.get("desc") : info.containsKey("description") ? (String) info.get("description") : "";
    // Must be an Integer, and it is passed through as the WeChat scene.
    final int scene = (int) info.get("scene");

    if (info.get("imgUrl") != null) {
      String imgUrl = (String) info.get("imgUrl");

      downloadBytes(context, imgUrl, new ByteArrayCallback() {
        @Override
        public void onBytes(byte[] bytes) {

          if (bytes==null||bytes.length==0){
             bytes = ImageUtil.loadDrawableBytes(context, "ic_wx_share");
          }

          shareWebpageUrl(webUrl, title, description, scene, bytes, callback);

        }
      });
    } else {
      byte[] thumbData = ImageUtil.loadThumbBytes(context, info, "ic_wx_share");
      sendWebpage(webUrl, title, description, scene, thumbData, callback);
    }
  }

  public static void shareWebpageUrl(String webUrl, String title, String description, int scene, byte[] bytes, BoolCallback callback) {
    sendWebpage(webUrl, title, description, scene, bytes, callback);
  }


  /**
   * 发送消息至微信
   */
  public static void sendWebpage(String webpageUrl, String title, String description, int scene, byte[] thumbData, BoolCallback callback) {
    // Uses the shared api without calling getApi, so it relies on a caller such as shareWebpage
    // having created it.
    WXWebpageObject webPage = new WXWebpageObject();
    webPage.webpageUrl = webpageUrl;

    WXMediaMessage msg = new WXMediaMessage(webPage);
    msg.title = title;
    msg.description = description;
    msg.thumbData = thumbData;

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "";
    req.message = msg;
    req.scene = scene;
    api.sendReq(req);

    // Reports true after sending, regardless of what sendReq returned.
    if (callback != null) {
      callback.onBool(true);
    }
  }

}
