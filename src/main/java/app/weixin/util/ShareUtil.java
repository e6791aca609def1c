/*
 * Opens Android's share sheet for plain text: an ACTION_SEND intent carrying the text and subject
 * is wrapped in a chooser titled by the subject and started from the activity.
 */
package app.weixin.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 系统分享
 */
public class ShareUtil {

  public static void shareText(Activity activity, String text, String subject) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    activity.startActivity(Intent.createChooser(intent, subject));
  }
}
