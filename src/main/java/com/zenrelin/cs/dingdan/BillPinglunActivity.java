/*
 * Lets the user rate an order with one to five stars and a text comment, then posts both to the
 * server against the "orderid" extra. Tapping a star calls changeStar, which records the count in
 * starNum and repaints the star images. The submit handler reads starNum and refuses to send while
 * the text is empty or no star has been chosen. On success the screen closes.
 */
package com.zenrelin.cs.dingdan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.zenrelin.R;
import com.zenrelin.cs.BaseActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class BillPinglunActivity extends BaseActivity {
	
	public Button submit;
	public EditText content;
	
	
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	/**
	 * Index i holds star i+1; findView fills all five slots, and changeStar reads every slot on
	 * each call.
	 */
	private ImageView[] imgs = new ImageView[5];
	
	/**
	 * Zero means no star has been chosen yet; the star listeners only ever set it to a value from
	 * 1 to 5.
	 */
	public int starNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_pinglun);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		onResume(R.id.bNew ,R.id.menu_title_id, true, "评价", true, this);
	}

	@Override
	public void findView() {
		submit = (Button)findViewById(R.id.bill_pinglun_submit);
		content = (EditText)findViewById(R.id.bill_pinglun_content);
		
		star1 = (ImageView)findViewById(R.id.pinglun_star1);
		star2 = (ImageView)findViewById(R.id.pinglun_star2);
		star3 = (ImageView)findViewById(R.id.pinglun_star3);
		star4 = (ImageView)findViewById(R.id.pinglun_star4);
		star5 = (ImageView)findViewById(R.id.pinglun_star5);
		imgs[0] = star1;
		imgs[1] = star2;
		imgs[2] = star3;
		imgs[3] = star4;
		imgs[4] = star5;
	}

	@Override
	public void InitUi() {
		
	}

	@Override
	public void addListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order, so when both the text and the star are missing, only
				// the content prompt is shown.
				if(TextUtils.isEmpty(content.getText())){
					toast("请输入评价内容");
				}else if(starNum == 0){
					toast("请选择星级");
				}else{
					final ProgressDialog pd = new ProgressDialog(BillPinglunActivity.this);
					pd.setMessage("加载中。。。");
					pd.show();
					AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
					acd.putStringValue("url", "http://203.0.113.10/index.php/api/Orders/commentorder");
					acd.putStringValue("orderid", BillPinglunActivity.this.getIntent().getStringExtra("orderid"));
					acd.putStringValue("content", content.getText().toString());
					// The star count is sent as a decimal string, so 4 becomes "4".
					acd.putStringValue("star", starNum+"");
					acd.putStringValue("userid", UserDetailUtil.userData.getStringValue("token"));
					acd.putObjectValue("iservice", new IServiceLogic() {
						
						@Override
						public AbstractCommonData doSuccess(AbstractCommonData acd) {
							pd.cancel();
							toast("评价成功");
							// Closes the screen only on success. On error the dialog closes but
							// the text and stars stay, so the user can submit again.
							BillPinglunActivity.this.finish();
							return null;
						}
						
						@Override
						public AbstractCommonData doError(AbstractCommonData acd) {
							pd.cancel();
							return null;
						}
					});
					ServiceController.addService(acd, BillPinglunActivity.this);
				}
			}
		});
		star1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeStar(1);
			}
		});
		star2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeStar(2);
			}
		});
		star3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeStar(3);
			}
		});
		star4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeStar(4);
			}
		});
		star5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeStar(5);
			}
		});
	}
	
	/**
	 * Paints the first count stars red and the rest gray. For example, count 3 makes indices 0 to
	 * 2 red and indices 3 and 4 gray. A count above 5 would index past imgs.
	 */
	private void changeStar(int count){
		starNum = count;
		for(int i = 0;i<count;i++){
			imgs[i].setBackgroundResource(R.drawable.red_star);
		}
		for(int i = count;i<5;i++){
			imgs[i].setBackgroundResource(R.drawable.gray_star);
		}
	}
}
