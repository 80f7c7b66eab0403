/*
 * Drives the home screen and what it opens: recommendations and banners, daily sign-in, the
 * category grids with their sort headers, and the city list with its letter bar, search and hot
 * cities. Helpers start MainActivity and wait for its replies, follow a started intent into a
 * built activity, log in, and read grids, group headers and hot cities. Tests check both the
 * screens and the server's saved state. Tests that need a screen to wait hold the server's lock
 * with synchronized (server), and MainActivity is paused and resumed around the screens it opens.
 */
package com.zenrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenrelin.cs.CaixiMainActivity;
import com.zenrelin.cs.LocationListActivity;
import com.zenrelin.cs.MainActivity;
import com.zenrelin.cs.adapter.listview.CustomPagerAdapter;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeJobsTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		// Both texts are filled in by replies, so waiting for them marks the home screen as
		// loaded.
		waitFor(() -> text(m, R.id.tuijian_4_text).length() > 0 && text(m, R.id.main_title_location_text).length() > 0);
		return c;
	}

	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Running the looper once first lets a start posted from a click happen before the intent
		// is taken. A missing intent fails with "nothing started".
		waitFor(() -> true);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static void login(LoginActivity l) {
		((EditText) l.findViewById(R.id.login_username)).setText("13800000001");
		((EditText) l.findViewById(R.id.login_pwd)).setText("123456");
		l.findViewById(R.id.login_btn).performClick();
		// Also waits for the login screen to finish itself after the successful login.
		waitFor(() -> UserDetailUtil.userData != null && l.isFinishing());
	}

	private static void waitToast(String t) {
		waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Counts user 1's points entries of type 签到, one per successful sign-in.
	 */
	private static int signIns() {
		int n = 0;
		for (com.google.gson.JsonElement e : server.state().getAsJsonArray("points")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("uid").getAsInt() == 1 && "签到".equals(p.get("type").getAsString())) n++;
		}
		return n;
	}

	private static JsonObject user1() {
		// The first users entry is the account that login uses; the atcity and cityid checks read
		// it.
		return server.state().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	@Test
	public void startShowsHomeAndDailySignIn() {
		ActivityController<MainActivity> c = startMain();
		MainActivity m = c.get();
		ViewPager banner = (ViewPager) m.findViewById(R.id.viewpager);
		assertTrue(banner.getAdapter() instanceof CustomPagerAdapter);
		// Three banners give five pages but three indicator dots, so the adapter carries two more
		// pages than there are pictures.
		assertEquals(3 + 2, banner.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) m.findViewById(R.id.point_layout)).getChildCount());
		assertEquals(Arrays.asList("剁椒鱼头", "可乐", "招牌烤鱼", "黄焖鸡米饭"), Arrays.asList(text(m, R.id.tuijian_1_text),
				text(m, R.id.tuijian_2_text), text(m, R.id.tuijian_3_text), text(m, R.id.tuijian_4_text)));
		assertEquals("长沙", text(m, R.id.main_title_location_text));

		// While logged out, the personal button asks whether to log in. The positive button opens
		// LoginActivity, and main is paused and resumed around it, as when another screen covers
		// it.
		m.findViewById(R.id.bPersonal).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您未登录，是否登录？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		c.pause();
		login(follow(m, LoginActivity.class));
		c.resume();

		// Once logged in, the same button signs in for the day. The first tap adds one points row;
		// the second only shows a toast and adds nothing.
		m.findViewById(R.id.bPersonal).performClick();
		waitToast("签到成功");
		assertEquals(1, signIns());
		m.findViewById(R.id.bPersonal).performClick();
		waitToast("今天已经签到过了");
		assertEquals(1, signIns());
	}

	@Test
	public void bannerTapOpensAdPage() {
		MainActivity m = startMain().get();
		ViewPager banner = (ViewPager) m.findViewById(R.id.viewpager);
		View shown = null;
		// The child whose left edge equals the pager's scrollX is the page on screen, and the
		// current item is 1.
		for (int i = 0; i < banner.getChildCount(); i++)
			if (banner.getChildAt(i).getLeft() == banner.getScrollX()) shown = banner.getChildAt(i);
		assertEquals(1, banner.getCurrentItem());
		shown.performClick();
		// Tapping that page opens ContentActivity, whose title and web content come from the
		// banner's ad.
		ContentActivity ad = follow(m, ContentActivity.class);
		assertTrue(screenText(ad.getWindow().getDecorView()).contains("广告介绍"));
		String html = shadowOf((WebView) ad.findViewById(R.id.content_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("新店开业，全场八折"));
	}

	@Test
	public void chooseCitySavesToAccountAndHome() {
		login(Robolectric.buildActivity(LoginActivity.class).setup().get());
		ActivityController<MainActivity> c = startMain();
		LocationListActivity l = openCities(c);
		ExpandableListView list = (ExpandableListView) l.findViewById(R.id.elist);
		assertEquals(Arrays.asList("北京", "长沙", "成都", "重庆", "广州", "杭州", "上海", "深圳"), hot(l));
		assertEquals(Arrays.asList("A", "B", "C", "G", "H", "N", "S", "W", "X"), groups(list));
		assertEquals("长沙", text(l, R.id.location_list_now));

		// Touching C scrolls the list so that group 2, the third group, is the first row on
		// screen.
		touchLetter(l, "C");
		assertEquals(ExpandableListView.getPackedPositionForGroup(2),
				list.getExpandableListPosition(list.getFirstVisiblePosition()));

		// Searching sh keeps only group S, with two cities. Counting the group row as position 0,
		// flat position 2 is the second of those cities.
		search(l, "sh");
		assertEquals(Arrays.asList("S"), groups(list));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		synchronized (server) {// the screen stays until the server has saved the city
			list.performItemClick(null, 2, 0);
			waitFor(() -> true);
			assertFalse(l.isFinishing());
		}
		waitFor(l::isFinishing);
		// Saving updates both the app's userData and the server's user 1, including cityid 11. The
		// chosen city's latitude, 22.54, reaches UserDetailUtil.lat before main resumes with the
		// new title.
		waitFor(() -> "深圳".equals(UserDetailUtil.userData.getStringValue("atcity")));
		assertEquals("深圳", user1().get("atcity").getAsString());
		assertEquals(11, user1().get("cityid").getAsInt());
		waitFor(() -> UserDetailUtil.lat == 22.54);
		c.resume();
		assertEquals("深圳", text(c.get(), R.id.main_title_location_text));
	}

	@Test
	public void categoryGridsAndSorting() {
		MainActivity m = startMain().get();
		// Each button opens the category screen with its own title and first dish. The banner
		// there holds two pictures plus two extra pages.
		String[][] want = { { "湘系", "剁椒鱼头" }, { "川系", "水煮鱼" }, { "套餐", "单人套餐" } };
		int[] buttons = { R.id.main_page_xiangcai_btn, R.id.main_page_chuancai_btn, R.id.main_page_yuecai_btn };
		CaixiMainActivity hunan = null;
		for (int k = 0; k < 3; k++) {
			m.findViewById(buttons[k]).performClick();
			CaixiMainActivity a = follow(m, CaixiMainActivity.class);
			ViewPager banner = (ViewPager) a.findViewById(R.id.caixi_main_viewpager);
			waitFor(() -> grid(a).size() == 4 && banner.getAdapter() != null);
			assertEquals(want[k][0], text(a, R.id.menu_title_id));
			assertEquals(want[k][1], grid(a).get(0));
			assertEquals(2 + 2, banner.getAdapter().getCount());
			if (k == 0) hunan = a;
		}
		CaixiMainActivity a = hunan;
		// On 湘系, tapping title1 sorts one way and tapping it again reverses. title2 and title3
		// each give their own order. Tapping title2 after title3 brings back the order title2 gave
		// before, rather than reversing it.
		a.findViewById(R.id.caixi_main_title1).performClick();
		waitFor(() -> grid(a).get(0).equals("口味虾"));
		assertEquals(Arrays.asList("口味虾", "剁椒鱼头", "毛氏红烧肉", "辣椒炒肉"), grid(a));
		a.findViewById(R.id.caixi_main_title1).performClick();
		waitFor(() -> grid(a).get(0).equals("辣椒炒肉"));
		assertEquals(Arrays.asList("辣椒炒肉", "毛氏红烧肉", "剁椒鱼头", "口味虾"), grid(a));
		a.findViewById(R.id.caixi_main_title2).performClick();
		waitFor(() -> grid(a).get(1).equals("剁椒鱼头"));
		assertEquals(Arrays.asList("辣椒炒肉", "剁椒鱼头", "毛氏红烧肉", "口味虾"), grid(a));
		a.findViewById(R.id.caixi_main_title3).performClick();
		waitFor(() -> grid(a).get(0).equals("剁椒鱼头"));
		assertEquals(Arrays.asList("剁椒鱼头", "辣椒炒肉", "毛氏红烧肉", "口味虾"), grid(a));
		a.findViewById(R.id.caixi_main_title2).performClick();
		waitFor(() -> grid(a).equals(Arrays.asList("辣椒炒肉", "剁椒鱼头", "毛氏红烧肉", "口味虾")));
	}

	@Test
	public void cityListRules() {
		ActivityController<MainActivity> c = startMain();
		LocationListActivity l = openCities(c);
		ExpandableListView list = (ExpandableListView) l.findViewById(R.id.elist);
		// There is no D group, so touching D leaves the list at the top.
		touchLetter(l, "D");
		assertEquals(0, list.getFirstVisiblePosition());
		// Searching s keeps all nine groups, and zz matches none.
		search(l, "s");
		assertEquals(9, list.getExpandableListAdapter().getGroupCount());
		search(l, "zz");
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		// While logged out, a hot city closes the screen at once and sets the home title and
		// latitude, but the server's user keeps 长沙.
		assertEquals("上海", hot(l).get(6));
		l.findViewById(R.id.location_list_hot7).performClick();
		assertTrue(l.isFinishing());
		c.resume();
		assertEquals("上海", text(c.get(), R.id.main_title_location_text));
		assertEquals("长沙", user1().get("atcity").getAsString());
		waitFor(() -> UserDetailUtil.lat == 31.23);

		// Once logged in, the screen stays open until the server has saved the city; the title and
		// latitude then follow as before.
		login(Robolectric.buildActivity(LoginActivity.class).setup().get());
		l = openCities(c);
		synchronized (server) {
			l.findViewById(R.id.location_list_hot1).performClick();
			waitFor(() -> true);
			assertFalse(l.isFinishing());
		}
		waitFor(() -> "北京".equals(user1().get("atcity").getAsString()));
		waitFor(l::isFinishing);
		waitFor(() -> UserDetailUtil.lat == 39.9);
		c.resume();
		assertEquals("北京", text(c.get(), R.id.main_title_location_text));
	}

	@Test
	public void categoryBannerEdgesAndSortAfterFailedList() {
		MainActivity m = startMain().get();
		m.findViewById(R.id.main_page_xiangcai_btn).performClick();
		ActivityController<CaixiMainActivity> hunan = Robolectric.buildActivity(CaixiMainActivity.class,
				shadowOf(m).getNextStartedActivity()).setup();
		ViewPager banner = (ViewPager) hunan.get().findViewById(R.id.caixi_main_viewpager);
		waitFor(() -> banner.getAdapter() != null);
		// Seven seconds move the category banner to item 2. After destroy, fourteen more seconds
		// leave it there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(2, banner.getCurrentItem());
		hunan.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertEquals(2, banner.getCurrentItem());

		// An empty banner list for chuan still lets the grid load and its sort work.
		server.state().getAsJsonObject("catebanners").add("chuan", new JsonArray());
		m.findViewById(R.id.main_page_chuancai_btn).performClick();
		CaixiMainActivity chuan = follow(m, CaixiMainActivity.class);
		waitFor(() -> grid(chuan).size() == 4);
		chuan.findViewById(R.id.caixi_main_title2).performClick();
		waitFor(() -> grid(chuan).equals(Arrays.asList("麻婆豆腐", "回锅肉", "水煮鱼", "夫妻肺片")));

		// With the server stopped, the category list fails with the network toast. After a restart
		// on the same port, a sort tap on that same screen loads and sorts the list.
		server.stop();
		m.findViewById(R.id.main_page_xiangcai_btn).performClick();
		CaixiMainActivity failed = follow(m, CaixiMainActivity.class);
		waitToast("网络连接失败");
		server = BackendServer.start(Integer.parseInt(System.getProperty("zenrelin.server").replaceAll(".*:", "")));
		failed.findViewById(R.id.caixi_main_title1).performClick();
		waitFor(() -> grid(failed).equals(Arrays.asList("口味虾", "剁椒鱼头", "毛氏红烧肉", "辣椒炒肉")));
	}

	@Test
	public void currentCityOutsideHotCitiesAndLetterBeforeLoad() {
		// Sets the located city to 南京, with its latitude and longitude, a city outside the hot
		// list. The finally block clears the property so later tests locate normally.
		System.setProperty("zenrelin.location", "南京,32.06,118.8");
		try {
			ActivityController<MainActivity> c = startMain();
			LocationListActivity l;
			// The letter is touched before the city list has arrived, and the screen must still
			// work once the list comes.
			synchronized (server) {// the city list has not come yet
				c.get().findViewById(R.id.main_title_location).performClick();
				l = follow(c.get(), LocationListActivity.class);
				touchLetter(l, "C");
			}
			waitFor(() -> ((ExpandableListView) l.findViewById(R.id.elist)).getExpandableListAdapter() != null);
			l.findViewById(R.id.location_list_hot1).performClick();
			waitFor(() -> UserDetailUtil.lat == 39.9);
			login(Robolectric.buildActivity(LoginActivity.class).setup().get());
			LocationListActivity now = openCities(c);
			// The current-city entry shows 南京. Choosing it closes the screen and sets the
			// latitude, but cityId stays null and the server's city is unchanged.
			assertEquals("南京", text(now, R.id.location_list_now));
			now.findViewById(R.id.location_list_now).performClick();
			waitFor(now::isFinishing);
			assertNull(UserDetailUtil.cityId);
			waitFor(() -> UserDetailUtil.lat == 32.06);
			assertEquals("长沙", user1().get("atcity").getAsString());
		} finally {
			System.clearProperty("zenrelin.location");
		}
	}

	private static LocationListActivity openCities(ActivityController<MainActivity> c) {
		c.get().findViewById(R.id.main_title_location).performClick();
		// Main is paused, as when the city screen covers it; callers resume it to see the new
		// title.
		c.pause();
		LocationListActivity l = follow(c.get(), LocationListActivity.class);
		waitFor(() -> ((ExpandableListView) l.findViewById(R.id.elist)).getExpandableListAdapter() != null);
		return l;
	}

	private static void search(Activity l, String key) {
		ExpandableListView list = (ExpandableListView) l.findViewById(R.id.elist);
		Object before = list.getExpandableListAdapter();
		((EditText) l.findViewById(R.id.menu_title_text)).setText(key);
		// Each search replaces the adapter, so a new adapter object marks the search as applied.
		waitFor(() -> list.getExpandableListAdapter() != before);
	}

	private static List<String> grid(Activity a) {
		GridView g = (GridView) a.findViewById(R.id.caixi_main_gridview);
		List<String> out = new ArrayList<String>();
		// Item views are made through getView, so titles are read without laying the grid out.
		// With no adapter the list is empty.
		for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++)
			out.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.caixi_grid_view_item_title)).getText().toString());
		return out;
	}

	private static List<String> hot(Activity l) {
		int[] ids = { R.id.location_list_hot1, R.id.location_list_hot2, R.id.location_list_hot3, R.id.location_list_hot4,
				R.id.location_list_hot5, R.id.location_list_hot6, R.id.location_list_hot7, R.id.location_list_hot8 };
		List<String> out = new ArrayList<String>();
		for (int id : ids) out.add(text(l, id));
		return out;
	}

	private static List<String> groups(ExpandableListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
			out.add(String.valueOf(list.getExpandableListAdapter().getGroup(i)));
		return out;
	}

	private static void touchLetter(Activity l, String letter) {
		View bar = l.findViewById(R.id.assort);
		// The bar is split into 27 equal slots, A to Z and then #, and the touch lands in the
		// middle of the letter's slot. For C on a 540-pixel bar, y = 2.5 × 540 / 27 = 50.
		float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		waitFor(() -> true);
	}

	@Test
	public void homeWithoutPicturesOrFourRecommendations() {
		// With no banners the pager is empty, and with only two recommendations only slots 1 and 2
		// are filled. Tapping the empty third slot must leave the first slot still opening its
		// detail.
		server.state().add("banners", new com.google.gson.JsonArray());
		server.state().add("recommend", com.google.gson.JsonParser.parseString("[13,21]"));
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "可乐".equals(text(m, R.id.tuijian_2_text)));
		assertEquals(0, ((ViewPager) m.findViewById(R.id.viewpager)).getAdapter().getCount());
		m.findViewById(R.id.tuijian_3).performClick();
		m.findViewById(R.id.tuijian_1).performClick();
		follow(m, com.zenrelin.cs.CaixiDetailActivity.class);
		// Banners sent as a string rather than an array must still let home load its
		// recommendations.
		server.state().addProperty("banners", "");
		MainActivity f = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "可乐".equals(text(f, R.id.tuijian_2_text)));
	}
}
