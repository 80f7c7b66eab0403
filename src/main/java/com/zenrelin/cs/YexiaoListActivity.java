/*
 * Shows a list of entries from a company list service, with four header tabs that choose the
 * classid and the sort direction. Every tab click goes through setCurrentTitle, which updates
 * currentTitle and sortTag, restyles the headers, resets page to 1 and reloads. getData sends
 * either the chosen city with its stored coordinates or the last known location, plus a status
 * taken from sortTag. Tapping a row stores its "sendprice" in LocationApplication.yexiaoPrice and
 * opens GoodListActivity with the row's id as "companyid".
 */
package com.zenrelin.cs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.YexiaoListAdapter;
import com.zenrelin.cs.application.LocationApplication;
import com.zenrelin.cs.util.UserDetailUtil;

public class YexiaoListActivity extends Activity {
    private TextView menuTitle = null;
    private Button bNew;
    /**
     * Selected tab, from 1 to 4; it is sent as "classid" and indexes sortTag as currentTitle - 1.
     * Because it starts at 1, the first setCurrentTitle(1) counts as a repeat click.
     */
    private int currentTitle = 1;
    private LinearLayout title1,title2,title3,title4;
    private TextView titleText1,titleText2,titleText3,titleText4;
    private ImageView titleImg1,titleImg2,titleImg3,titleImg4;
    private ImageView arrow1,arrow2,arrow3,arrow4;
    /**
     * setCurrentTitle sets this to 1 before every new load, and each successful response raises it
     * by one.
     */
    private int page = 0;
    private int classId = 1;
    /**
     * One sort flag per tab: true sends status "1" and shows blue_down, false sends status "2" and
     * shows blue_up.
     */
    private boolean[] sortTag = new boolean[]{true,true,true,true};
    private YexiaoListAdapter yexiaoAdapter = null;
    private ListView yexiaoListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yexiao_list);

        findView();
        addListener();
        initUi();
    }
    private void initUi(){
        Intent intent = getIntent();
        menuTitle.setText(intent.getStringExtra("title_name"));
    }
    private void findView(){
        yexiaoListView = (ListView)findViewById(R.id.yexiao_list_view);
        menuTitle = (TextView)findViewById(R.id.menu_title_id);
        bNew = (Button)findViewById(R.id.bNew);

        title1 = (LinearLayout)findViewById(R.id.yexiao_list_title1);
        title2 = (LinearLayout)findViewById(R.id.yexiao_list_title2);
        title3 = (LinearLayout)findViewById(R.id.yexiao_list_title3);
        title4 = (LinearLayout)findViewById(R.id.yexiao_list_title4);

        titleText1 = (TextView)findViewById(R.id.yexiao_list_title_text1);
        titleText2 = (TextView)findViewById(R.id.yexiao_list_title_text2);
        titleText3 = (TextView)findViewById(R.id.yexiao_list_title_text3);
        titleText4 = (TextView)findViewById(R.id.yexiao_list_title_text4);

        titleImg1 = (ImageView)findViewById(R.id.yexiao_list_title_img1);
        titleImg2 = (ImageView)findViewById(R.id.yexiao_list_title_img2);
        titleImg3 = (ImageView)findViewById(R.id.yexiao_list_title_img3);
        titleImg4 = (ImageView)findViewById(R.id.yexiao_list_title_img4);

        arrow1 = (ImageView)findViewById(R.id.yexiao_list_title_arrow1);
        arrow2 = (ImageView)findViewById(R.id.yexiao_list_title_arrow2);
        arrow3 = (ImageView)findViewById(R.id.yexiao_list_title_arrow3);
        arrow4 = (ImageView)findViewById(R.id.yexiao_list_title_arrow4);
    }
    private void addListener(){
        // Called before any click, so the first load happens during onCreate. Because currentTitle
        // is already 1, this call flips sortTag[0] from true to false, so the first request sends
        // status "2" and tab 1 shows blue_up.
        setCurrentTitle(1);
        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setCurrentTitle(1);
            }
        });
        title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setCurrentTitle(2);
            }
        });
        title3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setCurrentTitle(3);
            }
        });
        title4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setCurrentTitle(4);
            }
        });
        yexiaoListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(YexiaoListActivity.this,GoodListActivity.class);
                intent.putExtra("title_name",yexiaoAdapter.dataList.get(position).getStringValue("title"));
                intent.putExtra("companyid",yexiaoAdapter.dataList.get(position).getStringValue("id"));
                intent.putExtra("url","http://203.0.113.10/api/Index/companyfood");
                // The row's sendprice goes into a shared static field before the next screen
                // starts, so that screen can read it.
                LocationApplication.yexiaoPrice = yexiaoAdapter.dataList.get(position).getDoubleValue("sendprice");
                System.out.println(LocationApplication.yexiaoPrice);
                startActivity(intent);
            }
        });
        bNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                YexiaoListActivity.this.finish();
            }
        });
    }
    /**
     * A repeat click on the active tab flips its direction, while switching tabs resets the new
     * tab to true. With tab 1 active, tapping tab 2 sets sortTag[1] to true, and tapping tab 2
     * again flips it to false.
     */
    private void setCurrentTitle(int title){
        if(currentTitle == title){
            sortTag[currentTitle - 1] = !sortTag[currentTitle - 1];
        }else{
            sortTag[title - 1] = true;
        }
        this.currentTitle = title;
        // Every header is first set to its inactive look, and then only the chosen tab is
        // highlighted below.
        titleText1.setTextColor(Color.BLACK);
        titleText2.setTextColor(Color.BLACK);
        titleText3.setTextColor(Color.BLACK);
        titleText4.setTextColor(Color.BLACK);

        titleImg1.setBackgroundColor(Color.WHITE);
        titleImg2.setBackgroundColor(Color.WHITE);
        titleImg3.setBackgroundColor(Color.WHITE);
        titleImg4.setBackgroundColor(Color.WHITE);

        arrow1.setBackgroundResource(R.drawable.gray_down);
        arrow2.setBackgroundResource(R.drawable.gray_down);
        arrow3.setBackgroundResource(R.drawable.gray_down);
        arrow4.setBackgroundResource(R.drawable.gray_down);
        // Any value other than 1, 2 or 3 falls into the last branch and highlights tab 4.
        if(title == 1) {
            arrow1.setBackgroundResource(sortTag[currentTitle - 1]?R.drawable.blue_down:R.drawable.blue_up);
            titleText1.setTextColor(0xFF66D0E5);
            titleImg1.setBackgroundColor(0xFF66D0E5);
        }else if(title == 2){
            arrow2.setBackgroundResource(sortTag[currentTitle - 1]?R.drawable.blue_down:R.drawable.blue_up);
            titleText2.setTextColor(0xFF66D0E5);
            titleImg2.setBackgroundColor(0xFF66D0E5);
        }else if(title == 3){
            arrow3.setBackgroundResource(sortTag[currentTitle - 1]?R.drawable.blue_down:R.drawable.blue_up);
            titleText3.setTextColor(0xFF66D0E5);
            titleImg3.setBackgroundColor(0xFF66D0E5);
        }else{
            arrow4.setBackgroundResource(sortTag[currentTitle - 1]?R.drawable.blue_down:R.drawable.blue_up);
            titleText4.setTextColor(0xFF66D0E5);
            titleImg4.setBackgroundColor(0xFF66D0E5);
        }


        // A tab change always restarts at page 1, so the success handler clears the old rows
        // instead of appending to them.
        page = 1;
        getData();
    }
    public void getData() {
        String url = "http://203.0.113.10/index.php/api/Index/companylist";
        final ProgressDialog pd = new ProgressDialog(YexiaoListActivity.this);
        pd.setMessage("加载中");
        pd.show();
        AbstractCommonData acd;
        acd = DataConvertFactory.getInstanceEmpty();
        acd.putStringValue("url", url);
        // UserDetailUtil.mLocationClient must already be set here. When cityId is null and there
        // is no last known location, the request is sent without lng and lat.
        BDLocation location = UserDetailUtil.mLocationClient.getLastKnownLocation();
        // a chosen city wins over the last known location
        if (UserDetailUtil.cityId != null) {
            System.out.println(UserDetailUtil.cityId);
            acd.putStringValue("cityid", UserDetailUtil.cityId);
            acd.putDoubleValue("lng", UserDetailUtil.lng);
            acd.putDoubleValue("lat", UserDetailUtil.lat);
        } else if (location != null) {
            acd.putDoubleValue("lng", location.getLongitude());
            acd.putDoubleValue("lat", location.getLatitude());
        }
        // The direction of the active tab becomes "status": "1" when true and "2" when false.
        acd.putStringValue("status", sortTag[currentTitle - 1] ? "1" : "2");
        acd.putStringValue("classid", currentTitle + "");
        acd.putStringValue("pageid", page + "");
        acd.putObjectValue("iservice", new IServiceLogic() {
            @Override
            public AbstractCommonData doSuccess(AbstractCommonData acd) {
                pd.cancel();
                System.out.println(acd);


                // The first response creates the adapter over the returned "data"; later ones
                // clear its rows on page 1 and then append any non-null data.
                if (yexiaoAdapter == null) {
                    System.out.println(acd.getArrayValue("data") == null ? 0 : acd.getArrayValue("data").size());
                    yexiaoAdapter = new YexiaoListAdapter(YexiaoListActivity.this, acd.getArrayValue("data"));
                    yexiaoListView.setAdapter(yexiaoAdapter);
                } else {
                    if (page == 1) {
                        yexiaoAdapter.dataList.clear();
                    }
                    if (acd.getArrayValue("data") != null) {
                        yexiaoAdapter.dataList.addAll(acd.getArrayValue("data"));
                    }
                    yexiaoAdapter.notifyDataSetChanged();
                }
                // Advanced after every success, even an empty one, so that page always points one
                // past the last page loaded.
                page++;
                return null;
            }

            @Override
            public AbstractCommonData doError(AbstractCommonData acd) {
                pd.cancel();
                return null;
            }


        });
        ServiceController.addService(acd, YexiaoListActivity.this);
    }

}
