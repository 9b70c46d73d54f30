/*
 * Shows a screen with a custom action bar and, as soon as onCreate runs, posts a fixed message
 * string to the annual-meeting service on behalf of the current seller. PostCommentTask builds a
 * JSON request with seller_id and mark_message on a background thread and sends it through
 * SoapClient. The reply reaches handleReply, which takes no action on it. Only the back button has
 * a click handler.
 */
package com.elvelin.framework.annualmeeting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.util.UserEntityStore;
import com.u3c4u.b2bapp.R;

import org.json.JSONObject;

public class CommentActivity extends SuperActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annualmeeting_comment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().show();
        // The custom action bar view fills the bar and is centered; DISPLAY_SHOW_CUSTOM replaces
        // the default title with it.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText("写留言");

        // Must be loaded before the task executes, since postComment reads the seller id on the
        // background thread.
        userEntity = UserEntityStore.loadUserEntity();

        new PostCommentTask().execute("留言测试");
    }

    UserEntity userEntity;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    private class PostCommentTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return postComment(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * params[0] is the message text; result stays null when building or posting throws.
         */
        protected String postComment(String... params) {
            String result = null;
            try {
                JSONObject json = new JSONObject();
                json.put("AnnualMeetingAction", "set_meeting_message");
                json.put("seller_id", userEntity.getSeller_id());
                json.put("mark_message", params[0]);
                SoapClient client = new SoapClient();
                result = client.postSoap(json.toString(), ApiConfig.annualMeetingMainMethod, ApiConfig.annualMeetingServiceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Exceptions from handling the reply are caught and printed so they cannot crash the
         * activity.
         */
        protected void handleResult(String reply) {
            try {
                handleReply(reply);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void handleReply(String reply) {

        }
    }
}
