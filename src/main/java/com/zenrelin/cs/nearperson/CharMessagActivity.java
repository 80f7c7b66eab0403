/*
 * Shows a one-to-one text chat, through the Easemob SDK, with the peer named by the "usernum"
 * extra. initData loads the stored conversation, marks it read and turns each text message into a
 * ChatMsgEntity for ChatMsgViewAdapter; non-text messages are dropped. New rows arrive in two
 * ways: from an EMEventListener registered in onCreate for text from the peer, and from the send
 * callback after a successful send. Both post an AbstractCommonData to handler, which builds the
 * entity on the main thread, appends it and scrolls to the end. onDestroy unregisters the
 * listener.
 */
package com.zenrelin.cs.nearperson;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.adapter.listview.ChatMsgViewAdapter;
import com.zenrelin.cs.util.ChatMsgEntity;
import com.zenrelin.cs.util.UserDetailUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi") public class CharMessagActivity extends BaseActivity implements View.OnClickListener 

{
	private ListView mListView;
	private Button mBtnSend;
	private Button mBtnBack;
	private EditText mEditTextContent;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Filled only in initData, before the adapter is built; live rows are later appended through
	 * mAdapter.coll.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	public LinearLayout layout;
	public String url;
	/**
	 * Formats the stored time of each history message in initData; live rows are stamped by
	 * getDate instead.
	 */
	private SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public String sendUser=null;
	/**
	 * The peer's chat id from the "usernum" extra. It keys the conversation, is compared with each
	 * message's sender and is set as the receipt of outgoing messages.
	 */
	public String usernum;
	private EMEventListener listener;
	/**
	 * Created while the activity is constructed, so it is bound to the main looper and
	 * handleMessage runs on the UI thread even when posted from SDK callbacks.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(Message msg)
		{
			@SuppressWarnings("unchecked")
			AbstractCommonData acd=(AbstractCommonData) msg.obj;
			ChatMsgEntity entity=new ChatMsgEntity();
			// "isSender" is true for a row from the peer (set by the event listener) and false for
			// one the user sent (set by the send callback). It chooses the avatar and name and
			// becomes the entity's message type.
			if(acd.getBooleanValue("isSender"))
			{
				entity.setUrl(url);
				entity.setName(sendUser);
			}else
			{
				entity.setUrl(UserDetailUtil.sysUrl+UserDetailUtil.userData.getStringValue("photo"));
				entity.setName(UserDetailUtil.userData.getStringValue("username"));
			}
			// Live rows get the device's current time, not the time stored in the message.
			entity.setDate(getDate());
			entity.setMessage(acd.getStringValue("content"));
			entity.setMsgType(acd.getBooleanValue("isSender"));
			mAdapter.coll.add(entity);
			mAdapter.notifyDataSetChanged();
			// Only a confirmed own send clears the input box, so an incoming message leaves a
			// half-typed draft in place.
			if(!acd.getBooleanValue("isSender"))
			{
				mEditTextContent.setText("");
			}
			// Scrolls after the append so the newest row is visible.
			mListView.setSelection(mListView.getCount()-1); 
			System.out.println(123123);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_char_msg);
		initView();
		initData();
		// initData must run before this line, because it creates mAdapter.
		mListView.setSelection(mAdapter.getCount() - 1);
		// The listener is kept in a field so that onDestroy can unregister the same instance.
		EMChatManager.getInstance().registerEventListener(listener=new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				// Events whose data is not a single EMMessage are ignored.
				if(!(event.getData() instanceof EMMessage))
				{
					return;
				}
				EMMessage message=(EMMessage) event.getData();
				// Only text from the current peer is shown here; messages from other users, or
				// with other bodies, are skipped.
				if(message.getFrom().equals(usernum)&&message.getBody() instanceof TextMessageBody)
				{
					Message msg=handler.obtainMessage();
					@SuppressWarnings("unchecked")
					AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
					acd.putStringValue("content",((TextMessageBody)message.getBody()).getMessage());
					acd.putBooleanValue("isSender", true);
					msg.obj=acd;
					handler.sendMessage(msg);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EMChatManager.getInstance().unregisterEventListener(listener);
	}


	public void initView()
	{
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		layout=(LinearLayout)findViewById(R.id.char_layout);
	}
	public void initData()
	{
		sendUser=getIntent().getStringExtra("username");
		usernum=getIntent().getStringExtra("usernum");
		System.out.println(usernum);
		url=UserDetailUtil.sysUrl+getIntent().getStringExtra("photo_url");
		// Every time the screen opens, the whole conversation is marked read before its messages
		// are copied.
		EMConversation conversation= EMChatManager.getInstance().getConversation(usernum);
		conversation.markAllMessagesAsRead();
		List<EMMessage> msgList = conversation.getAllMessages();
		System.out.println(msgList.size());
		for(EMMessage e:msgList)
		{
			// Non-text messages are skipped, so they never appear in the list.
			if(!(e.getBody() instanceof TextMessageBody))
			{
				continue;
			}
			ChatMsgEntity entity=new ChatMsgEntity();
			entity.setDate(sf.format(new Date(e.getMsgTime())));
			// Messages from the peer get the peer's name and photo and type true; anything else is
			// treated as the user's own.
			if(e.getFrom().equals(usernum))
			{
				entity.setName(sendUser);
				entity.setMsgType(true);
				entity.setUrl(url);
			}else
			{
				entity.setName(UserDetailUtil.userData.getStringValue("username"));
				entity.setMsgType(false);
				entity.setUrl(UserDetailUtil.sysUrl+UserDetailUtil.userData.getStringValue("photo"));
			}
			entity.setMessage(((TextMessageBody) e.getBody()).getMessage());
			mDataArrays.add(entity);
		}
		mAdapter = new ChatMsgViewAdapter(CharMessagActivity.this, mDataArrays);
		mListView.setAdapter(mAdapter);
		// Runs on every global layout pass of the root layout, and any exception is only printed.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(
	    	    new ViewTreeObserver.OnGlobalLayoutListener() {
	    			public void onGlobalLayout() {
	    				try {
	    					mListView.setSelection(mListView.getBottom()); 
						} catch (Exception e) {
							 e.printStackTrace();
						}

	    }
	});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btn_send:
			send();
			break;
		}
	}
	@SuppressWarnings("unchecked")
	private void send()
	{			
		// Final so that the success callback appends exactly the text that was sent, even if the
		// box changes in the meantime.
		final String contString = mEditTextContent.getText().toString();
		// Empty input sends nothing, but input made only of whitespace is still sent.
		if (contString.length() > 0)
		{  
			EMConversation conversation = EMChatManager.getInstance().getConversation(usernum); 
			System.out.println(usernum) ;
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);  
				TextMessageBody txtBody = new TextMessageBody(contString);        
				message.addBody(txtBody);      
				message.setReceipt(usernum);
				// The message joins the local conversation before sending, so it stays there even
				// if the send fails.
				conversation.addMessage(message);    
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
					@Override
					public void onSuccess() {
						Message msg=handler.obtainMessage();
						AbstractCommonData acd=DataConvertFactory.getInstanceEmpty();
						acd.putStringValue("content", contString);
						acd.putBooleanValue("isSender", false);
						msg.obj=acd;
						handler.sendMessage(msg);
						System.out.println("发送成功");
					}
					@Override
					public void onProgress(int arg0, String arg1) {
					}
					@Override
					public void onError(int arg0, String arg1) {
						System.out.println("发送失败"+arg1);
					}
			});
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		onResume(R.id.bNew, R.id.menu_title_id, true,
				sendUser, true,this);
	}
	/**
	 * Builds a fresh formatter on each call and returns the current time in the same pattern as
	 * the history rows.
	 */
	private String getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}
	@Override
	public void findView() {
		
	}


	@Override
	public void InitUi() {
		
	}


	@Override
	public void addListener() {
		
	}
}
