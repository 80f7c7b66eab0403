/*
 * Exercises the ordering screens end to end. Each test logs in, opens home, taps through to a list
 * or detail screen built from the started intent, and checks both what the screen shows and what
 * the server recorded in server.state(). The helpers turn started intents into live activities
 * (next), wait for the order confirmation (confirm), lay lists out so their rows exist (row,
 * rowTexts) and count user 1's entries in a server list (rows). The tests rely on the server's
 * starting data: prices, titles, the minimum order price and user 1's existing favourite.
 */
package com.zenrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrelin.cs.CaixiDetailActivity;
import com.zenrelin.cs.GoodListActivity;
import com.zenrelin.cs.MainActivity;
import com.zenrelin.cs.QuerenDingdanActivity;
import com.zenrelin.cs.TaocanListActivity;
import com.zenrelin.cs.TuijianTodayActivity;
import com.zenrelin.cs.YexiaoListActivity;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Dish detail, fast food and drinks, late-night shops, recommendations / signature / set meals, hotpot. */
public class CatalogueJobsTest extends AppTestBase {
	/**
	 * This is the tail of the minimum-order toast. The full text is "起送价格为", then the minimum with
	 * two decimals, then this string; a minimum of 20 gives 起送价格为20.00 followed by SHORT.
	 */
	private static final String SHORT = "元，您选送的还差一点点哦～～";

	@Test
	public void dishDetailFavouriteCartAndBuyNow() {
		login();
		MainActivity main = home();
		main.findViewById(R.id.tuijian_1).performClick();
		CaixiDetailActivity d = next(main, CaixiDetailActivity.class);
		// The price shows that the dish reply has arrived. The carousel check then waits until all
		// three pages have their pictures set as backgrounds.
		waitFor(() -> text(d, R.id.caixi_detial_sum_money).equals("58元"));
		ViewPager pages = d.findViewById(R.id.caixi_detail_imgs);
		waitFor(() -> pages.getChildCount() == 3 && pages.getChildAt(0).getBackground() != null
				&& pages.getChildAt(1).getBackground() != null && pages.getChildAt(2).getBackground() != null);
		// The first favourite tap reports 取消收藏 and leaves no favs row for dish 13, so user 1
		// starts with this dish as a favourite. The second tap adds it back.
		d.findViewById(R.id.bRight).performClick();
		toast("取消收藏");
		assertEquals(0, rows("favs", "13"));
		d.findViewById(R.id.bRight).performClick();
		toast("收藏成功");
		assertEquals(1, rows("favs", "13"));
		d.findViewById(R.id.caixi_detial_gouwuche).performClick();
		toast("加入购物车成功");
		assertEquals(1, rows("carts", "13"));
		// Buying now skips the cart and opens the confirmation with only this dish, at count ×1.
		d.findViewById(R.id.caixi_detial_make_sure).performClick();
		confirm(d, "剁椒鱼头", "×1");
	}

	@Test
	public void fastFoodAndDrinksCountsCartAndOrder() {
		login();
		MainActivity main = home();
		main.findViewById(R.id.main_kuaican_btn).performClick();
		GoodListActivity g = next(main, GoodListActivity.class);
		ListView lv = g.findViewById(R.id.list_view_list);
		waitFor(() -> rowTexts(lv, R.id.list_view_list_item_title).equals("黄焖鸡米饭,宫保鸡丁饭,卤肉饭,牛肉面"));
		// Plus, plus, minus leaves one of the first dish. Its total of ￥18.00 is below the 20.00
		// minimum, so confirming shows the toast and starts nothing.
		View r0 = row(lv, 0);
		r0.findViewById(R.id.list_view_item_plus).performClick();
		r0.findViewById(R.id.list_view_item_plus).performClick();
		r0.findViewById(R.id.list_view_item_minus).performClick();
		assertEquals("1", text(r0, R.id.list_view_item_num));
		assertEquals("￥18.00", text(g, R.id.list_view_sum_money));
		g.findViewById(R.id.list_view_make_sure).performClick();
		assertEquals("起送价格为20.00" + SHORT, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(g).getNextStartedActivity());
		// The cart button stores the chosen dish, food id 5, as one carts row for user 1.
		g.findViewById(R.id.list_view_gouwuche).performClick();
		toast("加入购物车成功");
		assertEquals(1, rows("carts", "5"));
		// One item at position 2 brings the total count to two, and the confirmation lists both
		// dishes with ×2.
		row(lv, 2).findViewById(R.id.list_view_item_plus).performClick();
		assertEquals("2", text(g, R.id.good_list_buy_num));
		g.findViewById(R.id.list_view_make_sure).performClick();
		confirm(g, "黄焖鸡米饭,卤肉饭", "×2");

		// The set-meal button on home opens the same list screen, this time filled with drinks.
		main.findViewById(R.id.main_taocan_btn).performClick();
		ListView drinks = next(main, GoodListActivity.class).findViewById(R.id.list_view_list);
		waitFor(() -> rowTexts(drinks, R.id.list_view_list_item_title).equals("可乐,酸梅汤,青岛啤酒,鲜榨橙汁"));
	}

