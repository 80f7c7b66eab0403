/*
 * Robolectric tests for login, registration, password recovery, logout and the user-centre
 * screens, each starting from a fresh MainActivity. openLogin taps the user-centre tab and
 * confirms the dialog to reach LoginActivity; uc logs in and returns the user-centre view once its
 * message count reads 3; tapUc, open and next follow each started intent and check its target
 * class. Tests fill fields with type and tap, wait for toasts, then compare server state read
 * through st and fields. offline switches the network off for the failure paths. The main field is
 * set by openLogin and used by back and tapUc, so those need openLogin first.
 */
package com.zenrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenrelin.cs.CaixiDetailActivity;
import com.zenrelin.cs.LocationListActivity;
import com.zenrelin.cs.MainActivity;
import com.zenrelin.cs.NewsDetailActivity;
import com.zenrelin.cs.mainpageview.UserCenterView;
import com.zenrelin.cs.usercenter.*;
import com.zenrelin.cs.util.UserDetailUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Login, register, recover, logout and the user centre, driven from MainActivity. */
public class UserJobsTest extends AppTestBase {
	/**
	 * Set by openLogin on each call; back and tapUc read it.
	 */
	private ActivityController<MainActivity> main;

	/**
	 * Waits until an intent is queued, since some screens start the next one only after a reply
	 * arrives; getNextStartedActivity then removes it, so one intent can be followed only once.
	 */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}

	private static Activity open(Activity from, int id, Class<? extends Activity> c) {
		tap(from, id);
		return next(from, c).get();
	}

	/**
	 * Arguments alternate view id and text, e.g. (id1, "a", id2, "b") sets two fields; an odd
	 * count runs off the end of the array.
	 */
	private static void type(Activity a, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void toast(String text) {
		// Waits on the latest toast only, so a matching older toast can satisfy it unless
		// ShadowToast is reset.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Measuring and laying out at 1600 by 1600 makes the rows exist as children; getChildAt uses
	 * visible index, so pos matches the adapter position only while the first visible row is 0.
	 */
	private static View row(ListView l, int pos) {
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > pos);
		int m = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY);
		l.measure(m, m);
		l.layout(0, 0, 1600, 1600);
		return l.getChildAt(pos);
	}

	private static JsonObject st(String table, int i) {
		// Returns the live object, so addProperty on it edits server state.
		return server.state().getAsJsonArray(table).get(i).getAsJsonObject();
	}

	private static String fields(JsonObject o, String... keys) {
		StringBuilder sb = new StringBuilder();
		// Joins values with "|", e.g. keys detail and postcode give "五一大道8号|410005"; a missing key
		// fails with an exception.
		for (String k : keys) sb.append(sb.length() > 0 ? "|" : "").append(o.get(k).getAsString());
		return sb.toString();
	}

	/** Starts the app and taps the user-centre tab; not logged in, the app asks and opens LoginActivity. */
	private LoginActivity openLogin() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		tap(main.get(), R.id.main_bottom_user_center);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(main.get(), LoginActivity.class).get();
	}

	private static void login(LoginActivity l, String num, String pwd) {
		type(l, R.id.login_username, num, R.id.login_pwd, pwd);
		tap(l, R.id.login_btn);
	}

	private View back() {
		main.pause().resume();
		// Pausing and resuming main acts as a return to it; index 4 of main.list is the
		// UserCenterView, whose showView holds the centre's widgets.
		return ((UserCenterView) main.get().list.get(4)).showView;
	}

	private View uc(String num) {
		LoginActivity l = openLogin();
		login(l, num, "123456");
		waitFor(l::isFinishing);
		View v = back();
		// The count showing 3 marks the centre as loaded for this user, so callers can open its
		// entries at once.
		waitFor(() -> "3".equals(((TextView) v.findViewById(R.id.user_center_xiaoxi_num)).getText().toString()));
		return v;
	}

	private <T extends Activity> ActivityController<T> tapUc(View v, int id, Class<T> c) {
		v.findViewById(id).performClick();
		// Entries of the user centre start activities from main, so the intent is taken from
		// main's queue.
		return next(main.get(), c);
	}

	@Test
	public void loginWrongPasswordThenRightThenAutoLogin() {
		LoginActivity l = openLogin();
		login(l, "13800000001", "000000");
		// A wrong password shows the toast, leaves userData null and keeps the login screen open.
		toast("密码错误");
		assertTrue(UserDetailUtil.userData == null && !l.isFinishing());
		login(l, "13800000001", "123456");
		waitFor(l::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", ((TextView) back().findViewById(R.id.user_center_username)).getText().toString());
		// With userData cleared, the second LoginActivity finishes without input and fills
		// userData again from what the first login stored.
		UserDetailUtil.userData = null;
		LoginActivity again = openLogin();
		waitFor(again::isFinishing);
		assertEquals("张三", UserDetailUtil.userData.getStringValue("username"));
	}

	/**
	 * Both registration and recovery use this screen: a code is requested, the wrong code "0000"
	 * must be refused, then the code the server recorded for that number is entered and the screen
	 * must finish.
	 */
	private static void sms(UserRegistryActivity r, String num, String pwd) {
		type(r, R.id.registry_username, num);
		tap(r, R.id.user_registry_checknum);
		toast("验证码已发送");
		type(r, R.id.registry_pwd, pwd, R.id.registry_check_num, "0000");
		tap(r, R.id.registry_btn);
		toast("验证码错误");
		type(r, R.id.registry_check_num, server.lastCode(num));
		tap(r, R.id.registry_btn);
		waitFor(r::isFinishing);
	}

	@Test
	public void recoverPasswordRegisterLoginLogout() {
		LoginActivity l = openLogin();
		// The same activity opened from the recovery link must show the recovery title.
		UserRegistryActivity r = (UserRegistryActivity) open(l, R.id.login_user_findpwd, UserRegistryActivity.class);
		assertEquals("找回密码", text(r, R.id.menu_title_id));
		sms(r, "13800000002", "654321");
		assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
		r = (UserRegistryActivity) open(l, R.id.login_user_registry, UserRegistryActivity.class);
		type(r, R.id.registry_nickname, "小新");
		sms(r, "13900000009", "abc123");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		login(l, "13900000009", "abc123");
		waitFor(l::isFinishing);
		assertEquals("小新", UserDetailUtil.userData.getStringValue("username"));
		// Exiting clears userData and opens LoginActivity with the last number filled in and no
		// isAuto key in the "youjia" preferences.
		back().findViewById(R.id.user_center_exit).performClick();
		assertEquals(null, UserDetailUtil.userData);
		LoginActivity out = next(main.get(), LoginActivity.class).get();
		assertEquals("13900000009", text(out, R.id.login_username));
		assertTrue(!out.getSharedPreferences("youjia", 0).contains("isAuto"));
		// The password set through recovery must now work.
		login(out, "13800000002", "654321");
		waitFor(out::isFinishing);
		assertEquals("李四", UserDetailUtil.userData.getStringValue("username"));
	}

	@Test
	public void avatarUploadFromAlbum() throws Exception {
		View v = uc("13800000001");
		v.findViewById(R.id.user_center_user_photo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.user_center_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A two-byte temp file stands in for the picked image; the cursor returns its path for any
		// column, so the app can find a file to upload.
		File f = File.createTempFile("avatar", ".png");
		f.deleteOnExit();
		Files.write(f.toPath(), new byte[] { 1, 2 });
		Uri uri = Uri.parse("content://t4/images/7");
		shadowOf(main.get().getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getColumnIndexOrThrow(String c) { return 0; }
			public int getColumnIndex(String c) { return 0; }
			public boolean moveToFirst() { return true; }
			public String getString(int i) { return f.getPath(); }
		});
		shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		toast("上传成功");
		String photo = st("users", 0).get("photo").getAsString();
		// The uploaded path must start with the user's id, 1, after the photo folder, and userData
		// must hold the same path.
		assertTrue(photo, photo.startsWith("/Uploads/photo/1_"));
		assertEquals(photo, UserDetailUtil.userData.getStringValue("photo"));
	}

	@Test
	public void messagesAboutFavouritesPoints() {
		View v = uc("13800000001");
		Activity news = tapUc(v, R.id.user_center_xiaoxi, SystemNewsActivity.class).get();
		ListView nl = news.findViewById(R.id.system_news_list);
		nl.performItemClick(row(nl, 1), 1, 1);
		Activity detail = next(news, NewsDetailActivity.class).get();
		// Row 1 of the news list opens a detail whose title and content are checked together.
		assertEquals("五一活动|五一期间满１００减２０。", text(detail, R.id.news_detail_title) + "|" + text(detail, R.id.system_news_detail_content));
		Activity about = tapUc(v, R.id.user_center_guanyu, AboutActivity.class).get();
		waitFor(() -> text(about, R.id.about_text).startsWith("真人林外卖"));
		Activity fav = tapUc(v, R.id.user_center_shoucang, UserShoucangActivity.class).get();
		ListView fl = fav.findViewById(R.id.user_shoucang_list);
		View r0 = row(fl, 0);
		assertTrue(screenText(r0).contains("剁椒鱼头"));
		fl.performItemClick(r0, 0, 0);
		// Row 0 of the favourites must pass foodId 13 to the dish detail.
		assertEquals("13", next(fav, CaixiDetailActivity.class).getIntent().getStringExtra("foodId"));
		// The title button switches to a selecting mode; the row's radio then selects it, and the
		// delete must empty both the server's favs and the list.
		tap(fav, R.id.menu_title_right);
		r0.findViewById(R.id.user_shoucang_list_item_radio).performClick();
		tap(fav, R.id.user_shoucang_delete);
		waitFor(() -> server.state().getAsJsonArray("favs").size() == 0 && fl.getAdapter().getCount() == 0);
		Activity points = tapUc(v, R.id.user_center_jifen, UserJifenActivity.class).get();
		waitFor(() -> "5分".equals(text(points, R.id.user_jifen_num)));
	}

	private static void pick(Activity a, int field, String name) {
		tap(a, field);
		ListView l = ShadowDialog.getLatestDialog().findViewById(R.id.dingda_time_dialog_list);
		int pos = 0;
		while (!name.equals(l.getAdapter().getItem(pos))) pos++;
		l.performItemClick(null, pos, pos);
	}

	@Test
	public void addressesAddDefaultEditDelete() {
		ActivityController<DizhiGuanliActivity> dc = tapUc(uc("13800000001"), R.id.user_center_dizhi, DizhiGuanliActivity.class);
		DizhiGuanliActivity d = dc.get();
		ListView l = d.findViewById(R.id.dizhi_list);
		assertTrue(screenText(row(l, 0)).contains("岳麓区麓山南路1号"));
		Activity a = open(d, R.id.dizhi_guanli_new_dizhi, AddDizhiActivity.class);
		type(a, R.id.add_dizhi_username, "张三", R.id.add_dizhi_phone, "13800000001", R.id.add_dizhi_addr, "五一大道8号");
		tap(a, R.id.add_dizhi_diqu);
		// The area field refuses to open before a province is chosen.
		toast("请先选择省份");
		pick(a, R.id.add_dizhi_sheng, "湖南省");
		pick(a, R.id.add_dizhi_diqu, "长沙市");
		tap(a, R.id.add_dizhi_ismoren);
		tap(a, R.id.add_dizhi_new_dizhi);
		toast("添加成功");
		// The new address is stored at index 1 with info "province city" and status 1 because
		// default was ticked, while the first address drops to status 0.
		assertEquals("湖南省 长沙市|五一大道8号|28.23|1", fields(st("addresses", 1), "info", "detail", "lat", "status"));
		assertEquals(0, st("addresses", 0).get("status").getAsInt());
		// Pausing and resuming reloads the list so it shows two rows.
		dc.pause().resume();
		row(l, 1);
		// The adapter is remembered because setting a default replaces it, and that replacement is
		// what the wait below looks for.
		Object shown = l.getAdapter();
		row(l, 0).findViewById(R.id.dizhi_guanli_list_item_moren_img).performClick();
		waitFor(() -> l.getAdapter() != shown);
		assertEquals(1, st("addresses", 0).get("status").getAsInt());
		row(l, 1).findViewById(R.id.dizhi_guanli_list_item_edit).performClick();
		// Editing opens AddDizhiActivity filled with the row's data, here its province.
		Activity e = next(d, AddDizhiActivity.class).get();
		assertEquals("湖南省", text(e, R.id.add_dizhi_sheng_text));
		type(e, R.id.add_dizhi_addr, "五一大道9号");
		tap(e, R.id.add_dizhi_new_dizhi);
		toast("修改成功");
		// Row 0 is deleted, leaving one address whose detail is the edited text.
		row(l, 0).findViewById(R.id.dizhi_guanli_list_item_delete).performClick();
		waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals(1, server.state().getAsJsonArray("addresses").size());
		assertEquals("五一大道9号", st("addresses", 0).get("detail").getAsString());
	}

	/**
	 * Returns the edit screen so callers can check it stayed open after a refusal.
	 */
	private static Activity edit(Activity from, int open, Class<? extends Activity> c, int button, Object... idText) {
		Activity e = open(from, open, c);
		type(e, idText);
		tap(e, button);
		return e;
	}

	private static Activity changePwd(Activity d, String old) {
		return edit(d, R.id.user_detial_change_password, ChangePasswordActivity.class, R.id.change_password_btn, R.id.change_password_old_pwd, old,
				R.id.change_password_new_pwd, "654321", R.id.change_password_again_pwd, "654321");
	}

	@Test
	public void profileEditsNearbyToggleAndCity() {
		ActivityController<UserDetailActivity> dc = tapUc(uc("13800000002"), R.id.user_center_user_detail, UserDetailActivity.class);
		UserDetailActivity d = dc.get();
		// The phone number is shown masked, first three and last four digits kept.
		assertEquals("138****0002", text(d, R.id.user_detail_phone));
		CheckBox kg = d.findViewById(R.id.user_detail_show);
		assertTrue(kg.isChecked());
		kg.performClick();
		// Unticking the box must set nearstatus to 0 on the server.
		waitFor(() -> st("users", 1).get("nearstatus").getAsInt() == 0);
		edit(d, R.id.user_detial_change_name, ChangeNameActivity.class, R.id.change_name_btn, R.id.change_name_name, "李四四");
		toast("修改昵称成功");
		edit(d, R.id.user_detial_change_qianming, ChangeQianmingActivity.class, R.id.change_qianming_btn, R.id.change_qianming_name, "不吃香菜");
		toast("修改签名成功");
		Activity q = open(d, R.id.user_detial_change_phone, PhoneYanzhengActivity.class);
		assertEquals("父亲的姓名叫什么？", ((Spinner) q.findViewById(R.id.phone_yanzheng_question)).getSelectedItem());
		// The button on the security-question screen leads to ChangePhoneActivity.
		edit(q, R.id.phone_yanzheng_btn, ChangePhoneActivity.class, R.id.change_phone_btn, R.id.change_phone_num, "13912345678");
		toast("修改手机号成功");
		changePwd(d, "123456");
		toast("修改密码成功");
		edit(d, R.id.user_detial_change_identify, ChangeIdentifyActivity.class, R.id.change_identify_btn, R.id.change_identify_name, "李四",
				R.id.change_identify_identify, "430102199202021111");
		toast("修改身份证号成功");
		Activity city = open(d, R.id.user_detail_location_btn, LocationListActivity.class);
		waitFor(() -> "北京".equals(text(city, R.id.location_list_hot1)));
		tap(city, R.id.location_list_hot1);
		// Choosing the hot city sets atcity on the server and UserDetailUtil.lat to 39.9.
		waitFor(() -> "北京".equals(st("users", 1).get("atcity").getAsString()) && UserDetailUtil.lat == 39.9);
		dc.pause().resume();
		String s = screenText(d.getWindow().getDecorView());
		// After a reload every change shows, masked where needed; the 18-digit id keeps its first
		// 5 and last 6 digits.
		for (String t : new String[] { "李四四", "不吃香菜", "139****5678", "43010********021111", "北京" }) assertTrue(s, s.contains(t));
		assertEquals("不吃香菜|13912345678|654321|0|北京", fields(st("users", 1), "note", "usertel", "userpwd", "cardstatus", "atcity"));
	}

	@Test
	public void refusalsApprovedIdentityAndPickerFallback() {
		View v = uc("13800000001");
		Activity id = tapUc(v, R.id.user_center_shiming, ChangeIdentifyActivity.class).get();
		// For an approved identity the screen shows status and masked number and hides the submit
		// button.
		assertEquals("审核已通过|430102********01011234", text(id, R.id.change_identify_status) + "|" + text(id, R.id.user_identify_num));
		assertEquals(View.GONE, id.findViewById(R.id.change_identify_btn).getVisibility());
		Activity d = tapUc(v, R.id.user_center_user_detail, UserDetailActivity.class).get();
		Activity ph = edit(open(d, R.id.user_detial_change_phone, PhoneYanzhengActivity.class), R.id.phone_yanzheng_btn, ChangePhoneActivity.class,
				R.id.change_phone_btn, R.id.change_phone_num, "12345");
		// A five-digit number is refused with a toast.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		Activity p = changePwd(d, "111111");
		toast("原密码错误");
		assertTrue(!p.isFinishing() && !ph.isFinishing());
		// Both refusals leave the stored password and phone as they were.
		assertEquals("123456|13800000001", fields(st("users", 0), "userpwd", "usertel"));
		Activity a = open(tapUc(v, R.id.user_center_dizhi, DizhiGuanliActivity.class).get(), R.id.dizhi_guanli_new_dizhi, AddDizhiActivity.class);
		// A province typed in that is not in the list makes the area picker offer that same name,
		// which then fills the area field.
		type(a, R.id.add_dizhi_sheng_text, "某某省");
		pick(a, R.id.add_dizhi_diqu, "某某省");
		assertEquals("某某省", text(a, R.id.add_dizhi_diqu_text));
	}

	/** Lays the list out h pixels high with its first row at pos, binding rows again the way scrolling does. */
	private static ListView scroll(ListView l, int pos, int h) {
		// Selection is set before layout so the layout starts at pos and binds the rows there.
		l.setSelection(pos);
		l.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 1600, h);
		return l;
	}

	private static void add(String table, String json) {
		// Gson parses leniently here, so unquoted keys and single quotes in the test JSON are
		// accepted.
		server.state().getAsJsonArray(table).add(com.google.gson.JsonParser.parseString(json));
	}

	@Test
	public void favouritesLoadFailureScrolledSelectionAndFailedDelete() {
		// Five more favourites for user 1, foodid 14 to 18, give six with the seeded one.
		for (int f = 14; f <= 18; f++) add("favs", "{uid:1,foodid:" + f + "}");
		View v = uc("13800000001");
		// Offline before opening, so the load fails; tapping edit and delete on an empty list must
		// not crash.
		offline(true);
		ActivityController<UserShoucangActivity> fc = tapUc(v, R.id.user_center_shoucang, UserShoucangActivity.class);
		UserShoucangActivity fav = fc.get();
		toast("网络连接失败");
		tap(fav, R.id.menu_title_right);
		tap(fav, R.id.user_shoucang_delete);
		offline(false);
		fc.pause().resume();
		ListView fl = fav.findViewById(R.id.user_shoucang_list);
		waitFor(() -> fl.getAdapter() != null && fl.getAdapter().getCount() == 6);
		// At 150 pixels high only a few rows exist; row 0 is selected, then the list is scrolled
		// to 5 and back so its views are bound again for other rows.
		scroll(fl, 0, 150).getChildAt(0).findViewById(R.id.user_shoucang_list_item_radio).performClick();
		scroll(fl, 5, 150);
		scroll(fl, 0, 150);
		// Cleared so the wait below cannot match the earlier failure toast.
		ShadowToast.reset();
		offline(true);
		tap(fav, R.id.user_shoucang_delete);
		// An offline delete fails and must keep all six rows.
		toast("网络连接失败");
		assertEquals(6, fl.getAdapter().getCount());
		offline(false);
		tap(fav, R.id.user_shoucang_delete);
		// The online delete removes one row, and the five added favourites remain, so the
		// selection followed the row through the rebinding.
		waitFor(() -> fl.getAdapter().getCount() == 5);
		assertEquals("[{\"uid\":1,\"foodid\":14},{\"uid\":1,\"foodid\":15},{\"uid\":1,\"foodid\":16},{\"uid\":1,\"foodid\":17},{\"uid\":1,\"foodid\":18}]",
				server.state().getAsJsonArray("favs").toString());
	}

	@Test
	public void scrolledAddressRowsShowAndDeleteTheirOwnAddress() {
		// Adds five addresses for user 1 with ids 52 to 56 whose detail ends with numbers 2 to 6.
		for (int i = 2; i <= 6; i++)
			add("addresses", "{id:" + (50 + i) + ",uid:1,username:'张三',usertel:'13800000001',city:'湖南省',area:'长沙市',info:'湖南省 长沙市',detail:'麓山南路" + i
					+ "号',postcode:'410000',lat:'28.17',lng:'112.94',status:0}");
		DizhiGuanliActivity d = tapUc(uc("13800000001"), R.id.user_center_dizhi, DizhiGuanliActivity.class).get();
		ListView l = d.findViewById(R.id.dizhi_list);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 6);
		for (int p = 0; p <= 5; p++) scroll(l, p, 150);
		// Adapter position 5 minus the first visible position gives the child that shows the sixth
		// address.
		View last = l.getChildAt(5 - l.getFirstVisiblePosition());
		assertTrue(screenText(last), screenText(last).contains("麓山南路6号"));
		last.findViewById(R.id.dizhi_guanli_list_item_delete).performClick();
		waitFor(() -> server.state().getAsJsonArray("addresses").size() == 5);
		// The deleted address must be the one the row showed, not one bound to it earlier.
		assertTrue(!server.state().getAsJsonArray("addresses").toString().contains("麓山南路6号"));
	}

	@Test
	public void newAddressKeepsPostcodeAndGeocoderFailureEndsLoading() {
		Activity a = open(tapUc(uc("13800000001"), R.id.user_center_dizhi, DizhiGuanliActivity.class).get(), R.id.dizhi_guanli_new_dizhi, AddDizhiActivity.class);
		// The postcode is typed, and the same value must come out on the stored address.
		type(a, R.id.add_dizhi_username, "张三", R.id.add_dizhi_phone, "13800000001", R.id.add_dizhi_addr, "五一大道8号", R.id.add_dizhi_youbian, "410005");
		pick(a, R.id.add_dizhi_sheng, "湖南省");
		pick(a, R.id.add_dizhi_diqu, "长沙市");
		offline(true);
		tap(a, R.id.add_dizhi_new_dizhi);
		toast("网络连接失败");
		// After the offline failure the progress dialog must be hidden and the screen still open.
		assertTrue(!((AddDizhiActivity) a).pd.isShowing() && !a.isFinishing());
		offline(false);
		tap(a, R.id.add_dizhi_new_dizhi);
		toast("添加成功");
		assertEquals("五一大道8号|410005", fields(st("addresses", 1), "detail", "postcode"));
	}

	@Test
	public void shortStoredPhoneShowsInProfile() {
		// A six-digit stored phone is too short to mask and must appear as stored.
		st("users", 1).addProperty("usertel", "123456");
		UserDetailActivity d = tapUc(uc("13800000002"), R.id.user_center_user_detail, UserDetailActivity.class).get();
		assertEquals("123456", text(d, R.id.user_detail_phone));
	}
}
