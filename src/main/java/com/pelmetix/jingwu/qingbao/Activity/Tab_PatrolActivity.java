/*
 * Shows the signed-in account's patrol list in a pull-to-refresh list with paging, plus a count
 * badge that opens AttendActivity. Each load is two chained requests: changePatrolState posts the
 * account to the task-state URL, and only when dealException accepts that reply does getData fetch
 * the page numbered by pageindex. getData sets the badge from the reply's total and either
 * replaces defenseList for page 1 or appends to it, then notifies the adapter built on that same
 * list. Every failure path goes through loadFailed. Tapping a row opens AttendDetailActivity with
 * that row's bean.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.NetworkFactory;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelmetix.jingwu.qingbao.Adapter.DefenseAdapter;
import com.pelmetix.jingwu.qingbao.Bean.Common.GroupDefenseBean;
import com.pelmetix.jingwu.qingbao.Dialog.LoaddingDialog;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;
import com.pelmetix.jingwu.qingbao.Util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//我的巡逻界面
public class Tab_PatrolActivity extends BaseActivity {
     private TextView mAttendCount;
     private LinearLayout mLlAttend;
     private PullToRefreshListView mLvPatrol;
     /**
      * Read once in initView from the user_account preferences and sent as strAccount in both
      * requests; empty when the key is absent.
      */
     private String user;
     private List<GroupDefenseBean>  defenseList;
     private LoaddingDialog loaddingDialog;
	 private TextView mAttendShow;
	 private DefenseAdapter mDefenseAdapter;
     /**
      * 1-based page number. It is reset to 1 for a fresh load, raised by one for each pull-up and
      * taken back by loadFailed.
      */
     private int pageindex=1;
     private int pageSize=20;
	 public static boolean MYXUNLUO=false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}
    @Override
    protected void onResume() {
        super.onResume();
		// Reset first so that returning to this screen rebuilds the list from page 1 instead of
		// appending. On first start initView has already begun a load, so onCreate followed by
		// onResume sends the request chain twice.
		pageindex=1;
		changePatrolState();
    }

    @SuppressLint("InflateParams")
	 @Override
	  public void initView() {
		setContentView(R.layout.tab_xunluolayout);
		initTitlebar("我的巡逻","","");
		// Inflated without a parent and handed to the list as its empty view, shown while the
		// adapter has no rows.
		View emptyView=LayoutInflater.from(this).inflate(R.layout.emptydata_layout,null);
		SharedPreferences mySharePerferences = getSharedPreferences("user_account", MODE_PRIVATE); 
        user=mySharePerferences.getString("user_account", "");
        loaddingDialog=new LoaddingDialog(this);
        mAttendCount = findViewById(R.id.tv_attend_count);
        mLlAttend = findViewById(R.id.ll_attend);
		mLvPatrol=findViewById(R.id.lv_patrol);
		mLvPatrol.setEmptyView(emptyView);
		mAttendShow = findViewById(R.id.tv_attend_show);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which asks for the next
		// page.
		mLvPatrol.setMode(PullToRefreshBase.Mode.BOTH);
        defenseList = new ArrayList<>();
        // getData only edits defenseList in place and never reassigns it, because this list object
        // is the one given to the adapter.
        mDefenseAdapter = new DefenseAdapter(defenseList, this);
        mLvPatrol.setAdapter(mDefenseAdapter);
        mLvPatrol.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageindex=1;
				changePatrolState();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageindex++;
				changePatrolState();
            }
        });
        changePatrolState();
	 }
	 private void changePatrolState(){
		 boolean isNetTrue=Utils.isSuccess(this);
		 // When Utils.isSuccess returns false no request is sent; loadFailed ends any running pull
		 // and takes back a pull-up's raised page.
		 if(!isNetTrue){
			 Toast.makeText(this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
			 loadFailed();
		 }else{
			 // getData shows the dialog again for its own request; each request's callbacks
			 // dismiss it.
			 loaddingDialog.showDialog();	
				NetworkFactory mNetworkFactory=OkhttpFactory.getInstance();
				SuccessfulCallback mSuccessfulCallback=new SuccessfulCallback() {
					@SuppressLint("SetTextI18n")
					@Override
					public void success(String response) throws JSONException {
						// The pull is ended here even though getData then starts a second request,
						// whose callback ends it again.
						mLvPatrol.onRefreshComplete();
						CodeExceptionUtil codeExceptionUtil=new CodeExceptionUtil(Tab_PatrolActivity.this);
						if(codeExceptionUtil.dealException(response))
						{
							// The page is fetched only after the task-state request is accepted,
							// using whatever pageindex holds when getData runs.
							getData();
						}else{
							loadFailed();
						}
						loaddingDialog.dismissAniDialog();
					}
					
					@Override
					public void success(InputStream ism,long contentLength) {
						
					}
				};
				FailCallback mFailCallback=new FailCallback() {
					@Override
					public void fail(String fail) {
						loadFailed();
						loaddingDialog.dismissAniDialog();
					}
				};
				UrlManager urlManager=new UrlManager(this);
				HashMap<String,String> param=new HashMap<>();
				param.put("strAccount", user);
				mNetworkFactory.start(4097, urlManager.getUpdateTaskStateUrl(), param, mSuccessfulCallback, mFailCallback);
         }
	     }

	/**
	 * Ends the pull after a page that did not load, so the next pull-up asks for that page again.
	 */
	private void loadFailed() {
		mLvPatrol.onRefreshComplete();
		// Page 1 is never lowered, so a failed first page is asked for as page 1 again.
		if (pageindex > 1) {
			pageindex--;
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		// 跳转到AttendActivity
		mLlAttend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Tab_PatrolActivity.this, AttendActivity.class));
			}
		});
		mLvPatrol.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Tab_PatrolActivity.this, AttendDetailActivity.class);
				// 把被点击的巡逻信息传到下一个界面
				intent.putExtra("defenseBean", defenseList.get(position-1));
				intent.putExtra("activity","xunluo");
				startActivity(intent);
			}
		});
	}
	    @SuppressLint({ "SetTextI18n"})
		private void getData(){
		 boolean isNetTrue=Utils.isSuccess(this);
		 if(!isNetTrue){
			 Toast.makeText(this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
			 loadFailed();
		 }else{
		 loaddingDialog.showDialog();	
		NetworkFactory mNetworkFactory=OkhttpFactory.getInstance();
		SuccessfulCallback mSuccessfulCallback=new SuccessfulCallback() {
			@SuppressLint({ "SetTextI18n", "ResourceAsColor" })
			@Override
			public void success(String response) throws JSONException {
				mLvPatrol.onRefreshComplete();
				CodeExceptionUtil codeExceptionUtil=new CodeExceptionUtil(Tab_PatrolActivity.this);
				if(codeExceptionUtil.dealException(response))
				{
					JSONObject jsonObj = new JSONObject(response);
					JSONObject resultData = jsonObj.optJSONObject("resultData");
					// The badge follows total, not the rows on this page: 0, also read when total
					// is missing, hides the badge and its parent, disables the attend row and
					// greys its label; 1 to 9 show the number, e.g. 7 shows "7"; 10 or more, e.g.
					// 12, show "···".
					int total = resultData.optInt("total");
					if (total == 0) {
						mAttendCount.setVisibility(View.INVISIBLE);
						((View) mAttendCount.getParent()).setVisibility(View.INVISIBLE);
						mLlAttend.setEnabled(false);
						mAttendShow.setTextColor(getResources().getColor(R.color.gray));
					} else if (total > 9) {
						((View) mAttendCount.getParent()).setVisibility(View.VISIBLE);
						mAttendCount.setVisibility(View.VISIBLE);
						mAttendCount.setText("···");
						mLlAttend.setEnabled(true);
						mAttendShow.setTextColor(getResources().getColor(R.color.textBlue));
					} else {
						((View) mAttendCount.getParent()).setVisibility(View.VISIBLE);
						mAttendCount.setVisibility(View.VISIBLE);
						mAttendCount.setText("" + total);
						mLlAttend.setEnabled(true);
						mAttendShow.setTextColor(getResources().getColor(R.color.textBlue));
					}
					String data = resultData.optString("data");
					List<GroupDefenseBean> entityList = JSON.parseArray(data, GroupDefenseBean.class);
					// When parseArray yields null the list and adapter are left as they were.
					if (entityList != null) {
						// Page 1 replaces the rows, so a pull-down or a resume drops old ones;
						// later pages append, e.g. after pages 1 and 2 of 20 rows the list holds
						// 40.
						if (pageindex == 1) {
							defenseList.clear();
							defenseList.addAll(entityList);
						} else {
							defenseList.addAll(entityList);
						}
						mDefenseAdapter.notifyDataSetChanged();
						// An empty page, page 1 included, only shows a toast; pageindex is not
						// taken back, so the next pull-up asks for the page after it.
						if(entityList.size()==0)
						{
							Toast.makeText(Tab_PatrolActivity.this,"没有数据了",Toast.LENGTH_SHORT).show();
						}
					}
					mLvPatrol.onRefreshComplete();
				}else{
					loadFailed();
				}
				loaddingDialog.dismissAniDialog();
			}
			
			@Override
			public void success(InputStream ism,long contentLength) {
				
			}
		};
		FailCallback mFailCallback=new FailCallback() {
			
			@Override
			public void fail(String fail) {
				loadFailed();
				loaddingDialog.dismissAniDialog();
			}
		};
		UrlManager urlManager=new UrlManager(this);
		HashMap<String,String> param=new HashMap<>();
		// The numbers go as strings because the parameters are a String map; strTypeCode and
		// isJoin have the same fixed values on every page request.
		param.put("intPageIndex", pageindex+"");
		param.put("intPageSize", pageSize+"");
		param.put("strAccount", user);
		param.put("strTypeCode", "qftask");
		param.put("isJoin", "1");
		mNetworkFactory.start(4097, urlManager.getDefenseListUrl(), param, mSuccessfulCallback, mFailCallback);
	  }
	 }
	
}
