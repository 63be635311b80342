/*
 * Sends plain text through the system chooser: the title is both the subject and the chooser
 * heading, and the body is text and url joined by one space.
 */
package com.pelmetix.jingwu.qingbao.Util;

import android.content.Context;
import android.content.Intent;

/** Opens Android's share sheet with a text and a link. */
public class ShareUtil {

    public static void showShare(Context context, String title, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        // createChooser always shows the picker, even when a default share target is set.
        context.startActivity(Intent.createChooser(intent, title));
    }
}
