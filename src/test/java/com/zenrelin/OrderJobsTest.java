/*
 * Drives the ordering screens end to end under Robolectric against a shared test server, whose
 * JSON state (carts, orders, points) the tests seed and later inspect. A test adds rows with
 * cartRow or order before logging in through loginAt at a bottom tab, so the tab loads them. It
 * then waits for lists to fill, taps views and opens each started activity with follow. It checks
 * shown text, toasts and the server rows that each action changed. mc keeps the MainActivity
 * controller from loginAt so that later steps reach the same main screen.
 */
package com.zenrelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.WXPayAPI;
import com.zenrelin.cs.MainActivity;
import com.zenrelin.cs.QuerenDingdanActivity;
import com.zenrelin.cs.ZhifuDingdanActivity;
import com.zenrelin.cs.adapter.viewpager.BillDetailViewpagerAdapter;
import com.zenrelin.cs.dialog.SongdaTimeDialog;
import com.zenrelin.cs.dingdan.BillCompleteActivity;
import com.zenrelin.cs.dingdan.BillPinglunActivity;
import com.zenrelin.cs.dingdan.BillUnCompleteActivity;
import com.zenrelin.cs.usercenter.AddDizhiActivity;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.util.UserDetailUtil;
import com.zenrelin.cs.util.ZhifuResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderJobsTest extends AppTestBase {
	/**
	 * Set by loginAt; payNewAndUnpaidOrder reads it again to return to the main screen.
	 */
	private ActivityController<MainActivity> mc;

	/** Opens MainActivity, taps a bottom tab, answers the login prompt and logs in with LoginActivity. */
	private MainActivity loginAt(int tabId, String usernum) {
		mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		main.findViewById(tabId).performClick();
		// A tab tapped while logged out shows an alert whose positive button starts LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is already true, so this call is used only for the work waitFor does
		// before it checks.
		waitFor(() -> true);
		LoginActivity login = follow(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username)).setText(usernum);
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes its activity on success; waiting for that keeps the resume below from
		// running before the session exists.
		waitFor(() -> login.isFinishing());
		// Pause and resume act out a return from LoginActivity, so the main screen picks up the
		// logged-in state.
		mc.pause().resume();
		return main;
	}

	private static JsonArray arr(String key) {
		return server.state().getAsJsonArray(key);
	}

	/**
	 * Gson's parser is lenient, which lets the row text use unquoted keys and single quotes;
	 * companyid is stored as text.
	 */
	private static void cartRow(int cartid, int uid, int foodid, int number) {
		arr("carts").add(JsonParser.parseString("{cartid:" + cartid + ",uid:" + uid + ",foodid:" + foodid
				+ ",companyid:'0',number:" + number + ",createtime:'2024-05-03 12:00:00'}"));
	}

	/**
	 * A linear search by integer field that returns the live JsonObject, so edits through it
	 * change server state directly; null when no row matches.
	 */
	private static JsonObject row(String key, String field, int id) {
		for (JsonElement e : arr(key)) if (e.getAsJsonObject().get(field).getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	/** Logs in at the cart tab with two rows in the cart (2 x 28 + 1 x 58) and taps 结算; gives the confirm screen. */
	private QuerenDingdanActivity checkout(String usernum, int uid, Runnable beforeTap) {
		// 2 × 28 + 1 × 58 = 114; with the ￥5 delivery fee the confirm screen shows ￥119.00.
		cartRow(501, uid, 14, 2);
		cartRow(502, uid, 17, 1);
		MainActivity main = loginAt(R.id.main_bottom_shopping_car, usernum);
		// Index 2 of main.list is the cart tab's page.
		ListView lv = main.list.get(2).showView.findViewById(R.id.shop_car_list);
		waitFor(() -> lv.getChildCount() == 2);
		// beforeTap runs after the list has drawn but before checkout, so a test can change the
		// server state the confirm screen then loads.
		beforeTap.run();
		main.list.get(2).showView.findViewById(R.id.shop_car_btn).performClick();
		return follow(main, QuerenDingdanActivity.class);
	}

	private static void order(int id, int paystatus) {
		// Copies the first existing order so that every field the screens read is present, then
		// overrides id, title, trade number, pay status and send status.
		JsonObject o = arr("orders").get(0).getAsJsonObject().deepCopy();
		o.addProperty("orderid", id);
		o.addProperty("title", "订单" + id);
		o.addProperty("tradenum", "T" + id);
		o.addProperty("paystatus", paystatus);
		o.addProperty("sendid", 57);
		o.addProperty("sendtitle", "配送中");
		arr("orders").add(o);
	}

	/**
	 * Asserts that the next started intent targets cls and builds the activity from that same
	 * intent, so its extras arrive; this fails if nothing was started.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Pages are told apart by adapter: page 0 uses unListAdapter and page 1 uses listAdapter. The
	 * result is null until the adapter and page exist, which is why callers wait for it.
	 */
	private static ListView billList(MainActivity main, int page) {
		ViewPager vp = main.list.get(3).showView.findViewById(R.id.dingdan_detail_viewpager1);
		BillDetailViewpagerAdapter a = (BillDetailViewpagerAdapter) vp.getAdapter();
		for (int i = 0; a != null && i < vp.getChildCount(); i++) {
			ListView l = vp.getChildAt(i).findViewById(R.id.bill_viewpager_item_list);
			if (l.getAdapter() != null && l.getAdapter() == (page == 0 ? a.unListAdapter : a.listAdapter)) return l;
		}
		return null;
	}

	@Test
	public void confirmOrderCashOnDelivery() {
		QuerenDingdanActivity q = checkout("13800000001", 1, () -> {});
		View root = q.findViewById(android.R.id.content);
		waitFor(() -> q.type != null && q.addressData != null);
		assertTrue(screenText(root).matches("(?s).*13800000001\n湖南省 长沙市岳麓区麓山南路1号\n.*辣椒炒肉\n×2\n.*送达时间\n立即送达\n配送费\n￥5\n.*×3\n￥119.00\n.*"));
		q.findViewById(R.id.queren_dingdan_songda).performClick();
		ListView times = ((SongdaTimeDialog) ShadowDialog.getLatestDialog()).timeList;
		// The third entry of the delivery-time dialog is the 11:30-12:00 slot.
		times.performItemClick(times.getChildAt(2), 2, 2);
		assertEquals("11:30-12:00", q.songdaTime.getText().toString());
		// After candao is chosen, placing the order saves it with total 119, paytype 66 and
		// paystatus 52 at the chosen time, then empties the cart.
		q.findViewById(R.id.queren_dingdan_candao).performClick();
		q.findViewById(R.id.queren_dingdan_xiadan).performClick();
		waitFor(() -> arr("orders").size() == 2 && q.isFinishing());
		assertTrue(arr("orders").get(1).toString().matches(".*\"allprice\":119,\"paytype\":66,\"paystatus\":52,.*\"sendtime\":\"11:30-12:00\".*"));
		assertEquals(0, arr("carts").size());
	}

	@Test
	public void payNewAndUnpaidOrder() {
		QuerenDingdanActivity q = checkout("13800000001", 1, () -> {});
		waitFor(() -> q.type != null);
		// Without candao chosen, placing the order opens the pay screen instead.
		q.findViewById(R.id.queren_dingdan_xiadan).performClick();
		ZhifuDingdanActivity z = follow(q, ZhifuDingdanActivity.class);
		z.findViewById(R.id.zhifu_dingdan_submit).performClick();
		String[] seen = { null };
		// The app's own callback is kept and still run on cancel, so the screen handles the cancel
		// while the test records which outcome arrived.
		ZhifuResult app = UserDetailUtil.zhifuResult;
		UserDetailUtil.zhifuResult = new ZhifuResult() {
			public void onSuccess() { seen[0] = "paid"; }
			public void onError() { seen[0] = "error"; }
			public void onCancel() { seen[0] = "cancel"; app.onCancel(); }
		};
		waitFor(() -> seen[0] != null);
		// The first pay attempt is cancelled: the screen stays open, no success toast appears, and
		// the new order stays unpaid at paystatus 53.
		assertEquals("cancel", seen[0]);
		assertFalse(z.isFinishing() || "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject o = arr("orders").get(1).getAsJsonObject();
		assertEquals(53, o.get("paystatus").getAsInt());
		MainActivity main = mc.get();
		main.findViewById(R.id.main_bottom_bill_detail).performClick();
		waitFor(() -> billList(main, 0) != null && billList(main, 0).getChildCount() == 1);
		View r = billList(main, 0).getChildAt(0);
		// An unpaid row shows the pay and delete buttons.
		assertEquals("辣椒炒肉等2件\n￥119元　" + o.get("createtime").getAsString() + "\n支付\n删除订单\n", screenText(r));
		r.findViewById(R.id.bill_uncomplete_list_item_btn).performClick();
		ZhifuDingdanActivity z2 = follow(main, ZhifuDingdanActivity.class);
		assertTrue(screenText(z2.findViewById(android.R.id.content)).contains("119元"));
		z2.findViewById(R.id.zhifu_dingdan_candao).performClick();
		// Once the next result is set to paid, the second attempt finishes the pay screen, shows
		// 支付成功 and leaves q finishing.
		WXPayAPI.setNextResultPaid(true);
		z2.findViewById(R.id.zhifu_dingdan_submit).performClick();
		waitFor(() -> z2.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(q.isFinishing());
	}

	@Test
	public void ordersTab() {
		// Rows list newest id first (903, 902, 901). Status 52 rows offer receipt and refund; the
		// status 53 row offers pay and delete.
		order(901, 53);
		order(902, 52);
		order(903, 52);
		MainActivity main = loginAt(R.id.main_bottom_bill_detail, "13800000001");
		waitFor(() -> billList(main, 0) != null && billList(main, 0).getChildCount() == 3);
		ListView un = billList(main, 0);
		assertTrue(screenText(un).matches("(?s)订单903\n￥91元.*\n收货\n退款\n订单902\n.*\n订单901\n.*\n支付\n删除订单\n"));
		un.performItemClick(un.getChildAt(0), 0, 0);
		BillUnCompleteActivity d = follow(main, BillUnCompleteActivity.class);
		waitFor(() -> d.billData != null);
		assertTrue(screenText(d.findViewById(android.R.id.content)).matches("(?s)返回\n订单详情\n配送中\n.*真人林美食\n辣椒炒肉\n×1\n.*T903\n.*货到付款\n.*湖南省 长沙市 岳麓区麓山南路1号\n"));
		d.findViewById(R.id.bRight).performClick();
		// Sharing through the popup adds a points row on the server, bringing the count to 3.
		shadowOf(d.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bill_fenxiang_qq).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, arr("points").size());
		// Confirming receipt on 903 sets paystatus 63 and drops it from the uncompleted list.
		un.getChildAt(0).findViewById(R.id.bill_uncomplete_list_item_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> un.getChildCount() == 2);
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
		assertEquals(63, row("orders", "orderid", 903).get("paystatus").getAsInt());
		// Row 0 is now 902, where the second button opens the refund screen, which refuses an
		// empty reason and then saves paystatus 71 with the reason.
		un.getChildAt(0).findViewById(R.id.bill_uncomplete_list_item_delete).performClick();
		TuikuanActivity t = follow(main, TuikuanActivity.class);
		t.submit.performClick();
		assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
		t.content.setText("送错了");
		t.submit.performClick();
		waitFor(() -> t.isFinishing());
		assertEquals("申请退款成功", ShadowToast.getTextOfLatestToast());
		assertTrue(row("orders", "orderid", 902).toString().contains("\"paystatus\":71,") && row("orders", "orderid", 902).toString().contains("\"refund\":\"送错了\""));
		// Row 1 is the unpaid 901, where the same button deletes the order outright.
		un.getChildAt(1).findViewById(R.id.bill_uncomplete_list_item_delete).performClick();
		waitFor(() -> un.getChildCount() == 1);
		assertEquals("刪除成功", ShadowToast.getTextOfLatestToast());
		assertNull(row("orders", "orderid", 901));
		// The completed page lists 903 and the seeded order 900, and the review from row 1 stores
		// star 4 on order 900.
		main.list.get(3).showView.findViewById(R.id.dingdan_detail_complete).performClick();
		waitFor(() -> billList(main, 1).getChildCount() == 2);
		ListView done = billList(main, 1);
		assertTrue(screenText(done).matches("(?s)订单903\n.*\n删除订单\n评价\n辣椒炒肉等2件\n.*\n删除订单\n评价\n"));
		done.getChildAt(1).findViewById(R.id.bill_complete_list_item_pingjia).performClick();
		BillPinglunActivity p = follow(main, BillPinglunActivity.class);
		p.content.setText("好吃");
		p.findViewById(R.id.pinglun_star4).performClick();
		p.submit.performClick();
		waitFor(() -> p.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(4, row("orders", "orderid", 900).get("star").getAsInt());
		done.performItemClick(done.getChildAt(1), 1, 1);
		BillCompleteActivity c = follow(main, BillCompleteActivity.class);
		waitFor(() -> c.billData != null);
		assertTrue(screenText(c.findViewById(android.R.id.content)).matches("(?s).*真人林美食\n.*20240501120000900\n.*货到付款\n.*评价\n"));
	}

	@Test
	public void confirmWithoutAddressOrMerchant() {
		// User 2 has no address, and beforeTap swaps the server's cart array for an empty one
		// before checkout. The screen must leave canPay false, ask for an address, and answer the
		// place button with only a toast.
		QuerenDingdanActivity q = checkout("13800000002", 2, () -> server.state().add("carts", new JsonArray()));
		waitFor(() -> !q.canPay && ShadowAlertDialog.getLatestAlertDialog() != null
				&& "提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有收货地址，请先添加", shadowOf(ask).getMessage().toString());
		// Cleared so that the next toast checked comes from the place-order tap.
		ShadowToast.reset();
		q.findViewById(R.id.queren_dingdan_xiadan).performClick();
		assertEquals("您的附近无商家可配送！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(q).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// The positive button leads to adding an address, and no order was created.
		assertEquals(AddDizhiActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, arr("orders").size());
	}

	@Test
	public void orderStateErrors() {
		order(902, 52);
		MainActivity main = loginAt(R.id.main_bottom_bill_detail, "13800000001");
		waitFor(() -> billList(main, 0) != null && billList(main, 0).getChildCount() == 1);
		ListView un = billList(main, 0);
		// Order state changes on the server after the list has drawn: receipt on a status 71 order
		// is refused and leaves the status as it was.
		row("orders", "orderid", 902).addProperty("paystatus", 71);
		un.getChildAt(0).findViewById(R.id.bill_uncomplete_list_item_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "订单状态不允许此操作".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(71, row("orders", "orderid", 902).get("paystatus").getAsInt());
		// With the row gone, the detail screen closes itself and shows 订单不存在.
		arr("orders").remove(row("orders", "orderid", 902));
		un.performItemClick(un.getChildAt(0), 0, 0);
		BillUnCompleteActivity d = follow(main, BillUnCompleteActivity.class);
		waitFor(() -> d.isFinishing());
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
		// Status 72 shows 已退款 instead of the review action, and tapping it starts nothing.
		row("orders", "orderid", 900).addProperty("paystatus", 72);
		main.list.get(3).showView.findViewById(R.id.dingdan_detail_complete).performClick();
		waitFor(() -> screenText(billList(main, 1)).equals("辣椒炒肉等2件\n￥91元　2024-05-01 12:00:00\n删除订单\n已退款\n"));
		billList(main, 1).getChildAt(0).findViewById(R.id.bill_complete_list_item_pingjia).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void refundButtonSurvivesRowReuse() {
		order(901, 52);
		order(902, 53);
		MainActivity main = loginAt(R.id.main_bottom_bill_detail, "13800000001");
		waitFor(() -> billList(main, 0) != null && billList(main, 0).getChildCount() == 2);
		ListView un = billList(main, 0);
		un.getChildAt(0).findViewById(R.id.bill_uncomplete_list_item_delete).performClick();
		waitFor(() -> un.getChildCount() == 1);
		un.getChildAt(0).findViewById(R.id.bill_uncomplete_list_item_delete).performClick();
		follow(main, TuikuanActivity.class);
		assertNotNull(row("orders", "orderid", 901));
	}

	@Test
	public void cartTab() {
		cartRow(501, 1, 14, 2);
		cartRow(502, 1, 17, 1);
		MainActivity main = loginAt(R.id.main_bottom_shopping_car, "13800000001");
		View cart = main.list.get(2).showView;
		ListView lv = cart.findViewById(R.id.shop_car_list);
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
		assertTrue(screenText(cart).matches("(?s).*辣椒炒肉\n28.0元.*\n2\n.*水煮鱼\n58.0元.*\n1\n.*114.00元\n结算.*"));
		// Plus on row 0 raises 501 to 3, so the total becomes 3 × 28 + 58 = 142.
		lv.getChildAt(0).findViewById(R.id.shop_car_item_plus).performClick();
		waitFor(() -> row("carts", "cartid", 501).get("number").getAsInt() == 3);
		TextView sum = cart.findViewById(R.id.shop_car_sum_money);
		assertEquals("142.00元", sum.getText().toString());
		View selectAll = cart.findViewById(R.id.shop_car_selectall), btn = cart.findViewById(R.id.shop_car_btn);
		// Select-all toggles everything off (0.00), and checkout then refuses with a toast.
		selectAll.performClick();
		assertEquals("0.00元", sum.getText().toString());
		btn.performClick();
		assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast());
		selectAll.performClick();
		assertEquals("142.00元", sum.getText().toString());
		// Deselecting row 0 leaves only 1 × 58.
		lv.getChildAt(0).findViewById(R.id.shop_car_list_item_radio).performClick();
		assertEquals("58.00元", sum.getText().toString());
		selectAll.performClick();
		assertEquals("142.00元", sum.getText().toString());
		btn.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The checkout intent carries isCar and the selected rows, with cartid given as text.
		assertTrue(next.getBooleanExtra("isCar", false) && next.getStringExtra("data").contains("\"cartid\":\"502\""));
		// In edit mode the bottom button deletes the selected row 502 after the dialog is
		// confirmed, leaving only 501.
		cart.findViewById(R.id.menu_title_right).performClick();
		lv.getChildAt(1).findViewById(R.id.shop_car_list_item_radio).performClick();
		btn.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_ok).performClick();
		waitFor(() -> arr("carts").size() == 1 && lv.getCount() == 1);
		assertNotNull(row("carts", "cartid", 501));
	}

	@Test
	public void ordersTabLoadFailureClosesLoadingDialog() {
		MainActivity main = loginAt(R.id.main_bottom_shopping_car, "13800000001");
		offline(true);
		ShadowToast.reset();
		main.findViewById(R.id.main_bottom_bill_detail).performClick();
		waitFor(() -> ShadowToast.shownToastCount() >= 2);
		ViewPager vp = main.list.get(3).showView.findViewById(R.id.dingdan_detail_viewpager1);
		assertFalse(((BillDetailViewpagerAdapter) vp.getAdapter()).pd.isShowing());
		int shown = ShadowToast.shownToastCount();
		vp.setCurrentItem(1);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertFalse(((BillDetailViewpagerAdapter) vp.getAdapter()).pd.isShowing());
	}

	@Test
	public void cartTotalFollowsSelectionAndCounts() {
		// Eight rows: 501 is 2 × 28, while 502 and 510 to 515 are each 1 × 58.
		cartRow(501, 1, 14, 2);
		cartRow(502, 1, 17, 1);
		for (int n = 0; n < 6; n++) cartRow(510 + n, 1, 17, 1);
		MainActivity main = loginAt(R.id.main_bottom_shopping_car, "13800000001");
		View cart = main.list.get(2).showView;
		ListView lv = cart.findViewById(R.id.shop_car_list);
		TextView sum = cart.findViewById(R.id.shop_car_sum_money);
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 1);
		lv.getChildAt(0).findViewById(R.id.shop_car_list_item_radio).performClick();
		lv.getChildAt(0).findViewById(R.id.shop_car_item_plus).performClick();
		waitFor(() -> row("carts", "cartid", 501).get("number").getAsInt() == 3);
		// With row 0 deselected, only the seven 58 rows count: 7 × 58 = 406.
		assertEquals("406.00元", sum.getText().toString());
		cart.findViewById(R.id.menu_title_right).performClick();
		lv.getChildAt(1).findViewById(R.id.shop_car_list_item_radio).performClick();
		lv.setSelection(7);
		waitFor(() -> lv.getLastVisiblePosition() == 7);
		cart.findViewById(R.id.menu_title_right).performClick();
		// 490 = 3 × 28 + 7 × 58, so leaving edit mode counts every row again, including 501 at its
		// raised count.
		assertEquals("490.00元", sum.getText().toString());
		// Plus on the last visible row after scrolling changes 515, and not a reused row's old
		// item.
		lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.shop_car_item_plus).performClick();
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
		assertEquals(2, row("carts", "cartid", 515).get("number").getAsInt());
	}

	@Test
	public void directOrderWithoutCompanyExtra() {
		MainActivity main = loginAt(R.id.main_bottom_shopping_car, "13800000001");
		// The intent has only the data extra, and the confirm screen must still load and show the
		// ￥5 delivery fee.
		QuerenDingdanActivity q = Robolectric.buildActivity(QuerenDingdanActivity.class, new Intent(main, QuerenDingdanActivity.class)
				.putExtra("data", "{\"list\":[{\"title\":\"剁椒鱼头\",\"money\":58.0,\"num\":1,\"cartid\":13}]}")).setup().get();
		waitFor(() -> q.type != null && q.addressData != null);
		assertEquals("￥5", ((TextView) q.findViewById(R.id.queren_dingdan_feight)).getText().toString());
	}
}
