/*
 * Loads one unpaged list from a goods list service and opens a detail screen for the row the user
 * taps. onCreate binds views, then addListener wires the clicks and also sends the request, and
 * initUi sets the title from the "title_name" extra. The adapter exists only once the response
 * arrives, and a tap passes that row's "id" as "foodId" along with a fixed "title_name".
 */
package com.zenrelin.cs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.adapter.listview.TuijianTodayAdapter;

public class TuijianTodayActivity extends Activity {

    private ListView list;
    private Button bNew;
    private TextView titleName;
    /**
     * Stays null until the first successful response; the item click handler reads rows from its
     * dataList.
     */
    private TuijianTodayAdapter tuijianAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuijian_today);

        // findView must run first because addListener uses list and bNew and starts the request
        // that fills list.
        findView();
        addListener();
        initUi();
    }
    private void findView(){
        list = (ListView)findViewById(R.id.tuijian_today_list);
        bNew = (Button)findViewById(R.id.bNew);
        titleName = (TextView)findViewById(R.id.menu_title_id);
    }
    private void addListener(){
        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(TuijianTodayActivity.this,CaixiDetailActivity.class);
                intent.putExtra("title_name","示例餐馆");
                // position indexes the adapter's dataList directly, so it points to the row as it
                // came from the response.
                intent.putExtra("foodId",tuijianAdapter.dataList.get(position).getStringValue("id"));
                startActivity(intent);
            }
        });
        bNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TuijianTodayActivity.this.finish();
            }
        });


        // The list is requested once per onCreate, and the dialog is cancelled whether the request
        // succeeds or fails.
        final ProgressDialog pd = new ProgressDialog(TuijianTodayActivity.this);
        pd.setMessage("加载中");
        pd.show();
        AbstractCommonData acd;
        acd = DataConvertFactory.getInstanceEmpty();
        acd.putStringValue("url", "http://203.0.113.10/index.php/api/Index/goodlist");
        acd.putObjectValue("iservice", new IServiceLogic() {
            @Override
            public AbstractCommonData doSuccess(AbstractCommonData acd) {
                pd.cancel();

                // Each success builds a new adapter over the response's "data" array and puts it
                // on the list.
                tuijianAdapter = new TuijianTodayAdapter(TuijianTodayActivity.this,acd.getArrayValue("data"));
                list.setAdapter(tuijianAdapter);

                return null;
            }
            @Override
            public AbstractCommonData doError(AbstractCommonData acd) {
                pd.cancel();
                return null;
            }
        });
        ServiceController.addService(acd, TuijianTodayActivity.this);

    }
    private void initUi(){
        Intent intent = getIntent();
        titleName.setText(intent.getStringExtra("title_name"));

    }
}
