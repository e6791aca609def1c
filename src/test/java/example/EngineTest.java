/*
 * Checks that the test engine routes calls to all three channels. Both plugins answer
 * getPlatformVersion with the same string. An unknown method on any channel, the navigation
 * channel included, comes back as notImplemented, not as an error.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

  @Test
  public void dartCallsReachEachPluginAndComeBack() {
    ExampleApp engine = new ExampleApp();
    engine.start();
    assertEquals("Android 15", engine.call("zn_flu_weixin", "getPlatformVersion", null).value);
    assertEquals("Android 15", engine.call("zn_flu_map/permissions", "getPlatformVersion", null).value);
    assertTrue(engine.call("zn_flu_weixin", "noSuchMethod", null).notImplemented);
    assertTrue(engine.call("zn_flu_map/permissions", "noSuchMethod", null).notImplemented);
    assertTrue(engine.call("zn_flu_map/navi", "noSuchMethod", null).notImplemented);
  }
}
