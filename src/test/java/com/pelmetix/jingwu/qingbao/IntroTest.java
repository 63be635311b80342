/*
 * Tests PlayOnceActivity, the intro screen that plays a bundled raw video with a countdown label,
 * a mute toggle and a skip control. open builds and resumes a fresh activity each time.
 * opensMainOnce checks that every way of leaving starts NewMainActivity exactly once and finishes
 * the intro: it pops the started intent, then confirms that a later pause starts nothing more.
 */
package com.pelmetix.jingwu.qingbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelmetix.jingwu.qingbao.Activity.NewMainActivity;
import com.pelmetix.jingwu.qingbao.Activity.PlayOnceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** The one-time intro video in PlayOnceActivity. */
public class IntroTest extends AppHost {

    private static ActivityController<PlayOnceActivity> open() {
        return Robolectric.buildActivity(PlayOnceActivity.class).setup();
    }

    private static ShadowVideoView video(PlayOnceActivity a) {
        return shadowOf((VideoView) a.findViewById(R.id.view_video));
    }

    private static void opensMainOnce(ActivityController<PlayOnceActivity> c) {
        // Pops the first started intent, which must name NewMainActivity.
        assertEquals(NewMainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        // The pop above emptied the queue, so null after pausing means the pause did not launch
        // the main screen a second time.
        c.pause();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void videoPlaysCountsDownAndMuteRestoresVolume() throws Exception {
        // Taken before setup, so the first countdown tick can be shown to take at least a second.
        long t = System.currentTimeMillis();
        ActivityController<PlayOnceActivity> c = open();
        PlayOnceActivity a = c.get();
        // The video must be the raw resource getstart, addressed through the android.resource
        // scheme with the package name.
        assertEquals("android.resource://" + a.getPackageName() + "/" + R.raw.getstart, video(a).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
        TextView label = (TextView) a.findViewById(R.id.countDownTimeTV);
        // Waits for the first tick off the starting label; the next two asserts require it to come
        // at least a second later and exactly one second lower.
        waitFor(() -> !"73s".contentEquals(label.getText()));
        assertTrue(System.currentTimeMillis() - t >= 1000);
        assertEquals("72s", label.getText().toString());
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Set to 5 so the restored value can be told apart from 0.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        View mute = a.findViewById(R.id.closeVoiceTV);
        // The first press mutes and the second restores the remembered 5.
        mute.performClick();
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        mute.performClick();
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Leaves the screen muted before tearing it down; the volume must be 5 again afterwards,
        // so destroying the screen undoes its mute.
        mute.performClick();
        c.pause().stop().destroy();
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void skipCompletionOrLeavingOpensMainOnce() throws Exception {
        ActivityController<PlayOnceActivity> c = open();
        // Route one: the skip control.
        c.get().findViewById(R.id.jumpADtv).performClick();
        opensMainOnce(c);
        c = open();
        // Route two: completion, called directly with a null player, so the handler must not
        // depend on its argument.
        video(c.get()).getOnCompletionListener().onCompletion(null);
        opensMainOnce(c);
        // Route three: merely pausing a fresh intro must open the main screen.
        opensMainOnce(open().pause());
    }
}
