/*
 * Robolectric tests that drive the app's social screens from MainActivity: friend requests, the
 * friend list and its letter groups, person detail and alias, nearby people with paging and
 * search, chat through EMChatManager, position reporting and avatar picking. Each test edits the
 * JSON state of the shared test server, logs in through loginOnMessagesTab, then follows each
 * started intent with next and open, building the target activity with Robolectric. Assertions
 * check both the screen text and the server state left behind. The main field holds the
 * MainActivity of the latest login, so anything that reads main must run after loginOnMessagesTab.
 */
package com.zenrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinex.factory.DataConvertFactory;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenrelin.cs.MainActivity;
import com.zenrelin.cs.adapter.listview.FriendListAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.mainpageview.NearPersonView;
import com.zenrelin.cs.mainpageview.UserCenterView;
import com.zenrelin.cs.usercenter.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public class SocialJobsTest extends AppTestBase {
	/**
	 * Set by loginOnMessagesTab and replaced in closedScreensStopTakingMessagesAndDraftStays;
	 * tests reach the tab views through main.list.
	 */
	private MainActivity main;

	/** Opens the messages tab, answers "去登录" and logs in on LoginActivity; back on MainActivity the tab loads. */
	private ActivityController<MainActivity> loginOnMessagesTab(String usernum) {
		// An empty Runnable means nothing happens between finishing the login and the tab's first
		// load.
		return loginOnMessagesTab(usernum, () -> {});
	}

	/** The same, with what happens once logged in but before the tab first opens. */
	private ActivityController<MainActivity> loginOnMessagesTab(String usernum, Runnable beforeTabOpens) {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		main = mc.get();
		// While logged out, tapping this tab shows an alert dialog; its positive button starts
		// LoginActivity, and that intent is then taken from main's queue.
		main.findViewById(R.id.main_bottom_near_person).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main)).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(usernum);
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// Login only proceeds once LoginActivity has finished itself, which the app does after a
		// successful login.
		waitFor(login::isFinishing);
		// The hook runs after login but before the pause and resume below, so a message delivered
		// here reaches the app before the tab first loads.
		beforeTabOpens.run();
		// Pausing and resuming brings main back to the front as if returning from LoginActivity,
		// which makes the tab load.
		mc.pause().resume();
		// Index 1 of main.list is the NearPersonView; a non-null adapter is taken as the sign that
		// the tab has loaded.
		waitFor(() -> ((NearPersonView) main.list.get(1)).adapter != null);
		return mc;
	}

	/**
	 * getNextStartedActivity removes the intent from Robolectric's queue, so each intent is taken
	 * once, and null comes back when none is left.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// Checks the target class before building, so a wrong navigation fails here with both
		// class names rather than later in a cast.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Linear search of the server's friends array by owner and other. The returned object is the
	 * live row, so addProperty on it edits server state directly; null means no such row.
	 */
	private static JsonObject friendRow(int owner, int other) {
		for (JsonElement e : server.state().getAsJsonArray("friends")) {
			JsonObject f = e.getAsJsonObject();
			if (f.get("owner").getAsInt() == owner && f.get("other").getAsInt() == other) return f;
		}
		return null;
	}

	/**
	 * Same search over users by usernum, returning the live object; callers deepCopy it before
	 * changing a copy.
	 */
	private static JsonObject user(String usernum) {
		for (JsonElement e : server.state().getAsJsonArray("users"))
			if (e.getAsJsonObject().get("usernum").getAsString().equals(usernum)) return e.getAsJsonObject();
		return null;
	}

	private static String text(Activity a) {
		// The condition is already true, so this only lets whatever waitFor does between checks
		// happen once before the screen is read.
		waitFor(() -> true);
		return screenText(a.getWindow().getDecorView());
	}

	@Test
	public void friendRequestsCountListAcceptAndRefuse() {
		// With row 1→3 at status 11 before login, the badge must stay invisible.
		friendRow(1, 3).addProperty("status", 11);
		loginOnMessagesTab("13800000001");
		TextView count = main.findViewById(R.id.message_list_newfriend_num);
		assertEquals(View.INVISIBLE, count.getVisibility());
		// Setting 1→3 to 9 and adding a 1→4 row at status 9 with req true gives two rows at 9, so
		// the badge must read 2 after the tab is tapped again.
		friendRow(1, 3).addProperty("status", 9);
		server.state().getAsJsonArray("friends")
				.add(JsonParser.parseString("{listid:90,owner:1,other:4,status:9,req:true,aliasname:''}"));
		main.findViewById(R.id.main_bottom_near_person).performClick();
		waitFor(() -> count.getVisibility() == View.VISIBLE && "2".equals(count.getText().toString()));
		main.findViewById(R.id.message_list_newfriend).performClick();
		Activity list = open(com.zenrelin.cs.nearperson.NewFriendListActivity.class, next(main));
		ListView rows = list.findViewById(R.id.new_friend_list);
		// Three rows: positions 0 and 1 are the two requests, and position 2 must show the
		// accepted text.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		assertTrue(screenText(rows.getAdapter().getView(2, null, rows)).startsWith("李四\n已接受"));
		// Index 1 takes the accept button and index 0 the refuse button; each pass opens the
		// detail from a freshly built row view.
		for (int i = 1; i >= 0; i--) {
			String who = i == 1 ? "王五" : "赵六";
			assertTrue(screenText(rows.getAdapter().getView(i, null, rows)).startsWith(who));
			rows.getAdapter().getView(i, null, rows).findViewById(R.id.new_friend_item_btn).performClick();
			Activity detail = open(com.zenrelin.cs.nearperson.FriendDetailActivity.class, next(list));
			assertTrue(text(detail).contains(who));
			detail.findViewById(i == 1 ? R.id.friend_detail_accept : R.id.friend_detail_refuse).performClick();
			String toast = i == 1 ? "已添加为好友" : "拒绝成功";
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		// Accepting sets both directions of the 1↔3 pair to 10, while refusing sets 1→4 to 11 and
		// creates no 4→1 row.
		assertEquals(10, friendRow(1, 3).get("status").getAsInt());
		assertEquals(10, friendRow(3, 1).get("status").getAsInt());
		assertEquals(11, friendRow(1, 4).get("status").getAsInt());
		assertEquals(null, friendRow(4, 1));
	}

	@Test
	public void friendsByLetterPersonDetailAndAlias() {
		// Status 10 on 1→3 makes that person appear in the friend list.
		friendRow(1, 3).addProperty("status", 10);
		loginOnMessagesTab("13800000001");
		main.findViewById(R.id.bNew).performClick();
		Activity friends = open(com.zenrelin.cs.nearperson.FriendListActivity.class, next(main));
		ExpandableListView el = friends.findViewById(R.id.friend_list_elist);
		waitFor(() -> el.getExpandableListAdapter() != null);
		// Each group is a letter header followed by name and signature lines for each friend,
		// after the list's title header.
		assertTrue(text(friends).endsWith("我的好友\nL\n李四\n今天吃什么\nW\n王五\n吃货一枚\n"));
		// Child view 3 of the laid-out list is the row that opens the detail checked just below.
		el.performItemClick(el.getChildAt(3), 3, 0);
		// The controller is kept so the detail can be paused and resumed after the alias change,
		// which makes it reload.
		ActivityController<com.zenrelin.cs.nearperson.PersonDetailActivity> dc =
				Robolectric.buildActivity(com.zenrelin.cs.nearperson.PersonDetailActivity.class, next(friends)).setup();
		Activity detail = dc.get();
		// The city text only appears once the detail data has arrived, so waiting on it makes the
		// next checks safe.
		waitFor(() -> text(detail).contains("长沙"));
		assertTrue(text(detail), text(detail).contains("王五\n") && text(detail).contains("吃货一枚"));
		detail.findViewById(R.id.person_detail_photo).performClick();
		Activity photo = open(com.bravinex.android.libs.photoSee.ImagePagerActivity.class, next(detail));
		// The photo viewer must be given exactly one page.
		assertEquals(1, ((android.support.v4.view.ViewPager) photo.findViewById(R.id.pager)).getAdapter().getCount());
		detail.findViewById(R.id.person_detail_beizhu).performClick();
		Activity alias = open(com.zenrelin.cs.nearperson.ChangeBeizhuActivity.class, next(detail));
		((EditText) alias.findViewById(R.id.change_beizhu_name)).setText("老李");
		alias.findViewById(R.id.menu_title_right).performClick();
		// The alias screen finishes itself on success, after which the toast and the server's
		// aliasname are checked.
		waitFor(alias::isFinishing);
		assertEquals("修改备注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("老李", friendRow(1, 3).get("aliasname").getAsString());
		dc.pause().resume();
		assertTrue(text(detail).contains("老李"));
	}

	@Test
	public void nearbyPeoplePagingSearchAndAddFriend() {
		JsonArray users = server.state().getAsJsonArray("users");
		// Adds 11 copies of user 13800000002 with ids 100 to 110 and usernums "139000000" + (10 +
		// n), so n = 0 gives 13900000010 and n = 10 gives 13900000020; deepCopy leaves the seeded
		// user as it is.
		for (int n = 0; n < 11; n++) {
			JsonObject u = user("13800000002").deepCopy();
			u.addProperty("id", 100 + n);
			u.addProperty("usernum", "139000000" + (10 + n));
			u.addProperty("username", "路人" + n);
			users.add(u);
		}
		loginOnMessagesTab("13800000004");
		main.findViewById(R.id.bRight).performClick();
		Activity near = open(com.zenrelin.cs.nearperson.MessageListActivity.class, next(main));
		PullToRefreshListView people = near.findViewById(R.id.near_person_list);
		// The first load shows 11 rows, and one pull-up must bring the total to 16.
		waitFor(() -> people.getAdapter().getCount() == 11);
		people.pullUpToRefresh();
		waitFor(() -> people.getAdapter().getCount() == 16);
		near.findViewById(R.id.near_person_search).performClick();
		Activity search = open(com.zenrelin.cs.nearperson.NearPersonSearchActivity.class, next(near));
		((EditText) search.findViewById(R.id.near_search_input)).setText("王");
		PullToRefreshListView found = search.findViewById(R.id.near_search_list);
		// Typing into the search box starts a search with no button; it must find two people, and
		// position 1 is opened.
		waitFor(() -> found.getAdapter().getCount() == 2);
		found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
		Activity detail = open(com.zenrelin.cs.nearperson.PersonDetailActivity.class, next(search));
		waitFor(() -> text(detail).contains("吃货一枚"));
		assertTrue(text(detail).contains("王五"));
		detail.findViewById(R.id.person_detail_add_friend).performClick();
		waitFor(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The new request row has owner 3 and other 4 with status 9 and req true, so the owner is
		// the person asked and other the one asking.
		assertEquals(9, friendRow(3, 4).get("status").getAsInt());
		assertTrue(friendRow(3, 4).get("req").getAsBoolean());
	}

	@Test
	public void chatSendAndIncomingMessage() {
		// nanoTime suffixes make each text unique, so contains checks cannot match a message from
		// another test.
		String early = "在吗" + System.nanoTime(), out = "今晚吃火锅？" + System.nanoTime(), in = "好啊" + System.nanoTime();
		// The first message arrives before the tab's first load, so its first row must already
		// show it.
		loginOnMessagesTab("13800000001", () -> {
			EMChatManager.getInstance().receiveMessage("13800000002", early);
			waitFor(() -> true);
		});
		ListView tab = main.findViewById(R.id.message_list);
		assertTrue(screenText(tab.getAdapter().getView(0, null, tab)).contains(early));
		main.findViewById(R.id.bNew).performClick();
		Activity friends = open(com.zenrelin.cs.nearperson.FriendListActivity.class, next(main));
		ExpandableListView el = friends.findViewById(R.id.friend_list_elist);
		waitFor(() -> el.getExpandableListAdapter() != null);
		// Child 1 opens the friend 13800000002, whose conversation is checked below.
		el.performItemClick(el.getChildAt(1), 1, 0);
		Activity detail = open(com.zenrelin.cs.nearperson.PersonDetailActivity.class, next(friends));
		waitFor(() -> text(detail).contains("长沙"));
		detail.findViewById(R.id.person_detail_send_msg).performClick();
		Activity chat = open(com.zenrelin.cs.nearperson.CharMessagActivity.class, next(detail));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(out);
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> text(chat).contains(out));
		boolean stored = false;
		// Walks the stored conversation for a message with the sent text addressed to 13800000002;
		// the cast assumes every message in it has a text body.
		for (EMMessage m : EMChatManager.getInstance().getConversation("13800000002").getAllMessages())
			stored |= ((com.easemob.chat.TextMessageBody) m.getBody()).getMessage().equals(out) && "13800000002".equals(m.getTo());
		assertTrue(stored);
		// One incoming message must update both the open chat and the tab's first row, which also
		// names the sender.
		EMChatManager.getInstance().receiveMessage("13800000002", in);
		waitFor(() -> text(chat).contains(in));
		waitFor(() -> tab.getAdapter().getCount() > 0 && screenText(tab.getAdapter().getView(0, null, tab)).contains(in));
		assertTrue(screenText(tab.getAdapter().getView(0, null, tab)).contains("李四"));
	}

	@Test
	public void positionReportedAtOnceWhenAppOpensLoggedIn() {
		ActivityController<MainActivity> mc = loginOnMessagesTab("13800000005");
		// The first MainActivity is fully destroyed and a new one started while still logged in;
		// with no tap at all, the location client's last position must reach the server.
		mc.pause().stop().destroy();
		Robolectric.buildActivity(MainActivity.class).setup();
		double lat = LocationApplication.mLocationClient.getLastKnownLocation().getLatitude();
		double lng = LocationApplication.mLocationClient.getLastKnownLocation().getLongitude();
		waitFor(() -> user("13800000005").has("lat"));
		assertEquals(lat, user("13800000005").get("lat").getAsDouble(), 1e-9);
		assertEquals(lng, user("13800000005").get("lng").getAsDouble(), 1e-9);
	}

	@Test
	public void friendGroupingByPinyinLetter() {
		// Built directly with a plain activity, so only the adapter's grouping is tested.
		FriendListAdapter a = new FriendListAdapter(Robolectric.buildActivity(Activity.class).get(),
				Arrays.asList("王五", "bob", "李四", "123", "Alice", "张三", "周杰", "安娜", "_x"),
				DataConvertFactory.getInstanceEmpty());
		StringBuilder groups = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			groups.append(a.getGroup(g)).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++) groups.append(a.getChild(g, c)).append(',');
			groups.append(' ');
		}
		// Groups come out as # first and then letters in order; names starting with a digit or
		// underscore go to #, and Latin and Chinese names share their letter's group, each group
		// here keeping input order.
		assertEquals("#:123,_x, A:Alice,安娜, B:bob, L:李四, W:王五, Z:张三,周杰, ", groups.toString());
		// Group 5 is Z, and item 1 in it is the second name there.
		assertEquals("周杰", a.getAssort().getHashList().getValueIndex(5, 1));
		// indexOfKey gives a group's position, 3 for L and 0 for #, and -1 for a letter with no
		// group.
		assertEquals(3, a.getAssort().getHashList().indexOfKey("L"));
		assertEquals(0, a.getAssort().getHashList().indexOfKey("#"));
		assertEquals(-1, a.getAssort().getHashList().indexOfKey("Q"));
	}

	@Test
	public void closedScreensStopTakingMessagesAndDraftStays() {
		String early = "在吗" + System.nanoTime(), in = "好啊" + System.nanoTime();
		ActivityController<MainActivity> mc = loginOnMessagesTab("13800000001", () -> {
			EMChatManager.getInstance().receiveMessage("13800000002", early);
			waitFor(() -> true);
		});
		// The old tab and old chat list are kept so that, after both screens are destroyed, the
		// test can show that they no longer change.
		NearPersonView oldTab = (NearPersonView) main.list.get(1);
		ListView tab = main.findViewById(R.id.message_list);
		tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
		ActivityController<com.zenrelin.cs.nearperson.CharMessagActivity> cc = Robolectric.buildActivity(com.zenrelin.cs.nearperson.CharMessagActivity.class, next(main)).setup();
		ListView oldChat = cc.get().findViewById(R.id.listview);
		cc.pause().stop().destroy();
		mc.pause().stop().destroy();
		// A new MainActivity opens the tab without the login dialog, so the login survives the
		// destroyed activity.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bottom_near_person).performClick();
		ListView tab2 = main.findViewById(R.id.message_list);
		waitFor(() -> tab2.getAdapter() != null && tab2.getAdapter().getCount() == 1);
		tab2.performItemClick(tab2.getAdapter().getView(0, null, tab2), 0, 0);
		Activity chat = open(com.zenrelin.cs.nearperson.CharMessagActivity.class, next(main));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("我在写");
		EMChatManager.getInstance().receiveMessage("13800000002", in);
		waitFor(() -> text(chat).contains(in) && screenText(tab2.getAdapter().getView(0, null, tab2)).contains(in));
		assertEquals("我在写", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		// The destroyed tab still holds the earlier message and the destroyed chat still one row,
		// so neither took the new message.
		assertEquals(early, oldTab.adapter.list.get(0).getStringValue("msg"));
		assertEquals(1, oldChat.getAdapter().getCount());
	}

	/**
	 * Builds an incoming IMAGE message with a file body and a sender, then delivers it through
	 * receiveMessage.
	 */
	private static void receiveImage(String from) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
		m.setFrom(from);
		m.addBody(new com.easemob.chat.ImageMessageBody(new java.io.File("photo.jpg")));
		EMChatManager.getInstance().receiveMessage(m);
	}

	@Test
	public void imageMessagesInTabAndChat() {
		String in = "看到图了吗" + System.nanoTime();
		loginOnMessagesTab("13800000001", () -> {
			// An image arrives before the tab's first load, then two more while the tab and chat
			// are open; a later text must still show in both.
			receiveImage("13800000002");
			waitFor(() -> true);
		});
		ListView tab = main.findViewById(R.id.message_list);
		assertEquals(1, tab.getAdapter().getCount());
		receiveImage("13800000002");
		tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
		Activity chat = open(com.zenrelin.cs.nearperson.CharMessagActivity.class, next(main));
		receiveImage("13800000002");
		EMChatManager.getInstance().receiveMessage("13800000002", in);
		waitFor(() -> text(chat).contains(in) && screenText(tab.getAdapter().getView(0, null, tab)).contains(in));
	}

	@Test
	public void nearbyWithoutLocationOrProfile() {
		loginOnMessagesTab("13800000004");
		// A new LocationClient replaces UserDetailUtil's, so the nearby screen is opened with no
		// position to use.
		com.zenrelin.cs.util.UserDetailUtil.mLocationClient = new com.baidu.location.LocationClient(main);
		main.findViewById(R.id.bRight).performClick();
		open(com.zenrelin.cs.nearperson.MessageListActivity.class, next(main));
		assertEquals("地址获取异常，请检查设备GPS是否正常", ShadowToast.getTextOfLatestToast());
		org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// Usernum 13900000099 is not among the server's users.
		Intent gone = new Intent(main, com.zenrelin.cs.nearperson.PersonDetailActivity.class).putExtra("usernum", "13900000099");
		Activity detail = Robolectric.buildActivity(com.zenrelin.cs.nearperson.PersonDetailActivity.class, gone).setup().get();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		while (next(detail) != null) ;
		detail.findViewById(R.id.person_detail_add_friend).performClick();
		detail.findViewById(R.id.person_detail_photo).performClick();
		// With the user missing, neither adding a friend nor opening the photo may start an
		// activity.
		assertEquals(null, next(detail));
	}

	@Test
	public void repeatedFirstPagesShowOneResultSet() {
		loginOnMessagesTab("13800000004");
		main.findViewById(R.id.bRight).performClick();
		ActivityController<com.zenrelin.cs.nearperson.MessageListActivity> nc =
				Robolectric.buildActivity(com.zenrelin.cs.nearperson.MessageListActivity.class, next(main)).setup();
		Activity near = nc.get();
		// Two extra pause and resume cycles, then three text changes in the search box, each of
		// which may ask for a first page again.
		nc.pause().resume().pause().resume();
		near.findViewById(R.id.near_person_search).performClick();
		PullToRefreshListView people = near.findViewById(R.id.near_person_list);
		Activity search = open(com.zenrelin.cs.nearperson.NearPersonSearchActivity.class, next(near));
		EditText input = search.findViewById(R.id.near_search_input);
		input.setText("王");
		input.setText("");
		input.setText("王");
		// Waits until no shown dialog is still showing, so every request has ended before
		// counting.
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
		// Both lists must hold one result set, 2 search rows and 5 nearby rows, not one set per
		// repeated request.
		assertEquals(2, ((PullToRefreshListView) search.findViewById(R.id.near_search_list)).getAdapter().getCount());
		assertEquals(1 + 4, people.getAdapter().getCount());
	}

	@Test
	public void positionReportsStopWhenAppCloses() {
		// Threads are snapshotted before and after setup, so started holds only the threads that
		// setup created.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		// Matches live threads whose stack has a frame from a nested or anonymous class of
		// MainActivity.
		Predicate<Thread> inMain = t -> t.isAlive() && Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(MainActivity.class.getName() + "$"));
		// Exactly one such thread must be running while the app is open, and none once it is
		// destroyed.
		waitFor(() -> started.stream().filter(inMain).count() == 1);
		mc.pause().stop().destroy();
		waitFor(() -> started.stream().noneMatch(inMain));
	}

	@Test
	public void avatarPickWithoutAFilePathUploadsNothing() {
		loginOnMessagesTab("13800000005");
		main.findViewById(R.id.main_bottom_user_center).performClick();
		((UserCenterView) main.list.get(4)).showView.findViewById(R.id.user_center_user_photo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.user_center_album).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		Uri noColumn = Uri.parse("content://t4/images/8");
		// For this URI the cursor has no column: getColumnIndex returns -1 and
		// getColumnIndexOrThrow throws.
		shadowOf(main.getContentResolver()).setCursor(noColumn, new BaseCursor() {
			public int getColumnIndex(String c) { return -1; }
			public int getColumnIndexOrThrow(String c) { throw new IllegalArgumentException(c); }
		});
		// The first result's URI has no cursor set, the second one's has no column; neither may
		// upload.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://t4/images/7")));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(noColumn));
		waitFor(() -> true);
		// The stored photo path must still be the user's seeded path.
		assertEquals("/Uploads/avatar5.jpg", user("13800000005").get("photo").getAsString());
	}
}
