/*
 * Completes a newly signed-in user's profile by asking for a name and an address and sending them
 * to the server. initData reads the login response passed in the "user" extra, stores the person's
 * strGuid as the token in the SHARE_TOKEN preferences, and prefills both fields from the parsed
 * UserBean. Text watchers keep the next button enabled only while both trimmed fields are
 * non-empty, and a tap posts the profile through goNext. After a reply that dealException accepts,
 * the user goes to FirstChangePsdActivity when isUpdatePwd is set, otherwise to the video screen
 * on the first such completion, or else to NewMainActivity.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.NetworkFactory;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.pelmetix.jingwu.qingbao.Bean.Common.UserBean;
import com.pelmetix.jingwu.qingbao.Dialog.LoaddingDialog;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;
import com.pelmetix.jingwu.qingbao.Util.Utils;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPerfectActivity extends BaseActivity {

	private Button btNext;
	private EditText etUserName;
	private EditText etUserAddress;
	private LoaddingDialog loaddingDialog;
	/**
	 * Trimmed field values, refreshed on every text change and on each tap; goNext sends whatever
	 * they hold when it runs.
	 */
	String strName,strAddress;
	/**
	 * Parsed from the person object in initData; it stays null when no extras arrived, and then
	 * the password-change branch is skipped.
	 */
	private UserBean userBean;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerperfectlayout);
		initView();
		initData();
		initListener();
	}
	 @Override
	 public void initView() {
		 etUserName=findViewById(R.id.et_user_name);
		 etUserAddress=findViewById(R.id.et_user_address);
		 btNext=findViewById(R.id.bt_next);
		 loaddingDialog=new LoaddingDialog(this);
		 initTitlebar(getString(R.string.perfectTitle),null,"");
	 }

	 @Override
	 public void initData() {
		 Intent intent = getIntent();
         Bundle bundle = intent.getExtras();
         // Without extras nothing is prefilled and no token is written, so any SHARE_TOKEN value
         // already stored stays in place.
         if (bundle!=null){
         String strResult=intent.getStringExtra("user");
         try {  
             //保存token
             JSONObject resultData = new JSONObject(strResult).optJSONObject("resultData");
             JSONObject person=resultData.optJSONObject("person");
        	 String token=person.optString("strGuid");
        	 SharedPreferences mySharePerferences = getSharedPreferences("SHARE_TOKEN", MODE_PRIVATE); 
        	 // apply writes to disk in the background, while reads through these preferences see
        	 // the new token at once.
        	 mySharePerferences.edit().putString("SHARE_TOKEN", token).apply();
        	 userBean= JSON.parseObject(resultData.optString("person"), UserBean.class);
             if(!TextUtils.isEmpty(userBean.getStrName())){
            	 etUserName.setText(userBean.getStrName());
             }
             if(!TextUtils.isEmpty(userBean.getStrAddress())){
            	 etUserAddress.setText(userBean.getStrAddress());
             }
             // Only the background changes here; the watchers are attached later in initListener,
             // so these setText calls do not run them and the button's enabled state stays as the
             // layout set it.
             if(!TextUtils.isEmpty(userBean.getStrName())&&!TextUtils.isEmpty(userBean.getStrAddress())){
            	 btNext.setBackgroundResource(R.drawable.send_power);
            }
         
         } catch (JSONException e) {  
             e.printStackTrace();
         }  
         }
	 }

	 @Override
	 public void initListener() {
		 // Each watcher reads both fields, so typing in either one re-checks the pair: name "abc"
		 // with an empty address disables the button and turns it grey.
		 setBtnBackgroudListen(etUserName);
		 setBtnBackgroudListen(etUserAddress);
		 btNext.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 strAddress=etUserAddress.getText().toString().trim();
		 strName=etUserName.getText().toString().trim();
		 // The name is checked first, so with both fields empty only the name prompt appears.
		 if(TextUtils.isEmpty(strName)){
			 showToast(getString(R.string.inputUserName));
		 }else if(TextUtils.isEmpty(strAddress)){
			 showToast(getString(R.string.inputUserAddress));
		 }else{
			 // The dialog opened here is dismissed by goNext itself, either on its early return or
			 // in the request callbacks.
			 loaddingDialog.showDialog();
			 goNext();
		 }
		 }
		 });
	 }
	
	    private void setBtnBackgroudListen(EditText mEditText){  
	    	mEditText.addTextChangedListener(new TextWatcher() {
	    	@Override  
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	    	}  
	    	@Override  
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {  
	    	}  
	    	@Override  
	    	public void afterTextChanged(Editable s) {  
	    	strAddress=etUserAddress.getText().toString().trim();
			strName=etUserName.getText().toString().trim();
	    	if(!TextUtils.isEmpty(strAddress)&&!TextUtils.isEmpty(strName))
	    	{
	    	btNext.setBackgroundResource(R.drawable.send_power);
	    	btNext.setEnabled(true);
	    	}else
	    	{
		 	btNext.setEnabled(false);
	    	btNext.setBackgroundResource(R.drawable.send_gray);
	    	}
	    	}
	    	});  
	    }  
