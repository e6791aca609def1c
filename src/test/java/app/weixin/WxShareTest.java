/*
 * Checks the share methods of the channel against the fake WeChat: web pages, mini program cards,
 * launching a mini program, images, files and the system share sheet. Most tests register an app
 * id with initKey first, then read the SDK's message extras from the intent started toward WeChat.
 * A thumbnail comes from thumbData, from an imgUrl served by a local HTTP server, or from a
 * packaged drawable when neither gives one.
 */
package app.weixin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import example.ExampleApp;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WxShareTest {
  static final String CHANNEL = "zn_flu_weixin";

  /**
   * Reads a drawable's raw bytes the same way loadDrawableBytes does, so expected thumbnails can
   * be compared byte for byte.
   */
  static byte[] drawable(int id) throws Exception {
    try (InputStream in = WeChat.app().getResources().openRawResource(id)) {
      return in.readAllBytes();
    }
  }

  static ExampleApp startWithKey() throws Exception {
    ExampleApp engine = WeChat.start(true);
    assertEquals(true, engine.call(CHANNEL, "initKey", Map.of("weiXinAppID", "wx_test")).value);
    return engine;
  }

  @Test
  public void shareWebPageSendsItsFieldsToWeChat() throws Exception {
    ExampleApp engine = startWithKey();
    ExampleApp.Reply reply = engine.call(CHANNEL, "shareWebPageToWX",
        Map.of("webUrl", "https://example.org/a", "title", "Title", "desc", "Desc", "scene", 1, "thumbData", new byte[] {7, 8}));
    // With thumbData and no imgUrl, the reply is already set when call returns, so no await is
    // needed.
    assertEquals(true, reply.value);
    Bundle sent = WeChat.sent();
    assertEquals("https://example.org/a", sent.getString("_wxwebpageobject_webpageUrl"));
    assertEquals("Title", sent.getString("_wxobject_title"));
    assertEquals("Desc", sent.getString("_wxobject_description"));
    // The scene number and the thumbData bytes reach WeChat unchanged.
    assertEquals(1, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
    assertArrayEquals(new byte[] {7, 8}, sent.getByteArray("_wxobject_thumbdata"));
  }

  @Test
  public void shareWebPageWithoutWeChatRepliesFalse() throws Exception {
    ExampleApp engine = WeChat.start(false);
    // This engine has neither WeChat nor initKey. The plugin replies false and starts nothing.
    ExampleApp.Reply reply = engine.call(CHANNEL, "shareWebPageToWX", Map.of("title", "Title", "scene", 0));
    assertEquals(false, reply.value);
    assertNull(WeChat.sent());
  }

  @Test
  public void thumbnailIsDownloadedFromImgUrlElseTheDrawable() throws Exception {
    byte[] image = {1, 2, 3, 4, 5};
    // Port 0 lets the system pick a free port, which is read back below through getAddress.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/img.png", exchange -> {
      exchange.sendResponseHeaders(200, image.length);
      exchange.getResponseBody().write(image);
      exchange.close();
    });
    server.start();
    try {
      ExampleApp engine = startWithKey();
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      ExampleApp.Reply reply = engine.call(CHANNEL, "shareWebPageToWX",
          Map.of("webUrl", base, "title", "T", "description", "D", "scene", 0, "imgUrl", base + "/img.png")).await();
      assertEquals(true, reply.value);
      Bundle sent = WeChat.sent();
      // This call sends the key description where the first test used desc, and both reach the
      // same description field.
      assertEquals("D", sent.getString("_wxobject_description"));
      assertArrayEquals(image, sent.getByteArray("_wxobject_thumbdata"));

      // The server has no handler for /missing.png, so the download fails and the thumbnail falls
      // back to the ic_wx_share drawable.
      engine.call(CHANNEL, "shareWebPageToWX", Map.of("webUrl", base, "title", "T", "scene", 0, "imgUrl", base + "/missing.png")).await();
      assertArrayEquals(drawable(R.drawable.ic_wx_share), WeChat.sent().getByteArray("_wxobject_thumbdata"));
    } finally {
      // stop(0) closes the server at once, even when an assertion has failed.
      server.stop(0);
    }
  }

  @Test
  public void shareToMiniProgramSendsTheCardWithGivenOrDefaultUserName() throws Exception {
    ExampleApp engine = startWithKey();
    assertEquals(true, engine.call(CHANNEL, "shareToMiniProgram",
        Map.of("path", "pages/a", "title", "Card", "miniProgramUserName", "gh_given")).value);
    Bundle sent = WeChat.sent();
    assertEquals("gh_given", sent.getString("_wxminiprogram_username"));
    assertEquals("pages/a", sent.getString("_wxminiprogram_path"));
    assertEquals("Card", sent.getString("_wxobject_title"));
    // A mini program card given no thumbnail gets the ic_wx_default drawable.
    assertArrayEquals(drawable(R.drawable.ic_wx_default), sent.getByteArray("_wxobject_thumbdata"));

    engine.call(CHANNEL, "shareToMiniProgram", Map.of("path", "pages/a", "title", "Card"));
    // Without miniProgramUserName, the plugin sends its built-in placeholder user name.
    assertEquals("YOUR_MINI_PROGRAM_ID", WeChat.sent().getString("_wxminiprogram_username"));
  }

  @Test
  public void launchMiniProgramRegistersTheAppAndAsksWeChatWithUserNamePathAndType() throws Exception {
    ExampleApp engine = WeChat.start(true);
    assertEquals(true, engine.call(CHANNEL, "launchMiniProgram", Map.of("userName", "gh_1", "path", "pages/b", "miniProgramType", 2)).value);
    // No initKey ran here, so the app id sent is WxConfig.appId. The integer type 2 reaches the
    // provider as the string "2".
    assertArrayEquals(new String[] {WxConfig.appId, "gh_1", "pages/b", "2"}, Arrays.copyOf(WeChat.Provider.query, 4));
    // The first broadcast is the SDK's app registration, so launching a mini program registers the
    // app with WeChat first.
    Intent register = shadowOf(WeChat.app()).getBroadcastIntents().get(0);
    assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
  }

  @Test
  public void sendImageToWeChatAddsA100PixelThumbnail() throws Exception {
    ExampleApp engine = startWithKey();
    byte[] image = drawable(R.drawable.ic_wx_default);
    assertEquals(true, engine.call(CHANNEL, "sendImageToWeChat", Map.of("imgData", image, "scene", 1)).value);
    Bundle sent = WeChat.sent();
    assertEquals(1, sent.getInt("_wxapi_sendmessagetowx_req_scene"));
    assertTrue(sent.getByteArray("_wximageobject_imageData").length > 0);
    byte[] thumb = sent.getByteArray("_wxobject_thumbdata");
    // The thumbnail is decoded back to a bitmap to check its width of 100 pixels.
    assertEquals(100, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
  }

  @Test
  public void shareExcelSendsTheFileToAChat() throws Exception {
    ExampleApp engine = WeChat.start(true);
    File file = File.createTempFile("report", ".xlsx");
    Files.write(file.toPath(), new byte[] {1, 2, 3});
    // No initKey runs here; the call carries its own appId and savePath.
    assertEquals(true, engine.call(CHANNEL, "shareExcel", Map.of("appId", "wx_excel", "savePath", file.getPath())).value);
    Bundle sent = WeChat.sent();
    assertEquals(file.getAbsolutePath(), sent.getString("_wxfileobject_filePath"));
    assertEquals(file.getName(), sent.getString("_wxobject_title"));
    // The call's appId is the one the SDK writes into the message content.
    assertEquals("weixin://sendreq?appid=wx_excel", sent.getString("_mmessage_content"));
  }

  @Test
  public void shareToSystemOpensOneShareSheet() throws Exception {
    // WeChat is not installed, since the system share does not need it.
    ExampleApp engine = WeChat.start(false);
    assertEquals(true, engine.call(CHANNEL, "shareToSystem", Map.of("title", "Title", "path", "https://example.org/p")).value);
    // The title and path are joined with two spaces.
    assertEquals("Title  https://example.org/p", sharedText(engine));
    // Only one activity was started, the chooser already taken by sharedText.
    assertNull(shadowOf(engine.activity).getNextStartedActivity());

    engine.call(CHANNEL, "shareToSystem", Map.of("path", "https://example.org/p"));
    // Without a title, the text is the path alone, with no leading spaces.
    assertEquals("https://example.org/p", sharedText(engine));
  }

  static String sharedText(ExampleApp engine) {
    // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT, and the shared text is read
    // from that inner intent.
    Intent chooser = shadowOf(engine.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
  }
}
