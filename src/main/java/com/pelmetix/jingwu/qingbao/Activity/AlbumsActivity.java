/*
 * Lets the user tick images from the device's media store and sends the chosen paths back through
 * EventBus. initData fills the list from a MediaStore query, and the item click listener enforces
 * the selection limit. The confirm view gathers the ticked rows into a JSON array, posts it with
 * the caller's INPUTKEY and closes the screen.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmetix.jingwu.qingbao.MessageEvent.UpdateViewMessage;
import com.pelmetix.jingwu.qingbao.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lists the device's images to tick up to "maxSelect" of them; 确定 posts their paths. */
public class AlbumsActivity extends BaseActivity {

    private ListView albumsLV;
    private View confirmTV;
    /**
     * A row's index in the list view equals its index here, which the confirm handler relies on to
     * map checked positions back to paths.
     */
    private List<String> paths = new ArrayList<>();
    private int maxSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albumslayout);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        initTitlebar("选择图片", "", "");
        albumsLV = findViewById(R.id.albumsLV);
        confirmTV = findViewById(R.id.albumsConfirmTV);
    }

    @Override
    public void initData() {
        // The caller must pass maxSelect as a decimal string extra, e.g. "3"; it is parsed once
        // here.
        maxSelect = Integer.parseInt(getIntent().getStringExtra("maxSelect"));
        // Only the DATA column (the file path) is read, newest first by DATE_ADDED; a null cursor
        // leaves the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Multiple choice mode makes the list itself keep the checked state that both listeners
        // read.
        albumsLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        albumsLV.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
    }

    @Override
    public void initListener() {
        albumsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the row when this runs, so the count includes the
                // new tick: with maxSelect 3, a fourth tick gives 4 > 3 and is undone at once.
                if (albumsLV.getCheckedItemCount() > maxSelect) {
                    albumsLV.setItemChecked(position, false);
                    Toast.makeText(AlbumsActivity.this, "最多选择" + maxSelect + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray array = new JSONArray();
                SparseBooleanArray checked = albumsLV.getCheckedItemPositions();
                // Walks in list order, so the array is ordered newest first whatever order the
                // rows were ticked in; with nothing ticked it posts {"value":[]}.
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        array.put(paths.get(i));
                    }
                }
                // The payload is {"value":[paths...]}, keyed by the caller's INPUTKEY extra.
                EventBus.getDefault().post(new UpdateViewMessage(getIntent().getStringExtra("INPUTKEY"),
                        new JSONObject(Collections.singletonMap("value", array)).toString()));
                finish();
            }
        });
    }
}