	@Test
	public void lateNightShopsSortAndFirstShopsMenu() {
		login();
		MainActivity main = home();
		main.findViewById(R.id.main_yexiao_btn).performClick();
		YexiaoListActivity y = next(main, YexiaoListActivity.class);
		ListView lv = y.findViewById(R.id.yexiao_list_view);
		// The first wait only checks for three shops; the order before any sort tap is not
		// asserted.
		waitFor(() -> rowTexts(lv, R.id.yexiao_list_view_item_title).split(",").length == 3);
		// Each sort header reverses its own order on a second tap. title2 gives one order and then
		// its reverse, and title3 does the same.
		y.findViewById(R.id.yexiao_list_title2).performClick();
		waitFor(() -> rowTexts(lv, R.id.yexiao_list_view_item_title).equals("深夜烧烤,老长沙夜宵,午夜粥铺"));
		y.findViewById(R.id.yexiao_list_title2).performClick();
		waitFor(() -> rowTexts(lv, R.id.yexiao_list_view_item_title).equals("午夜粥铺,老长沙夜宵,深夜烧烤"));
		y.findViewById(R.id.yexiao_list_title3).performClick();
		waitFor(() -> rowTexts(lv, R.id.yexiao_list_view_item_title).equals("老长沙夜宵,深夜烧烤,午夜粥铺"));
		y.findViewById(R.id.yexiao_list_title3).performClick();
		waitFor(() -> rowTexts(lv, R.id.yexiao_list_view_item_title).equals("午夜粥铺,深夜烧烤,老长沙夜宵"));
		// Position 0 is 午夜粥铺. It opens that shop's menu with companyid 3 in the intent and the
		// shop name as the title.
		lv.performItemClick(row(lv, 0), 0, 0);
		GoodListActivity g = next(y, GoodListActivity.class);
		assertEquals("3", g.getIntent().getStringExtra("companyid"));
		ListView menu = g.findViewById(R.id.list_view_list);
		waitFor(() -> rowTexts(menu, R.id.list_view_list_item_title).equals("皮蛋瘦肉粥,海鲜粥,小笼包"));
		assertEquals("午夜粥铺", text(g, R.id.menu_title_id));
		// One 海鲜粥 alone stays under this shop's 30.00 minimum. Adding a 小笼包 passes it, and
		// companyid 3 is carried on to the confirmation.
		row(menu, 1).findViewById(R.id.list_view_item_plus).performClick();
		g.findViewById(R.id.list_view_make_sure).performClick();
		assertEquals("起送价格为30.00" + SHORT, ShadowToast.getTextOfLatestToast());
		row(menu, 2).findViewById(R.id.list_view_item_plus).performClick();
		g.findViewById(R.id.list_view_make_sure).performClick();
		assertEquals("3", confirm(g, "海鲜粥,小笼包", "×2").getIntent().getStringExtra("companyid"));
	}

