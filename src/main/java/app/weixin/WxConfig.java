/*
 * Holds mutable static WeChat settings: the app id, changed by setAppId, and the mini program
 * type.
 */
package app.weixin;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class WxConfig {
  /**
   * 小程序类型
   */
  public static int miniProgramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;  // 可选打开 开发版，体验版和正式版

  public static String appId = "YOUR_WECHAT_APP_ID"; //微信appid
}
