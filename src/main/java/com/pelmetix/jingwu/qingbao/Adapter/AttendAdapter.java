/*
 * Binds GroupDefenseBean rows into item_attend views and sends a join request when a row's button
 * is pressed. The button posts the stored account and the task's strGuid. An accepted answer shows
 * a toast and is passed raw to the optional AttendListener, while failures are ignored.
 */
package com.pelmetix.jingwu.qingbao.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.pelmetix.jingwu.qingbao.Bean.Common.GroupDefenseBean;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of open group-defense tasks, each with a 参与 button that joins the task.
 */
public class AttendAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the owner makes show up after notifyDataSetChanged.
     */
    private List<GroupDefenseBean> list;
    private Context context;
    /**
     * Optional; it may stay null, and attend checks for that before calling it.
     */
    private AttendListener listener;

    public AttendAdapter(List<GroupDefenseBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setListener(AttendListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, so every field below must be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attend, parent, false);
        }
        final GroupDefenseBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item_title)).setText(bean.getStrTitle());
        ((TextView) convertView.findViewById(R.id.tv_item_address)).setText(bean.getStrAddress());
        ((TextView) convertView.findViewById(R.id.tv_item_time)).setText(bean.getStrStartTime() + " - " + bean.getStrEndTime());
        // The listener is replaced each time, so a recycled button always joins the task of its
        // current row, not the one it first showed.
        convertView.findViewById(R.id.bt_item_attend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attend(bean);
            }
        });
        return convertView;
    }

    private void attend(GroupDefenseBean bean) {
        SuccessfulCallback successfulCallback = new SuccessfulCallback() {
            @Override
            public void success(String response) {
                // The toast and the listener call happen only when dealException accepts the
                // answer.
                if (new CodeExceptionUtil(context).dealException(response)) {
                    Toast.makeText(context, "参与成功", Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.OnListener(response);
                    }
                }
            }

            @Override
            public void success(InputStream ism, long conentLength) {
            }
        };
        FailCallback failCallback = new FailCallback() {
            @Override
            public void fail(String reason) {
            }
        };
        HashMap<String, String> param = new HashMap<>();
        // The account is read from the user_account preferences written at login; it is an empty
        // string when none was saved.
        param.put("strAccount", context.getSharedPreferences("user_account", Context.MODE_PRIVATE).getString("user_account", ""));
        // The task's strGuid is sent as strTaskGuid.
        param.put("strTaskGuid", bean.getStrGuid());
        OkhttpFactory.getInstance().start(4097, new UrlManager(context).getAttendUrl(), param, successfulCallback, failCallback);
    }

    /**
     * Receives the raw response text of a join that dealException accepted.
     */
    public interface AttendListener {
        void OnListener(String response);
    }
}