	@Test
	public void recommendationsSignatureDishesAndSetMeals() {
		login();
		MainActivity main = home();
		main.findViewById(R.id.more_food).performClick();
		TuijianTodayActivity t = next(main, TuijianTodayActivity.class);
		ListView lv = t.findViewById(R.id.tuijian_today_list);
		// The five recommendations come back in this order. Tapping position 2, 招牌烤鱼, opens its
		// detail at 78元.
		waitFor(() -> rowTexts(lv, R.id.tuijian_today_list_item_title).equals("剁椒鱼头,可乐,招牌烤鱼,黄焖鸡米饭,单人套餐"));
		lv.performItemClick(row(lv, 2), 2, 2);
		CaixiDetailActivity d = next(t, CaixiDetailActivity.class);
		waitFor(() -> text(d, R.id.caixi_detial_sum_money).equals("78元"));

		// The signature button opens its own detail screen. Its cart button stores food id 25, and
		// buying now confirms 招牌烤鱼 alone.
		main.findViewById(R.id.main_page_zhaopai_btn).performClick();
		ZhaoPaiDetailActivity z = next(main, ZhaoPaiDetailActivity.class);
		waitFor(() -> text(z, R.id.zhaopai_detail_sum_money).equals("78元"));
		z.findViewById(R.id.zhaopai_detail_gouwuche).performClick();
		toast("加入购物车成功");
		assertEquals(1, rows("carts", "25"));
		z.findViewById(R.id.zhaopai_detail_make_sure).performClick();
		confirm(z, "招牌烤鱼", "×1");

		// nothing on the home tab opens the set-meal list (only the unregistered MainPageActivity did): its intent
		TaocanListActivity s = Robolectric.buildActivity(TaocanListActivity.class,
				new Intent(main, TaocanListActivity.class).putExtra("title_name", "套餐")).setup().get();
		ListView sl = s.findViewById(R.id.taocan_list_list);
		waitFor(() -> rowTexts(sl, R.id.taocan_list_view_item_title).equals("单人套餐,双人套餐,家庭套餐,商务套餐"));
		row(sl, 1).findViewById(R.id.taocan_list_view_item_plus).performClick();
		s.findViewById(R.id.taocan_list_make_sure).performClick();
		confirm(s, "单人套餐", "×1");
	}

	@Test
	public void hotpotListAndDetailNeedOneOfEachToOrder() {
		// Seven copies of the first food, with ids 905 to 911 and titles 锅5 to 锅11, make eleven
		// pots. The first load shows ten and pulling up fetches the eleventh, so each page holds
		// ten.
		JsonArray foods = server.state().getAsJsonArray("foods");
		for (int i = 5; i <= 11; i++) {
			JsonObject f = foods.get(0).getAsJsonObject().deepCopy();
			f.addProperty("id", 900 + i);
			f.addProperty("title", "锅" + i);
			foods.add(f);
		}
		login();
		MainActivity main = home();
		main.findViewById(R.id.main_zaocan_btn).performClick();
		HuoguoListActivity h = next(main, HuoguoListActivity.class);
		String pots = "麻辣牛油锅,清汤菌菇锅,鸳鸯锅,番茄锅,锅5,锅6,锅7,锅8,锅9,锅10";
		waitFor(() -> rowTexts(h.huoguoList, R.id.huoguo_list_item_title).equals(pots));
		h.huoguoList.pullUpToRefresh();
		waitFor(() -> rowTexts(h.huoguoList, R.id.huoguo_list_item_title).equals(pots + ",锅11"));
		// Position 1 opens 麻辣牛油锅, the first pot, as the title check shows.
		h.huoguoList.performItemClick(row(h.huoguoList, 1), 1, 0);
		HuoguoDetailActivity d = next(h, HuoguoDetailActivity.class);
		// All three adapters must exist before the lists are read or tapped.
		waitFor(() -> d.peicaiAdapter != null && d.zhanliaoAdapter != null && d.headAdapter != null);
		assertEquals("麻辣牛油锅", text(d, R.id.menu_title_id));
		assertEquals("麻辣牛油锅", rowTexts(d.guodi, R.id.huoguo_detail_head_title));
		// Confirming needs a side dish and then a dipping sauce. Each missing choice gets its own
		// toast, and the side-dish toast comes first.
		d.makeSure.performClick();
		assertEquals("请选择配菜", ShadowToast.getTextOfLatestToast());
		row(d.peicai, 0).findViewById(R.id.huoguo_detail_item_plus).performClick();
		d.makeSure.performClick();
		assertEquals("请选择蘸料", ShadowToast.getTextOfLatestToast());
		row(d.zhanliao, 1).findViewById(R.id.huoguo_detail_item_plus).performClick();
		// The pot, one side dish and one sauce total ￥100.00. The confirmation lists all three as
		// ×3 and carries hotid 1.
		assertEquals("￥100.00", text(d, R.id.huoguo_detail_sum_money));
		d.makeSure.performClick();
		assertEquals("1", confirm(d, "麻辣牛油锅,麻酱,肥牛", "×3").getIntent().getStringExtra("hotid"));
	}

