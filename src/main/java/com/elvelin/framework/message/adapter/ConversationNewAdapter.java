/*
 * Lists conversation summaries from ConversationNewEntity records. Type "0", "3", "4" or "5" gets
 * a fixed icon and title, and any other type shows the entity's own title. The caller fills the
 * live list from getList and notifies the adapter. A tap on type "0" opens chat through
 * LoginSampleHelper. Any other type opens WebViewActivity on link_url, and for types other than
 * "3" a ReadMsgTask first posts a read request for the gid. When that task completes it broadcasts
 * the message refresh action.
 */
package com.elvelin.framework.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.api.ApiConfig;
import com.elvelin.framework.message.entity.ConversationNewEntity;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.SoapClient;
import com.elvelin.framework.web.WebViewActivity;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.u3c4u.b2bapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConversationNewAdapter extends RecyclerView.Adapter<ConversationNewAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    private List<ConversationNewEntity> list;

    public List<ConversationNewEntity> getList() {
        return list;
    }

    private UserEntity userEntity;

    public ConversationNewAdapter(Context context, UserEntity userEntity) {
        this.context = context;
        this.userEntity = userEntity;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    @Override
    public ConversationNewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_conversation, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ConversationNewEntity entity = list.get(position);

        // Switching on a String requires a non-null type, or it throws NullPointerException; the
        // equals calls in the click handler need the same.
        switch (entity.type) {
            case "0":
                holder.icon.setImageResource(R.drawable.message_icon_service);
                holder.title.setText(context.getString(R.string.custom_OpenIM));
                break;
            case "3":
                holder.icon.setImageResource(R.drawable.message_icon_system);
                holder.title.setText(context.getString(R.string.message_system));
                break;
            case "4":
                holder.icon.setImageResource(R.drawable.message_icon_order);
                holder.title.setText(context.getString(R.string.message_order));
                break;
            case "5":
                holder.icon.setImageResource(R.drawable.message_icon_account);
                holder.title.setText(context.getString(R.string.message_account));
                break;
            default:
                // Restoring the layout's original drawable clears a type icon left over from the
                // entry this recycled holder showed before.
                holder.icon.setImageDrawable(holder.defaultIcon);
                holder.title.setText(entity.title);
                break;
        }
        // An mcount of zero hides the badge and values above 99 show as "99+"; for example 100
        // gives "99+" and 12 gives "12".
        holder.label.setVisibility(entity.mcount == 0 ? View.GONE : View.VISIBLE);
        holder.label.setText(entity.mcount > 99 ? "99+" : String.valueOf(entity.mcount));
        // Rdate is shown exactly as received. desc repeats entity.title, so default-type rows show
        // the title in both views.
        holder.time.setText(entity.Rdate);
        holder.desc.setText(entity.title);


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.type.equals("0")) {
                    LoginSampleHelper.getInstance().chat(context);

                } else {
                    if (entity.type.equals("3")) {
                        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", entity.link_url));
                        // Type "3" sends the refresh broadcast at once, with no server call.
                        context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_MESSAGE_NEW_REFRESH"));
                    } else {
                        // The task runs in the background, so the read request may still be in
                        // flight when the activity starts; the refresh broadcast goes out once it finishes.
                        new ReadMsgTask().execute(new String[]{entity.gid});
                        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", entity.link_url));
                    }

                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView label;
        TextView title;
        TextView time;
        TextView desc;
        Drawable defaultIcon;

        public ViewHolder(View view) {
            super(view);

            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout = (LinearLayout) view.findViewById(R.id.layout);
            icon = (ImageView) view.findViewById(R.id.icon);
            // Captured once, straight after inflation, so it holds the layout's own drawable and
            // not one set by a later bind.
            defaultIcon = icon.getDrawable();
            label = (TextView) view.findViewById(R.id.label);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            desc = (TextView) view.findViewById(R.id.desc);
        }
    }

    // marks a message as read on the server
    private class ReadMsgTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // execute was given a String[], which arrives here as the params array, so the cast
            // holds and messageId[0] is the gid.
            return postReadMsg((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // This runs on the main thread. The refresh broadcast below goes out whether or not
            // the post succeeded, even when postReadMsg returned null.
            handleResult((String) o);
            context.sendBroadcast(new Intent("com.u3c4u.b2bapp.ACTION_MESSAGE_NEW_REFRESH"));
        }


        /**
         * Builds a JSON object with FAction "ReadMsg", the seller id as uid and the first argument
         * as gid. It posts this through SoapClient with the "IchatMain" name to
         * ApiConfig.icatMessageUrl. Any failure is printed and leaves the result null.
         */
        protected String postReadMsg(String... messageId) {
            String json = null;
            try {
                JSONObject object = new JSONObject();
                object.put("FAction", "ReadMsg");
                object.put("uid", userEntity.getSeller_id());
                object.put("gid", messageId[0]);
                json = new SoapClient().postSoap(object.toString(), "IchatMain", ApiConfig.icatMessageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Any exception from parsing, including a null response, is caught and printed here, so
         * onPostExecute still goes on to send its broadcast.
         */
        protected void handleResult(String json) {
            try {
                parseResult(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseResult(String json) throws Exception {

        }

    }
}
