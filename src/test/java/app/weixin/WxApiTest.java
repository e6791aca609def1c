/*
 * Drives the WeChat API methods of the channel against the fake WeChat: the install check, app
 * payment, login, and polymerized payment through a mini program. Each test sends a Dart call and
 * reads what reached WeChat from the started intent's extras or the provider's query. It then
 * plays WeChat's answer into an entry activity and checks the reply Dart gets. Calls that wait on
 * WeChat keep their reply open until that answer comes.
 */
package app.weixin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import app.weixin.wxapi.WXEntryActivity;
import app.weixin.wxapi.WXPayEntryActivity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import example.ExampleApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WxApiTest {
  static final String CHANNEL = "zn_flu_weixin";
  /**
   * PAY holds every key that wxpay reads; a later test shows that removing sign alone makes the
   * call fail.
   */
  static final Map<String, Object> PAY = Map.of("appId", "wx_pay", "partnerId", "p1", "prepayId", "wx_prepay",
      "nonceStr", "n1", "timeStamp", "1700000000", "packageValue", "Sign=WXPay", "sign", "s1");

  @Test
  public void checkWXInstallTellsWhetherWeChatIsThere() throws Exception {
    ExampleApp engine = WeChat.start(true);
    assertEquals(Map.of("resultCode", true), engine.call(CHANNEL, "checkWXInstall", null).value);
    // Deleting the package changes the answer without restarting the engine, so the install check
    // is made on each call rather than cached.
    shadowOf(WeChat.app().getPackageManager()).deletePackage(WeChat.PACKAGE);
    assertEquals(Map.of("resultCode", false), engine.call(CHANNEL, "checkWXInstall", null).value);
  }

  @Test
  public void wxpaySendsThePayReqAndRepliesWeChatsResult() throws Exception {
    ExampleApp engine = WeChat.start(true);
    ExampleApp.Reply reply = engine.call(CHANNEL, "wxpay", PAY);
    Bundle sent = WeChat.sent();
    // The SDK's own extra names show that each map value landed in the matching pay request field.
    assertEquals("p1", sent.getString("_wxapi_payreq_partnerid"));
    assertEquals("wx_prepay", sent.getString("_wxapi_payreq_prepayid"));
    assertEquals("n1", sent.getString("_wxapi_payreq_noncestr"));
    assertEquals("1700000000", sent.getString("_wxapi_payreq_timestamp"));
    assertEquals("Sign=WXPay", sent.getString("_wxapi_payreq_packagevalue"));
    assertEquals("s1", sent.getString("_wxapi_payreq_sign"));
    // The reply stays open until WeChat answers through the pay entry activity.
    assertFalse(reply.done);
    PayResp paid = new PayResp();
    paid.errCode = 0;
    WeChat.answer(paid, WXPayEntryActivity.class);
    assertEquals(Map.of("resultCode", 0), reply.value);

    reply = engine.call(CHANNEL, "wxpay", PAY);
    PayResp cancelled = new PayResp();
    cancelled.errCode = -2;
    cancelled.errStr = "cancelled";
    WeChat.answer(cancelled, WXPayEntryActivity.class);
    // A failed payment's code is passed through as both errCode and resultCode, with errStr added.
    // A successful one replies with resultCode alone.
    assertEquals(Map.of("errCode", -2, "resultCode", -2, "errStr", "cancelled"), reply.value);
  }

  @Test
  public void wxpayWithAMissingKeyIsAnErrorAndSendsNothing() throws Exception {
    ExampleApp engine = WeChat.start(true);
    Map<String, Object> pay = new HashMap<>(PAY);
    pay.remove("sign");
    assertNotNull(engine.call(CHANNEL, "wxpay", pay).errorCode);
    // The call fails before anything is started, so no intent reaches WeChat.
    assertNull(WeChat.sent());
  }

  @Test
  public void useWeChatLoginAsTheFirstCallRepliesTheAuthAnswer() throws Exception {
    ExampleApp engine = WeChat.start(true);
    // No initKey runs before this, so login works as the plugin's first call.
    ExampleApp.Reply reply = engine.call(CHANNEL, "useWeChatLogin", null);
    assertEquals("snsapi_userinfo", WeChat.sent().getString("_wxapi_sendauth_req_scope"));
    SendAuth.Resp auth = new SendAuth.Resp();
    auth.code = "code1";
    auth.state = "wechat_sdk_demo_test";
    auth.lang = "zh_CN";
    auth.country = "CN";
    WeChat.answer(auth, WXEntryActivity.class);
    // All four auth fields come back as a map, through the SendAuth branch of
    // WXEntryActivity.onResp.
    assertEquals(Map.of("code", "code1", "state", "wechat_sdk_demo_test", "lang", "zh_CN", "country", "CN"), reply.value);
  }

  @Test
  public void polymerizePayLaunchesTheMiniProgramAndRepliesItsAnswer() throws Exception {
    ExampleApp engine = WeChat.start(true);
    ExampleApp.Reply reply = engine.call(CHANNEL, "wxpay-polymerize", Map.of("wxId", "wx_poly", "miniId", "gh_pay", "path", "pages/pay"));
    // The provider receives the wxId, miniId and path in that order. The call gives no type, so
    // the type sent is "0". Only the first four arguments are compared.
    assertArrayEquals(new String[] {"wx_poly", "gh_pay", "pages/pay", "0"}, Arrays.copyOf(WeChat.Provider.query, 4));
    WXLaunchMiniProgram.Resp answer = new WXLaunchMiniProgram.Resp();
    answer.extMsg = "{\"paid\":true}";
    WeChat.answer(answer, WXEntryActivity.class);
    // extMsg comes back unchanged, through the mini program branch of WXEntryActivity.onResp.
    assertEquals(Map.of("extMsg", "{\"paid\":true}"), reply.value);
  }
}