	@Test
	public void minimumOrderListsNeedToReachItDetailsToExceedIt() {
		// Setting the minimum to 18 makes it equal to one dish's price. The list screen lets an
		// 18.00 order through, but the detail screen refuses a dish at exactly 18元.
		server.state().addProperty("sendprice", 18);
		login();
		MainActivity main = home();
		main.findViewById(R.id.main_kuaican_btn).performClick();
		GoodListActivity g = next(main, GoodListActivity.class);
		ListView lv = g.findViewById(R.id.list_view_list);
		waitFor(() -> rowTexts(lv, R.id.list_view_list_item_title).startsWith("黄焖鸡米饭"));
		row(lv, 0).findViewById(R.id.list_view_item_plus).performClick();
		g.findViewById(R.id.list_view_make_sure).performClick();
		confirm(g, "黄焖鸡米饭", "×1");

		main.findViewById(R.id.tuijian_4).performClick();
		CaixiDetailActivity d = next(main, CaixiDetailActivity.class);
		waitFor(() -> text(d, R.id.caixi_detial_sum_money).equals("18元"));
		d.findViewById(R.id.caixi_detial_make_sure).performClick();
		assertEquals("起送价格为18.00" + SHORT, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void tapsBeforeTheReplyAndLeavingTheDishCarousel() {
		login();
		MainActivity main = home();
		main.findViewById(R.id.tuijian_1).performClick();
		// Only the intents are taken here. The screens are built later while the server is held,
		// so their taps land before any reply.
		Intent dish = shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.main_kuaican_btn).performClick();
		Intent fast = shadowOf(main).getNextStartedActivity();
		ActivityController<CaixiDetailActivity> dc;
		GoodListActivity g;
		TaocanListActivity s;
		synchronized (server) {// the server answers nothing until the taps are done
			dc = Robolectric.buildActivity(CaixiDetailActivity.class, dish).setup();
			dc.get().findViewById(R.id.caixi_detial_gouwuche).performClick();
			dc.get().findViewById(R.id.bRight).performClick();
			dc.get().findViewById(R.id.caixi_detial_make_sure).performClick();
			g = Robolectric.buildActivity(GoodListActivity.class, fast).setup().get();
			g.findViewById(R.id.list_view_gouwuche).performClick();
			s = Robolectric.buildActivity(TaocanListActivity.class,
					new Intent(main, TaocanListActivity.class).putExtra("title_name", "套餐")).setup().get();
			s.findViewById(R.id.taocan_list_gouwuche).performClick();
		}
		CaixiDetailActivity d = dc.get();
		// Once the replies arrive, each screen's cart tap is repeated, and the test waits for one
		// carts row per screen, three in all.
		waitFor(() -> text(d, R.id.caixi_detial_sum_money).equals("58元"));
		d.findViewById(R.id.caixi_detial_gouwuche).performClick();
		waitFor(() -> rows("carts", "13") == 1);
		ListView lv = g.findViewById(R.id.list_view_list);
		waitFor(() -> rowTexts(lv, R.id.list_view_list_item_title).startsWith("黄焖鸡米饭"));
		row(lv, 0).findViewById(R.id.list_view_item_plus).performClick();
		g.findViewById(R.id.list_view_gouwuche).performClick();
		waitFor(() -> rows("carts", "5") == 1);
		ListView sl = s.findViewById(R.id.taocan_list_list);
		waitFor(() -> rowTexts(sl, R.id.taocan_list_view_item_title).startsWith("单人套餐"));
		row(sl, 1).findViewById(R.id.taocan_list_view_item_plus).performClick();
		s.findViewById(R.id.taocan_list_gouwuche).performClick();
		waitFor(() -> server.state().getAsJsonArray("carts").size() == 3);

		// the dish's picture carousel stops once the screen is gone
		ViewPager pages = d.findViewById(R.id.caixi_detail_imgs);
		// Three seconds of looper time move the carousel to item 2. After the screen is destroyed,
		// six more seconds leave it there, which shows its timer stops with the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, pages.getCurrentItem());
		dc.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(2, pages.getCurrentItem());
	}

	private static MainActivity home() {
		// Also waits until LocationApplication.price equals the server's sendprice, so
		// minimum-order checks use this test's value and not an earlier one.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		double min = server.state().get("sendprice").getAsDouble();
		waitFor(() -> text(main, R.id.tuijian_4_text).length() > 0 && LocationApplication.price == min);
		return main;
	}

	private static void login() {
		// Logs in with the fixed test account and returns once UserDetailUtil.userData is set. The
		// rows helper treats this account as uid 1.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) l.findViewById(R.id.login_username)).setText("13800000001");
		((TextView) l.findViewById(R.id.login_pwd)).setText("123456");
		l.findViewById(R.id.login_btn).performClick();
		waitFor(() -> UserDetailUtil.userData != null);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		// Each call takes the oldest started intent not yet taken. The class name must match
		// before setup() builds the screen and runs it through to resume.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return (T) Robolectric.buildActivity(c, i).setup().get();
	}

	private static QuerenDingdanActivity confirm(Activity from, String titles, String count) {
		QuerenDingdanActivity q = next(from, QuerenDingdanActivity.class);
		// The phone field is filled by a reply, so its text marks the confirmation as loaded
		// before titles and the total count are compared.
		waitFor(() -> text(q, R.id.queren_dingdan_phone).length() > 0);
		assertEquals(titles, rowTexts(q.findViewById(R.id.queren_dingdan_list), R.id.queren_dingdan_list_item_title));
		assertEquals(count, text(q, R.id.dingdan_bottom_num));
		return q;
	}

	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Rows of user 1 in a server list for one dish. */
	private static int rows(String list, String foodid) {
		// Both ids are compared as strings, so numbers and numeric strings in the JSON match
		// alike. For example, rows("carts", "13") counts user 1's carts entries for food 13.
		int n = 0;
		for (JsonElement e : server.state().getAsJsonArray(list))
			if (e.getAsJsonObject().get("uid").getAsString().equals("1") && e.getAsJsonObject().get("foodid").getAsString().equals(foodid)) n++;
		return n;
	}

	private static String text(Object in, int id) {
		// Accepts an Activity or a View as the place to search; anything else fails the cast.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static View row(ListView lv, int position) {
		// Measuring and laying the list out at a fixed 720×6000 makes it create child views for
		// its rows. The adapter position is then turned into a child index, and a position that
		// was not laid out gives null.
		lv.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 6000);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String rowTexts(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		// Lays the list out once, then reads the given id from every child that has it and joins
		// the texts with commas. Children without that id are skipped, and no match gives an empty
		// string.
		row(lv, 0);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(id) != null) out.add(text(lv.getChildAt(i), id));
		return String.join(",", out);
	}

