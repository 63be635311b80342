/*
 * Opens a new report form whose type comes from the ClickEntity extra, titled with its strTitle.
 * getNetData posts the stored account to the data address plus the entity's strUrl. When the
 * answer passes the error check, it keeps the returned strGuid in the inherited strguid field.
 */
package com.pelmetix.jingwu.qingbao.Activity;

import android.widget.Toast;

import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.SuccessfulCallback;
import com.example.eallnetwork.workUtils.OkhttpFactory;
import com.pelmetix.jingwu.qingbao.Bean.Common.ClickEntity;
import com.pelmetix.jingwu.qingbao.NetWork.UrlManager;
import com.pelmetix.jingwu.qingbao.R;
import com.pelmetix.jingwu.qingbao.Util.CodeExceptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;

/** The new-report form: the server first creates an empty report of the type in "CLICK_ACTION". */
public class InputActivity extends Modify_InputActivity {

    private ClickEntity clickEntity;

    @Override
    public void initView() {
        super.initView();
        // getNetData reads clickEntity, so it relies on initView having run before it.
        clickEntity = (ClickEntity) getIntent().getSerializableExtra("CLICK_ACTION");
        initTitlebar(clickEntity.getStrTitle(), "", "");
    }

    @Override
    public void getNetData() {
        HashMap<String, String> param = new HashMap<>();
        // The account saved by LoginActivity under user_account; an empty string is sent when
        // nothing was saved.
        param.put("strAccount", getSharedPreferences("user_account", MODE_PRIVATE).getString("user_account", ""));
        // strUrl is appended to getData_url() as is, with no separator added.
        OkhttpFactory.getInstance().start(4097, new UrlManager(this).getData_url() + clickEntity.getStrUrl(), param,
                new SuccessfulCallback() {
                    @Override
                    public void success(String response) throws JSONException {
                        if (new CodeExceptionUtil(InputActivity.this).dealException(response)) {
                            // getJSONObject and getString throw when resultData or strGuid is
                            // missing; OkhttpFactory then only prints the JSONException.
                            strguid = new JSONObject(response).getJSONObject("resultData").getString("strGuid");
                        }
                    }

                    @Override
                    public void success(InputStream ism, long conentLength) {
                    }
                }, new FailCallback() {
                    @Override
                    public void fail(String reason) {
                        Toast.makeText(InputActivity.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
