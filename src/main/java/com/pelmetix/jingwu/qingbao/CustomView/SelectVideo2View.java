/*
 * TextView that holds exactly one clip in modifyBean and shows its file name. A local path through
 * updateInputView, or a server JSON array through updateNetVideoView, replaces the held clip, so
 * the last call wins. Callers read getModifyBean and branch on its imageType.
 */
package com.pelmetix.jingwu.qingbao.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmetix.jingwu.qingbao.Bean.Common.FileUploadBean;
import com.pelmetix.jingwu.qingbao.Bean.Common.InputModifyBean;
import com.pelmetix.jingwu.qingbao.Bean.Input.InputItemBean;
import com.pelmetix.jingwu.qingbao.Util.IsNullOrEmpty;

import java.io.File;
import java.util.List;

/** One video clip shown by file name: imageType "0" local, "1" on the server, "" none yet. */
public class SelectVideo2View extends TextView implements InputView {

    private InputModifyBean modifyBean = new InputModifyBean();

    public SelectVideo2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set here instead of left null, so callers can compare the type with equals without a
        // null check.
        modifyBean.setImageType("");
    }

    @Override
    public void initInputView(InputItemBean bean) {
    }

    public InputModifyBean getModifyBean() {
        return modifyBean;
    }

    @Override
    public void updateInputView(String path) {
        if (IsNullOrEmpty.isEmpty(path)) {
            return;
        }
        // A new bean rather than a changed one, so a bean handed out earlier by getModifyBean
        // keeps its old values.
        modifyBean = new InputModifyBean();
        modifyBean.setImageType("0");
        modifyBean.setLocalpath(path);
        // Only the last path segment is shown; for example "/data/a/clip.mp4" shows "clip.mp4".
        setText(new File(path).getName());
    }

    public void updateNetVideoView(String str) {
        if (IsNullOrEmpty.isEmpty(str)) {
            return;
        }
        List<FileUploadBean> list = JSON.parseArray(str, FileUploadBean.class);
        // "[]" passes the empty-string check but holds no clip, so the current clip stays.
        if (list.isEmpty()) {
            return;
        }
        modifyBean = new InputModifyBean();
        modifyBean.setImageType("1");
        // Only the first element is used; any further ones are ignored.
        modifyBean.setUploadBean(list.get(0));
        setText(list.get(0).getStrFileName());
    }
}
