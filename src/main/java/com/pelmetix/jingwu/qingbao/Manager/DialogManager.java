/*
 * Builds a non-cancelable recording dialog whose start and stop buttons share one MediaRecorder
 * and one output path in instance fields. Start creates a file in the app's private files
 * directory, named by the current milliseconds, and records AMR-NB audio into a 3GP container.
 * Stop finishes and releases the recorder, then posts an UpdateViewMessage on the default EventBus
 * under inputKey, carrying a JSON object whose "value" is the file path. A subscriber that matches
 * the key receives the new path.
 */
package com.pelmetix.jingwu.qingbao.Manager;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmetix.jingwu.qingbao.MessageEvent.UpdateViewMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/** Dialogs of the report form: a voice recorder that posts the recorded file's path. */
public class DialogManager {

    private Context context;
    private MediaRecorder recorder;
    private String path;

    public DialogManager(Context context) {
        this.context = context;
    }

    public void showRecordingDialog(final String inputKey, String viewId) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("录音");
        // Back and outside touches cannot close it, so the stop button is the only way out.
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        Button startBtn = new Button(context);
        startBtn.setText("开始录音");
        layout.addView(startBtn);
        Button stopBtn = new Button(context);
        stopBtn.setText("停止");
        layout.addView(stopBtn);
        dialog.setContentView(layout);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled after one press, so a second recorder is not started over the first.
                v.setEnabled(false);
                // Naming by timestamp gives each recording its own file.
                path = new File(context.getFilesDir(), System.currentTimeMillis() + ".3gp").getAbsolutePath();
                recorder = new MediaRecorder();
                // MediaRecorder needs the source, then the format, then the encoder, and the
                // output file set before prepare, in this order.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(path);
                try {
                    recorder.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recorder.start();
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null if start was never pressed; stop then only closes the dialog and posts
                // nothing.
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                    // The payload has the form {"value":"<files dir>/<millis>.3gp"}.
                    EventBus.getDefault().post(new UpdateViewMessage(inputKey,
                            new JSONObject(Collections.singletonMap("value", path)).toString()));
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
