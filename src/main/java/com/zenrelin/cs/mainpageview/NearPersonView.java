/*
 * Builds a page listing chat conversations with friends, most recent first, and keeps it current
 * from incoming chat events. The constructor inflates the layout and ties a chat event listener to
 * the view's attach state. Each received message is packed into a data map and posted to handler,
 * which either refreshes and moves that sender's row to the top or fetches the sender's info and
 * inserts a new row. initView must run findView, InitUi and addListener in that order. InitUi
 * chains two requests, and only the second one creates adapter and rebuilds nameList, which stays
 * index-aligned with adapter.list.
 */
package com.zenrelin.cs.mainpageview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.MessageListAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.nearperson.CharMessagActivity;
import com.zenrelin.cs.nearperson.FriendListActivity;
import com.zenrelin.cs.nearperson.MessageListActivity;
import com.zenrelin.cs.nearperson.NewFriendListActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.util.ArrayList;
import java.util.List;

public class NearPersonView extends BaseView {

    public NearPersonView(Context context) {
        super(context);
        this.context = context;
        showView = View.inflate(context, R.layout.activity_message_list, null);

        // The listener never touches the list itself; it forwards each message through handler, so
        // all list changes run on the thread handler was created on.
        final EMEventListener listener = new EMEventListener() {

            @Override
            public void onEvent(EMNotifierEvent event) {
                // Events whose payload is not an EMMessage are ignored.
                if (!(event.getData() instanceof EMMessage)) {
                    return;
                }
                EMMessage message = (EMMessage) event.getData();
                AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
                acd.putLongValue("time", message.getMsgTime());
                // Non-text bodies give an empty preview string rather than null.
                acd.putStringValue("msg", message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "");
                acd.putStringValue("usernum", message.getFrom());
                // The Message carries only the packed map in obj; handler reads time, msg and
                // usernum back from it.
                Message msg = handler.obtainMessage();
                msg.obj = acd;
                handler.sendMessage(msg);
            }
        };
        // 页面移出窗口（含所在活动销毁）时注销，重新加入时再注册
        showView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                EMChatManager.getInstance().registerEventListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EMChatManager.getInstance().unregisterEventListener(listener);
            }
        });
    }

    private RelativeLayout friendLayout;

    private ListView messageList;
    private Button bNew;

    private TextView newNum;

    private Button titleRight;

    private TextView titleName;

    private Context context;

    /**
     * Null until the friend list request succeeds; handler drops every event while it is null.
     */
    public MessageListAdapter adapter;
    /**
     * Holds usernums in the same order as adapter.list, so position i in one names row i in the
     * other; every insert, move and rebuild must touch both lists alike.
     */
    private List<String> nameList = new ArrayList<String>();
    /**
     * Runs one of two paths per message: move an existing row to the top, or load the sender's
     * details and prepend a row.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (adapter == null) {// 消息页还未打开，打开时会读取会话
                return;
            }
            final AbstractCommonData acd = (AbstractCommonData) msg.obj;
            // An index of -1 means the sender has no row yet, which sends the message to the else
            // branch.
            int index = nameList.indexOf(acd.getStringValue("usernum"));
            final String usernum = acd.getStringValue("usernum");
            // Example: nameList [a, b, c] and a message from c gives index 2; row 2 gets the new
            // time, text and unread count, then both lists become [c, a, b].
            if (index != -1) {
                AbstractCommonData data = adapter.list.get(index);
                data.putLongValue("time", acd.getLongValue("time"));
                data.putStringValue("msg", acd.getStringValue("msg"));
                // The unread count is read from the chat manager's conversation rather than
                // incremented, so it matches the stored conversation.
                data.putIntValue("num", EMChatManager.getInstance().getConversation(usernum).getUnreadMsgCount());
                // This is remove(Object), which drops the first matching string; the adapter list
                // below is trimmed by int index instead, and both end up with the entry at
                // position 0.
                nameList.remove(usernum);
                nameList.add(0, usernum);
                adapter.list.remove(index);
                adapter.list.add(0, data);
                adapter.notifyDataSetChanged();
            } else {// 新添加的人
                // The sender's row is built from the user info the service returns; if the request
                // fails, doError discards the message and no row is added.
                AbstractCommonData data = DataConvertFactory.getInstanceEmpty();
                data.putStringValue("url", "http://203.0.113.1/index.php/api/Friend/usernuminfo");
                data.putStringValue("usernum", acd.getStringValue("usernum"));
                data.putObjectValue("iservice", new IServiceLogic() {

                    @Override
                    public AbstractCommonData doSuccess(AbstractCommonData userInfo) {
                        userInfo.putLongValue("time", acd.getLongValue("time"));
                        userInfo.putStringValue("msg", acd.getStringValue("msg"));
                        userInfo.putIntValue("num", EMChatManager.getInstance().getConversation(usernum).getUnreadMsgCount());
                        // Prepending to both lists keeps them aligned, matching the move-to-top
                        // order used for known senders.
                        nameList.add(0, usernum);
                        adapter.list.add(0, userInfo);
                        adapter.notifyDataSetChanged();
                        return null;
                    }

                    @Override
                    public AbstractCommonData doError(AbstractCommonData acd) {
                        return null;
                    }
                });
                ServiceController.addService(data, context);
            }

        }
    };

    @Override
    public void initView() {
        findView();
        InitUi();
        addListener();
    }

    @Override
    public void onResume() {
        

    }

    /**
     * Hides the application's shared bottom bar if one exists, binds the views, and wires the
     * title buttons to open the friend list and message list screens.
     */
    public void findView() {
        if (((LocationApplication) context.getApplicationContext()).bottom != null) {
            ((LocationApplication) context.getApplicationContext()).bottom.setVisibility(View.GONE);
        }
        messageList = (ListView) showView.findViewById(R.id.message_list);
        friendLayout = (RelativeLayout) showView.findViewById(R.id.message_list_newfriend);
        newNum = (TextView) showView.findViewById(R.id.message_list_newfriend_num);

        titleRight = (Button) showView.findViewById(R.id.bRight);
        bNew = (Button) showView.findViewById(R.id.bNew);
        titleName = (TextView) showView.findViewById(R.id.menu_title_id);

        titleName.setText("附近的人");
        bNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendListActivity.class);
                context.startActivity(intent);
            }
        });

        titleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageListActivity.class);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Shows a progress dialog, requests the apply list to set the badge, and from that success
     * callback requests the friend list; only the inner request's callbacks cancel the dialog.
     */
    public void InitUi() {

        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("加载中");
        pd.show();
        AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
        acd.putStringValue("url", "http://203.0.113.1/index.php/api/Friend/applylist");
        acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
        acd.putObjectValue("iservice", new IServiceLogic() {

            @Override
            public AbstractCommonData doSuccess(AbstractCommonData acd) {

                List<AbstractCommonData> list = acd.getArrayValue("data");
                int count = 0;
                // Counts apply entries whose status is 9; for example three such entries set the
                // badge text to "3".
                for (AbstractCommonData a : list) {

                    if (a.getIntValue("status") == 9) {
                        count++;
                    }
                }

                if (count > 0) {
                    newNum.setText(count + "");
                    newNum.setVisibility(View.VISIBLE);

                } else {
                    // INVISIBLE rather than GONE, so the badge keeps its space in the layout.
                    newNum.setVisibility(View.INVISIBLE);
                }

                AbstractCommonData data = DataConvertFactory.getInstanceEmpty();
                data.putStringValue("url", "http://203.0.113.1/index.php/api/Friend/myfriendlist");
                data.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
                data.putObjectValue("iservice", new IServiceLogic() {
                    @Override
                    public AbstractCommonData doSuccess(AbstractCommonData acd) {
                        pd.cancel();
                        List<AbstractCommonData> list = acd.getArrayValue("data");
                        List<AbstractCommonData> dataList = new ArrayList<AbstractCommonData>();

                        // A fresh list replaces the old one so it is rebuilt in step with dataList
                        // below.
                        nameList = new ArrayList<String>();
                        for (AbstractCommonData a : list) {
                            // The display name is aliasname when it is non-null and non-empty,
                            // otherwise username.
                            a.putStringValue("name", a.getStringValue("aliasname") != null && a.getStringValue("aliasname").length() >= 1 ? a.getStringValue("aliasname") : a.getStringValue("username"));

                            EMConversation conversation = EMChatManager.getInstance().getConversation(a.getStringValue("usernum"));
                            List<EMMessage> msgList = conversation.getAllMessages();
                            // Friends whose local conversation has no messages are left out of
                            // both lists, so only friends with chat history appear.
                            if (msgList.size() > 0) {
                                nameList.add(a.getStringValue("usernum"));
                                a.putIntValue("num", conversation.getUnreadMsgCount());
                                // The last element of getAllMessages supplies the row's time and
                                // preview text.
                                EMMessage message = msgList.get(msgList.size() - 1);
                                a.putLongValue("time", message.getMsgTime());
                                a.putStringValue("msg", message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "");
                                dataList.add(a);
                            }
                        }
                        // Assigning adapter here is what lets handler start applying live
                        // messages.
                        adapter = new MessageListAdapter(context, dataList);
                        messageList.setAdapter(adapter);
                        return null;
                    }

                    @Override
                    public AbstractCommonData doError(AbstractCommonData acd) {
                        pd.cancel();
                        return null;
                    }
                });
                ServiceController.addService(data, context);
                return null;
            }

            @Override
            public AbstractCommonData doError(AbstractCommonData acd) {
                return null;
            }
        });
        ServiceController.addService(acd, context);

    }

    /**
     * Wires the new-friend row to open the request list, and each conversation row to open a chat
     * screen with that friend's details.
     */
    public void addListener() {
        friendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, NewFriendListActivity.class);
                context.startActivity(intent);
            }
        });

        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CharMessagActivity.class);
                // position indexes adapter.list directly, which holds because the list view shows
                // exactly that list.
                AbstractCommonData userData = adapter.list.get(position);

                // The alias rule is applied again here because rows added by handler come from the
                // user info request and never had "name" set.
                intent.putExtra("username", userData.getStringValue("aliasname") != null && userData.getStringValue("aliasname").length() >= 1 ? userData.getStringValue("aliasname") : userData.getStringValue("username"));
                intent.putExtra("usernum", userData.getStringValue("usernum"));
                intent.putExtra("photo_url", userData.getStringValue("photo"));
                // The whole row is also passed as JSON so the chat screen gets every field the
                // list had.
                intent.putExtra("json", DataConvertFactory.praseNormJson(userData));

                context.startActivity(intent);

            }
        });
    }

}