private void showToast(String str){
	// Greys the button without disabling it; the next text change sets the background and enabled
	// state from the field contents again.
	btNext.setBackgroundResource(R.drawable.send_gray);
	Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
}
private void goNext(){
	// When Utils.isSuccess returns false no request is sent, and the dialog opened by the click is
	// closed here.
	boolean isNetTrue=Utils.isSuccess(this);
	if(!isNetTrue){
		loaddingDialog.dismissAniDialog();
		Toast.makeText(this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
	}else{
		// Disabled while the request runs so repeated taps cannot send the profile again; both
		// callbacks enable it again.
		btNext.setEnabled(false);
		NetworkFactory mNetworkFactory=OkhttpFactory.getInstance();
		SuccessfulCallback mSuccessfulCallback=new  SuccessfulCallback() {
			
			@Override
			public void success(String response) {
			    btNext.setEnabled(true);
				CodeExceptionUtil codeExceptionUtil=new CodeExceptionUtil(RegisterPerfectActivity.this);
				if(codeExceptionUtil.dealException(response))
				{
					// The password-change screen is started without finish, so this screen stays
					// beneath it in the back stack.
					if(userBean!=null&&userBean.isUpdatePwd())
					{
						Intent intent=new Intent(RegisterPerfectActivity.this,FirstChangePsdActivity.class);
						startActivity(intent);
					}
					else
					{
					   SharedPreferences mySharePerferencplay = getSharedPreferences("play", MODE_PRIVATE); 
				       // A missing "play" key reads as "0", so the first completion goes to the
				       // video; commit stores "1" synchronously before that screen starts, so
				       // later completions go straight to NewMainActivity.
				       String mySharePerferencplayvalue=mySharePerferencplay.getString("play","0");
					   if(mySharePerferencplayvalue.equals("0"))
					   {
					    getSharedPreferences("play", MODE_PRIVATE).edit().putString("play", "1").commit();
					    Intent intent = new Intent(RegisterPerfectActivity.this, PlayOnceActivity.class);
	          		    startActivity(intent);
	          		    finish();	
					   }else{

						   Intent intent = new Intent(RegisterPerfectActivity.this, NewMainActivity.class);
                       		startActivity(intent);
                       		finish();	
					   }
					}
					
				}
				// Dismissed whether or not dealException accepted the reply; on rejection the user
				// stays here with the button enabled again.
				loaddingDialog.dismissAniDialog();
			}
			@Override
			public void success(InputStream ism,long contentLength) {

			}
		};
		FailCallback mFailCallback=new FailCallback() {
			@Override
			public void fail(String fail) {
				btNext.setEnabled(true);
				loaddingDialog.dismissAniDialog();
			}
		};
		UrlManager urlManager=new UrlManager(this);
		HashMap<String,String> param=new HashMap<>();
		// The account comes from the user_account preferences, not from the login response; when
		// the key is absent an empty strAccount is sent.
		SharedPreferences mySharePerferences = getSharedPreferences("user_account", MODE_PRIVATE); 
        String userName=mySharePerferences.getString("user_account", "");
		param.put("strName", strName);
		param.put("strCardNo", "");
		param.put("strAddress", strAddress);
		param.put("strAccount", userName);
		mNetworkFactory.start(4097, urlManager.getComplementSjUrl(), param, mSuccessfulCallback, mFailCallback);
	}
}
	
}
