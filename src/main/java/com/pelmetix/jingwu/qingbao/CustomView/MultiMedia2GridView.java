/*
 * Three-column grid backed by one list of InputModifyBean, which the anonymous adapter reads
 * directly. Two methods append to that same list: updateInputView adds local files from a JSON
 * array of path strings, and updateNetImageView adds server files from a JSON array of
 * FileUploadBean. Each append notifies the adapter so the grid redraws. getSelectImageList hands
 * callers that same list, holding both kinds in append order.
 */
package com.pelmetix.jingwu.qingbao.CustomView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmetix.jingwu.qingbao.Bean.Common.FileUploadBean;
import com.pelmetix.jingwu.qingbao.Bean.Common.InputModifyBean;
import com.pelmetix.jingwu.qingbao.Bean.Input.InputItemBean;
import com.pelmetix.jingwu.qingbao.Util.IsNullOrEmpty;

import java.util.ArrayList;
import java.util.List;

/** Grid of the chosen images: local files ("0") shown as pictures, server files ("1") by name. */
public class MultiMedia2GridView extends GridView implements InputView {

    /**
     * Kept in append order; this class never removes entries.
     */
    private List<InputModifyBean> selectList = new ArrayList<>();
    private BaseAdapter adapter;

    public MultiMedia2GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return selectList.size();
            }

            @Override
            public Object getItem(int position) {
                return selectList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                InputModifyBean bean = selectList.get(position);
                // Any type other than "0" takes the text branch, which reads getUploadBean, so
                // such a bean must carry an upload bean.
                if (bean.getImageType().equals("0")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at a quarter of the width and height, a sixteenth of the pixels; for
                    // example a 4000x3000 photo becomes 1000x750.
                    options.inSampleSize = 4;
                    ImageView imageView = new ImageView(getContext());
                    // Fixed 200 px cell height; CENTER_CROP fills the cell and clips the overflow.
                    imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 200));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // decodeFile returns null for a missing or undecodable file, which leaves the
                    // cell blank.
                    imageView.setImageBitmap(BitmapFactory.decodeFile(bean.getLocalpath(), options));
                    return imageView;
                }
                // Server entries are listed by file name only.
                TextView textView = new TextView(getContext());
                textView.setText(bean.getUploadBean().getStrFileName());
                return textView;
            }
        };
        setAdapter(adapter);
    }

    /**
     * The grid has no label, so the field bean is not used.
     */
    @Override
    public void initInputView(InputItemBean bean) {
    }

    public int getSelectSize() {
        return selectList.size();
    }

    public List<InputModifyBean> getSelectImageList() {
        return selectList;
    }

    @Override
    public void updateInputView(String str) {
        if (IsNullOrEmpty.isEmpty(str)) {
            return;
        }
        // Each path becomes one entry. A second call appends rather than replaces, so a path that
        // is given twice shows twice.
        for (String path : JSON.parseArray(str, String.class)) {
            InputModifyBean bean = new InputModifyBean();
            bean.setImageType("0");
            bean.setLocalpath(path);
            selectList.add(bean);
        }
        // Makes the grid query getCount again after the list grows.
        adapter.notifyDataSetChanged();
    }

    public void updateNetImageView(String str) {
        if (IsNullOrEmpty.isEmpty(str)) {
            return;
        }
        // Same append pattern as updateInputView, but each element is a FileUploadBean that is
        // stored whole.
        for (FileUploadBean uploadBean : JSON.parseArray(str, FileUploadBean.class)) {
            InputModifyBean bean = new InputModifyBean();
            bean.setImageType("1");
            bean.setUploadBean(uploadBean);
            selectList.add(bean);
        }
        adapter.notifyDataSetChanged();
    }
}
