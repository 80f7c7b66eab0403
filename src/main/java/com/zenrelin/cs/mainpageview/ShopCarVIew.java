/*
 * Shows a shopping cart page with a selectable item list, a running total, and one bottom button
 * that either checks out the selected items or deletes them. initView requests the cart, and its
 * success callback binds the views, builds a new adapter from the returned rows, attaches
 * listeners and sets the labels; a successful delete calls initView again to reload. The title
 * button switches between checkout mode and delete mode. Selection lives in each row's isRadio
 * flag and in the adapter's image views, both of which the listeners update together; sumMoney
 * holds the total of selected rows and gates the bottom button.
 */
package com.zenrelin.cs.mainpageview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.QuerenDingdanActivity;
import com.zenrelin.cs.adapter.listview.ShopCarListAdapter;
import com.zenrelin.cs.dialog.DeleteDialog;
import com.zenrelin.cs.util.UserDetailUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopCarVIew extends BaseView {

    private Button bNew;
    private TextView titleName;
    private TextView titleRight;
    private ListView shopCarList;
    private ShopCarListAdapter shopCarAdapter;
    /**
     * Public fields such as this button are exposed alongside the adapter, which is handed a
     * reference to this view.
     */
    public Button shopCarBtn;
    private LinearLayout bottomLayout;
    public TextView sumMoneyText;
    public ImageView selectAll;
    private Context context;
    /**
     * True in delete mode, where the bottom button deletes selected rows instead of checking them
     * out.
     */
    public boolean isDelete = false;
    /**
     * Sum of price times number over selected rows; zero means nothing is selected and makes the
     * button show a toast instead of acting.
     */
    public double sumMoney = 0.00;
    public boolean isSelectAll = true;
    /**
     * Formats totals with exactly two decimals, so 12.5 shows as "12.50".
     */
    public DecimalFormat df = new DecimalFormat("0.00");

    public ShopCarVIew(Context context) {
        super(context);
        this.context = context;
        showView = View.inflate(context, R.layout.activity_shop_car, null);
    }

    @Override
    public void initView() {
        // Resetting here means every reload, including the one after a delete, comes back in
        // checkout mode.
        isDelete = false;
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("加载中");
        pd.show();
        AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
        acd.putStringValue("url", "http://203.0.113.1/api/Shopcart/mycartlist");
        acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
        acd.putObjectValue("iservice", new IServiceLogic() {

            @Override
            public AbstractCommonData doSuccess(AbstractCommonData acd) {
                // The dialog is cancelled on both success and error, so it never stays open after
                // a response.
                pd.cancel();
                System.out.println(acd);
                // findView only looks views up the first time, since it is guarded on bNew being
                // null.
                findView();
                // A new adapter is built on every load from the "data" array in the response.
                shopCarAdapter = new ShopCarListAdapter(context, acd.getArrayValue("data"), ShopCarVIew.this);
                // Listeners are set again on each load; each setter keeps only the latest
                // listener, so they do not stack.
                addListener();
                initUi();
                return null;
            }

            @Override
            public AbstractCommonData doError(AbstractCommonData acd) {
                pd.cancel();
                return null;
            }
        });
        ServiceController.addService(acd, context);
    }

    /**
     * Binds the views once; later calls return at once because bNew is already set.
     */
    public void findView() {
        if (bNew == null) {
            bNew = (Button) showView.findViewById(R.id.bNew);
            titleName = (TextView) showView.findViewById(R.id.menu_title_id);
            shopCarList = (ListView) showView.findViewById(R.id.shop_car_list);
            shopCarBtn = (Button) showView.findViewById(R.id.shop_car_btn);
            bottomLayout = (LinearLayout) showView.findViewById(R.id.shop_car_bottom_center);
            sumMoneyText = (TextView) showView.findViewById(R.id.shop_car_sum_money);
            selectAll = (ImageView) showView.findViewById(R.id.shop_car_selectall);
            titleRight = (TextView) showView.findViewById(R.id.menu_title_right);
        }
    }

    /**
     * Sets the title and button labels for the current mode; in checkout mode the button is grey
     * when the total is zero and orange otherwise, while in delete mode its colour is left as it
     * was.
     */
    public void initUi() {
        bNew.setVisibility(View.INVISIBLE);
        titleName.setText("购物车");
        if (isDelete) {// 为删除状态
            titleRight.setText("完成");
            shopCarBtn.setText("删除");
        } else {
            titleRight.setText("编辑");
            shopCarBtn.setText("结算");
            if (this.sumMoney == 0) {
                shopCarBtn.setBackgroundColor(0xff999999);
            } else {
                shopCarBtn.setBackgroundColor(0xfffe721d);
            }
        }

        bottomLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    public void addListener() {
        // When no cart has loaded yet, an adapter with a null list is created so the list view
        // still gets one.
        if (shopCarAdapter == null) {
            shopCarAdapter = new ShopCarListAdapter(context, null, this);
        }
        shopCarList.setAdapter(shopCarAdapter);
        shopCarBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final List<AbstractCommonData> list = new ArrayList<AbstractCommonData>();
                // The same total check guards both modes; a total that is not positive only shows
                // the toast.
                if (sumMoney > 0) {// 有选中的商品
                    if (!isDelete) {// 为结算状态
                        // Defaults to "0" and is overwritten by every selected row, so it ends as
                        // the company id of the last selected row; with selected rows from
                        // companies 3 then 7 it is "7".
                        String companyid = "0";
                        Intent intent = new Intent(context, QuerenDingdanActivity.class);
                        AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
                        // i counts along with the for-each loop, so list.get(i) is the same row as
                        // a.
                        int i = 0;
                        for (AbstractCommonData a : shopCarAdapter.list) {
                            System.out.println(a.getBooleanValue("isRadio"));
                            System.out.println(a);
                            // A row goes to checkout only if it is selected and its quantity is
                            // above zero.
                            if (a.getBooleanValue("isRadio")&&a.getIntValue("number") > 0) {
                                AbstractCommonData data = DataConvertFactory.getInstanceEmpty();
                                data.putStringValue("cartid", shopCarAdapter.list.get(i).getStringValue("cartid"));
                                data.putStringValue("title", shopCarAdapter.list.get(i).getStringValue("title"));
                                data.putIntValue("num", shopCarAdapter.list.get(i).getIntValue("number"));
                                data.putStringValue("money", shopCarAdapter.list.get(i).getStringValue("price"));
                                data.putStringValue("companyid", a.getStringValue("companyid"));
                                companyid = a.getStringValue("companyid");
                                list.add(data);
                            }
                            i++;
                        }
                        System.out.println(list.size());
                        // If no row qualifies, nothing opens and no message is shown.
                        if(list.size()!=0){
                        	 intent.putExtra("title", "确认订单");
                             acd.putArrayValue("list", list);
                             intent.putExtra("isCar", true);
                             intent.putExtra("companyid", companyid);
                             // The selected rows travel as a JSON string under "data", with "list"
                             // holding the cart id, title, count, price and company id of each.
                             intent.putExtra("data", DataConvertFactory.praseNormJson(acd));
                             context.startActivity(intent);
                        }
                       
                    } else {
                        // The dialog's doDelete collects the selected rows and sends their cart
                        // ids to the delete endpoint.
                        DeleteDialog dialog = new DeleteDialog(context) {

                            @Override
                            public void doDelete() {
                                String id = "";
                                for (int i = 0; i < shopCarAdapter.getCount(); i++) {
                                    if (shopCarAdapter.list.get(i).getBooleanValue("isRadio")) {
                                        list.add(shopCarAdapter.list.get(i));
                                        // Builds a comma-separated id string; cart ids 5 and 8
                                        // give "5,8," before the trailing comma is trimmed below.
                                        id += shopCarAdapter.list.get(i).getStringValue("cartid") + ",";
                                    }
                                }
                                // The guard avoids calling substring on an empty string when
                                // nothing is selected.
                                if (id.length() > 0) {
                                    id = id.substring(0, id.length() - 1);
                                }

                                final ProgressDialog pd = new ProgressDialog(ShopCarVIew.this.context);
                                pd.setMessage("加载中");
                                pd.show();

                                AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
                                acd.putStringValue("url", "http://203.0.113.1/api/Shopcart/deletenum");
                                acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
                                // The joined cart ids are sent under the key "orderid".
                                acd.putStringValue("orderid", id);
                                acd.putObjectValue("iservice", new IServiceLogic() {

                                    @Override
                                    public AbstractCommonData doSuccess(AbstractCommonData acd) {
                                        pd.cancel();
                                        // Reloading through initView refreshes the list and
                                        // returns the page to checkout mode.
                                        ShopCarVIew.this.initView();
                                        return null;
                                    }

                                    @Override
                                    public AbstractCommonData doError(AbstractCommonData acd) {
                                        pd.cancel();
                                        return null;
                                    }
                                });
                                ServiceController.addService(acd, ShopCarVIew.this.context);
                            }
                        };
                        // Removes the dialog's title bar before it is shown.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                } else {
                    Toast.makeText(context, "请至少选择一件商品", Toast.LENGTH_SHORT).show();
                }

            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between selecting every row and clearing every selection; the icons and
                // the isRadio flags are updated together so checkout and delete see the same
                // selection as the screen.
                isSelectAll = !isSelectAll;
                if (isSelectAll) {
                    // In delete mode, selecting all turns the delete button orange.
                    if (isDelete) {
                        shopCarBtn.setBackgroundColor(0xfffe721d);
                    }
                    selectAll.setBackgroundResource(R.drawable.radio);
                    for (ImageView iv : shopCarAdapter.imageViews) {
                        iv.setBackgroundResource(R.drawable.radio);
                    }
                    for (AbstractCommonData data : shopCarAdapter.list) {
                        data.putBooleanValue("isRadio", true);
                    }

                    // The total is rebuilt from scratch; rows priced 2.5 with number 2 and 10 with
                    // number 1 give 15.00.
                    sumMoney = 0.00;
                    for (AbstractCommonData a : shopCarAdapter.list) {
                        sumMoney = sumMoney + a.getDoubleValue("price") * a.getIntValue("number");
                    }
                    sumMoneyText.setText(df.format(sumMoney) + "元");
                } else {
                    selectAll.setBackgroundResource(R.drawable.unradio);
                    int i = 0;
                    for (ImageView iv : shopCarAdapter.imageViews) {
                        System.out.println(i++);
                        iv.setBackgroundResource(R.drawable.unradio);
                    }
                    for (AbstractCommonData data : shopCarAdapter.list) {
                        data.putBooleanValue("isRadio", false);
                    }
                    // Clearing every selection sets the total straight to zero.
                    sumMoney = 0.00;
                    sumMoneyText.setText(df.format(sumMoney) + "元");
                }

            }
        });

        // 编辑的情况
        titleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering delete mode clears every selection and hides the total; leaving it
                // selects every row again and recomputes the total.
                isDelete = !isDelete;
                if (isDelete) {
                    for (ImageView view : shopCarAdapter.imageViews) {
                        view.setBackgroundResource(R.drawable.unradio);
                    }
                    for (AbstractCommonData data : shopCarAdapter.list) {
                        data.putBooleanValue("isRadio", false);
                    }
                    // The bottom total section is hidden while deleting and shown again when
                    // leaving delete mode.
                    bottomLayout.setVisibility(View.INVISIBLE);
                    titleRight.setText("完成");
                    shopCarBtn.setText("删除");
                    shopCarBtn.setBackgroundColor(0xff999999);
                    for (AbstractCommonData data : shopCarAdapter.list) {
                        if (data.getBooleanValue("isRadio")) {
                            shopCarBtn.setBackgroundColor(0xfffe721d);
                        }
                    }
                    selectAll.setBackgroundResource(R.drawable.unradio);
                } else {
                    selectAll.setBackgroundResource(R.drawable.radio);
                    for (ImageView iv : shopCarAdapter.imageViews) {
                        iv.setBackgroundResource(R.drawable.radio);
                    }
                    // Leaving delete mode rebuilds the total the same way select-all does, then
                    // colours the button grey for a zero total and orange otherwise.
                    sumMoney = 0.00;
                    for (AbstractCommonData data : shopCarAdapter.list) {
                        data.putBooleanValue("isRadio", true);
                        sumMoney = sumMoney + data.getDoubleValue("price") * data.getIntValue("number");
                    }
                    sumMoneyText.setText(df.format(sumMoney) + "元");
                    bottomLayout.setVisibility(View.VISIBLE);
                    titleRight.setText("编辑");
                    shopCarBtn.setText("结算");
                    if (sumMoney == 0) {
                        shopCarBtn.setBackgroundColor(0xff999999);
                    } else {
                        shopCarBtn.setBackgroundColor(0xfffe721d);
                    }

                }
            }
        });

    }

    @Override
    public void onResume() {
        

    }

}
