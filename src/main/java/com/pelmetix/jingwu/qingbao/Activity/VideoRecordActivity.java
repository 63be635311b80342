/*
 * Starts the system video capture, then copies the returned content into a new file in the app's
 * private files directory. It posts that file's path through EventBus under the caller's INPUTKEY.
 * The screen has no layout of its own and always finishes once a result comes back.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelmetix.jingwu.qingbao.MessageEvent.UpdateViewMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/** Records a video with the camera app, copies it into the app's files and posts its path. */
public class VideoRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a recreated activity waits for the pending result
        // instead of opening the camera again.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Named by the current time in milliseconds plus .mp4, so repeated recordings do not
            // overwrite each other.
            File file = new File(getFilesDir(), System.currentTimeMillis() + ".mp4");
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                // Copied in 8192-byte chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
                EventBus.getDefault().post(new UpdateViewMessage(getIntent().getStringExtra("INPUTKEY"),
                        new JSONObject(Collections.singletonMap("value", file.getAbsolutePath())).toString()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Also runs on cancel and on a copy failure; in those cases nothing is posted.
        finish();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }
}
