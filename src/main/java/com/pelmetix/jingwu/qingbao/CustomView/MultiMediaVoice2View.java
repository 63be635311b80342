/*
 * Voice variant of SelectVideo2View with no behaviour of its own: updateNetVoiceView forwards to
 * updateNetVideoView, so the first FileUploadBean in the JSON array becomes the held clip and its
 * name the text.
 */
package com.pelmetix.jingwu.qingbao.CustomView;

import android.content.Context;
import android.util.AttributeSet;

/** One voice clip shown by file name; it keeps its clip the way the video view does. */
public class MultiMediaVoice2View extends SelectVideo2View {

    public MultiMediaVoice2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateNetVoiceView(String str) {
        updateNetVideoView(str);
    }
}
