/*
 * Binds joined GroupDefenseBean tasks into item_defense rows showing title, time range and state,
 * and opens the patrol screen for a row when its state button is pressed.
 */
package com.pelmetix.jingwu.qingbao.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelmetix.jingwu.qingbao.Activity.DisplayPatrolActivity;
import com.pelmetix.jingwu.qingbao.Bean.Common.GroupDefenseBean;
import com.pelmetix.jingwu.qingbao.R;

import java.util.List;

/**
 * Rows of joined tasks; the state button opens DisplayPatrolActivity for the task.
 */
public class DefenseAdapter extends BaseAdapter {
    private List<GroupDefenseBean> list;
    private Context context;

    public DefenseAdapter(List<GroupDefenseBean> list, Context context) {
        this.list = list;
        this.context = context;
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so the text and the click listener are set again for every position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_defense, parent, false);
        }
        final GroupDefenseBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item_title)).setText(bean.getStrTitle());
        ((TextView) convertView.findViewById(R.id.tv_item_time)).setText(bean.getStrStartTime() + " - " + bean.getStrEndTime());
        Button btState = convertView.findViewById(R.id.bt_item_state);
        // The state text serves as the button label and is passed on as btnStr.
        btState.setText(bean.getStrTaskState());
        btState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DisplayPatrolActivity.class);
                intent.putExtra("btnStr", bean.getStrTaskState());
                // The whole bean travels as a Serializable extra under defenseBean.
                intent.putExtra("defenseBean", bean);
                // No new-task flag is set, so context must be an Activity for this to start.
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