	@Test
	public void signatureDishesStopTurningOnLeaveAndBearNoDishes() {
		login();
		MainActivity main = home();
		main.findViewById(R.id.main_page_zhaopai_btn).performClick();
		ActivityController<ZhaoPaiDetailActivity> c = Robolectric.buildActivity(ZhaoPaiDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		waitFor(() -> text(c.get(), R.id.zhaopai_detail_sum_money).equals("78元"));
		ViewPager pages = c.get().findViewById(R.id.zhaopai_detail_imgs);
		// The page on show is noted. Fifteen seconds after destroy it is unchanged, so the
		// carousel no longer turns.
		int shown = pages.getCurrentItem();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(shown, pages.getCurrentItem());

		// Removing every food with classid 7 leaves this screen with an empty list. Once foodList
		// is set, the cart and buy taps start no screen.
		server.state().getAsJsonArray("foods").asList().removeIf(f -> f.getAsJsonObject().get("classid").getAsInt() == 7);
		main.findViewById(R.id.main_page_zhaopai_btn).performClick();
		ZhaoPaiDetailActivity z = next(main, ZhaoPaiDetailActivity.class);
		waitFor(() -> z.foodList != null);
		z.findViewById(R.id.zhaopai_detail_gouwuche).performClick();
		z.findViewById(R.id.zhaopai_detail_make_sure).performClick();
		assertNull(shadowOf(z).getNextStartedActivity());
	}
}
