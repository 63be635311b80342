/*
 * Overrides VideoView's measuring so the view reports the size its layout allows instead of one
 * fitted to the video's aspect ratio.
 */
package com.pelmetix.jingwu.qingbao.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** A VideoView that takes its parent's whole size instead of the video's aspect. */
public class VideoViewFullScreen extends VideoView {

    public VideoViewFullScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 0 as the wanted size, getDefaultSize returns the spec size for EXACTLY and AT_MOST
        // and 0 for UNSPECIFIED. The view therefore fills a sized parent but collapses to 0 in an
        // unbounded one.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
