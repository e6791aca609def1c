/*
 * Checks the aliPay method of the zn_flu_weixin channel under Robolectric. For payType alipay, the
 * reply carries the SDK's resultStatus map and the SDK's sandbox flag follows isSandbox on every
 * call. A missing payInfo comes back as an error. For payType polymerize, payInfo is handed
 * unchanged to the UnifyPay SDK as a request on channel 04.
 */
package app.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.EnvUtils;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;

import example.ExampleApp;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliPayTest {
  static final String CHANNEL = "zn_flu_weixin";

  /** The SDK refuses a request that follows another within moments: each call comes a minute later. */
  static ExampleApp.Reply pay(ExampleApp engine, Map<String, Object> args) throws Exception {
    // idleFor also runs the tasks posted to the main looper during that minute, so each call
    // starts from an idle looper.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    return engine.call(CHANNEL, "aliPay", args).await();
  }

  @Test
  public void aliPayRepliesTheSdksResultInEitherEnvironmentAndItsErrors() throws Exception {
    ExampleApp engine = new ExampleApp();
    engine.start();
    ExampleApp.Reply reply = pay(engine, Map.of("payInfo", "app_id=1&biz_content=x", "payType", "alipay", "isSandbox", false));
    assertEquals("4000", ((Map) reply.value).get("resultStatus"));
    assertFalse(EnvUtils.isSandBox());

    reply = pay(engine, Map.of("payInfo", "app_id=1&biz_content=x", "payType", "alipay", "isSandbox", true));
    assertTrue(EnvUtils.isSandBox());
    assertTrue(((Map) reply.value).containsKey("resultStatus"));

    reply = pay(engine, Map.of("payType", "alipay", "isSandbox", true));
    // Without payInfo the plugin replies with an error whose code mentions the null value.
    assertTrue(reply.errorCode.contains("is null"));
  }

  @Test
  public void polymerizeHandsAUnifyPayRequestToTheSdk() throws Exception {
    ExampleApp engine = new ExampleApp();
    engine.start();
    // The UnifyPayPlugin instance is a process-wide singleton, so requests left by earlier tests
    // are cleared before counting.
    List<UnifyPayRequest> requests = UnifyPayPlugin.getInstance(engine.activity).requests;
    requests.clear();
    // There is no await here: the assertions right after show that the polymerize path hands its
    // request over within the call itself.
    engine.call(CHANNEL, "aliPay", Map.of("payInfo", "{\"order\":1}", "payType", "polymerize"));
    assertEquals(1, requests.size());
    assertEquals("04", requests.get(0).payChannel);
    assertEquals("{\"order\":1}", requests.get(0).payData);
  }
}
