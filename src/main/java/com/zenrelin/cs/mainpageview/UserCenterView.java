/*
 * Builds the user-center screen: the constructor inflates its layout, and initView looks up the
 * widgets, wires the click handlers, fills the title and username from the shared
 * UserDetailUtil.userData, loads the avatar and requests the system message list to show its
 * count. Most rows just start another activity, and the exit row clears the auto-login flag and
 * the shared user data. The avatar row opens a bottom popup offering camera or gallery, whose
 * results go back to MainActivity through startActivityForResult. While the popup is open the host
 * window is dimmed to alpha 0.5. The back key, cancel and onResume each dismiss it, restore alpha
 * 1.0 and null popWindow.
 */
package com.zenrelin.cs.mainpageview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.factory.DataConvertFactory;
import com.lidroid.xutils.BitmapUtils;
import com.zenrelin.AboutActivity;
import com.zenrelin.ChangeIdentifyActivity;
import com.zenrelin.R;
import com.zenrelin.cs.MainActivity;
import com.zenrelin.cs.usercenter.DizhiGuanliActivity;
import com.zenrelin.cs.usercenter.LoginActivity;
import com.zenrelin.cs.usercenter.SystemNewsActivity;
import com.zenrelin.cs.usercenter.UserDetailActivity;
import com.zenrelin.cs.usercenter.UserJifenActivity;
import com.zenrelin.cs.usercenter.UserShoucangActivity;
import com.zenrelin.cs.util.UserDetailUtil;

public class UserCenterView extends BaseView {

    private Button bNew;
    private TextView titleName;
    /**
     * Used as a plain Context for intents and preferences, and cast to MainActivity in the avatar
     * popup and in onResume, so this view must be hosted by that activity or those casts throw
     * ClassCastException.
     */
    private Context context;
    private RelativeLayout jifenBtn;
    private RelativeLayout dizhiBtn;
    private RelativeLayout shoucangBtn;
    private RelativeLayout xiaoxiBtn;
    private RelativeLayout exitBtn;
    private RelativeLayout shimingBtn;
    private TextView username;
    private RelativeLayout userDetailBtn;
    private RelativeLayout guanyuBtn;
    private TextView newsNum;
    /**
     * Serves both as the BitmapUtils display target for the avatar and as the click target that
     * opens the photo popup.
     */
    public RelativeLayout userPhoto;
    
    /**
     * Non-null only while the avatar popup is open. Every close path sets it back to null, so the
     * null and isShowing checks in the key, cancel and onResume handlers skip a second dismiss and
     * alpha reset.
     */
    private PopupWindow popWindow;
    /**
     * Only inflates showView here. Widget fields stay null until initView runs findView, which is
     * why onResume checks username for null.
     */
    public UserCenterView(Context context) {
        super(context);
        this.context = context;
        showView = View.inflate(context, R.layout.activity_user_center, null);
    }


    @Override
    public void initView() {
        findView();
        addListener();
        initUi();
        BitmapUtils bitUtils = new BitmapUtils(context);
        // The avatar URL is sysUrl followed by the stored "photo" value; BitmapUtils loads the
        // image and sets it on the RelativeLayout.
        bitUtils.display(userPhoto, UserDetailUtil.sysUrl+UserDetailUtil.userData.getStringValue("photo"));
        //获取系统消息数量
        final ProgressDialog pd = new ProgressDialog(context);
        // The dialog is shown before the request is queued, and both callbacks cancel it, so it
        // closes on success and on error.
        pd.setMessage("加载中");
        pd.show();
        // The request is described by a common-data map with a "url" entry and an "iservice" entry
        // holding the callbacks; ServiceController.addService then issues it with the context.
        AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
        acd.putStringValue("url", "http://203.0.113.10/api/User/systemlist");
        acd.putObjectValue("iservice", new IServiceLogic() {
            
            @Override
            public AbstractCommonData doSuccess(AbstractCommonData acd) {
                pd.cancel();
                // Replaces the shared UserDetailUtil.sysNewsList with the response's "data" array.
                // If the array is missing or size() fails, the catch shows "0"; a list of 3
                // entries shows "3".
                UserDetailUtil.sysNewsList = acd.getArrayValue("data");
                try {
                    newsNum.setText(String.valueOf(UserDetailUtil.sysNewsList.size()));
                } catch (Exception e) {
                    newsNum.setText("0");
                }
                return null;
            }
            
            @Override
            public AbstractCommonData doError(AbstractCommonData acd) {
                // On error only the dialog closes; the count keeps whatever text it already had.
                pd.cancel();
                
                return null;
            }
        });
        ServiceController.addService(acd, context);
    }
    /**
     * Every lookup is made against showView, the inflated layout; an id missing from it leaves the
     * field null and fails later in addListener or initUi.
     */
    private void findView() {
        bNew = (Button) showView.findViewById(R.id.bNew);
        titleName = (TextView) showView.findViewById(R.id.menu_title_id);
        jifenBtn = (RelativeLayout) showView.findViewById(R.id.user_center_jifen);
        dizhiBtn = (RelativeLayout) showView.findViewById(R.id.user_center_dizhi);
        shoucangBtn = (RelativeLayout) showView.findViewById(R.id.user_center_shoucang);
        xiaoxiBtn = (RelativeLayout) showView.findViewById(R.id.user_center_xiaoxi);
        exitBtn = (RelativeLayout) showView.findViewById(R.id.user_center_exit);
        username = (TextView) showView.findViewById(R.id.user_center_username);
        userDetailBtn = (RelativeLayout) showView.findViewById(R.id.user_center_user_detail);
        newsNum = (TextView) showView.findViewById(R.id.user_center_xiaoxi_num);
        userPhoto = (RelativeLayout) showView.findViewById(R.id.user_center_user_photo);
        shimingBtn = (RelativeLayout) showView.findViewById(R.id.user_center_shiming);
        guanyuBtn = (RelativeLayout) showView.findViewById(R.id.user_center_guanyu);
    }
    /**
     * All navigation rows start their activity from the stored context with no extras; the avatar
     * and exit rows are the only ones with extra logic.
     */
    private void addListener() {
        guanyuBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AboutActivity.class);
                context.startActivity(intent);
            }
        });
        shimingBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ChangeIdentifyActivity.class);
                context.startActivity(intent);
            }
        });
        userPhoto.setOnClickListener(new View.OnClickListener() {
            //修改头像
            @Override
            public void onClick(final View v) {
                // The popup layout is inflated with MainActivity's inflater, so this cast relies
                // on the host being MainActivity.
                View  popWindowView = ((MainActivity)context).getLayoutInflater().inflate(R.layout.user_center_popwindow, null,false);
                
                // The fourth argument makes the popup focusable. Together with the
                // focusable-in-touch-mode root set below, this lets the back key reach the key
                // listener.
                popWindow = new PopupWindow(popWindowView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                WindowManager.LayoutParams params = ((MainActivity)context).getWindow()
                        .getAttributes();
                // Dims the whole host window while the popup shows; every close path must set
                // alpha back to 1.0 or the screen stays dimmed.
                params.alpha = 0.5f;
                popWindowView.setFocusable(true);
                popWindowView.setFocusableInTouchMode(true);
                ((MainActivity)context).getWindow().setAttributes(params);
                popWindowView.setOnKeyListener(new View.OnKeyListener() {
                    
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        System.out.println("isShowing");
                        // The listener sees every key event, both down and up. After the first
                        // back event dismisses the popup and nulls popWindow, the null check turns
                        // later events into no-ops. Returning false leaves the event unconsumed.
                        if(keyCode == KeyEvent.KEYCODE_BACK&&popWindow!=null&&popWindow.isShowing()){
                            popWindow.dismiss();
                            popWindow = null;
                            WindowManager.LayoutParams params = ((MainActivity)context).getWindow()
                                    .getAttributes();
                            params.alpha = 1.0f;
                            ((MainActivity)context).getWindow().setAttributes(params);
                        }
                        return false;
                    }
                });
                // The cancel control is a TextView, not a Button, but it is handled with the same
                // click listener type.
                TextView tv = (TextView) popWindowView.findViewById(R.id.user_center_pop_cancel);
                Button album = (Button) popWindowView.findViewById(R.id.user_center_album);
                Button paizhao = (Button) popWindowView.findViewById(R.id.user_center_paizhao);
                paizhao.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {

                        Intent intent = new
                                Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // The result arrives in MainActivity.onActivityResult under
                        // REQUEST_CODE_CAPTURE_CAMERA. If no app can handle the capture intent,
                        // the start throws and the toast is shown instead.
                        try {
                            ((MainActivity)context).startActivityForResult(intent, MainActivity.REQUEST_CODE_CAPTURE_CAMERA);
                        } catch (Exception e) {
                            Toast.makeText(context, "未检测到摄像头！", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                album.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        // The picked image returns to MainActivity under REQUEST_CODE_PICK_IMAGE.
                        // Starting the picker does not close the popup; this view's onResume
                        // closes it if it is still showing.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        ((MainActivity)context).startActivityForResult(intent, MainActivity.REQUEST_CODE_PICK_IMAGE);
                    }
                });
                tv.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Same close sequence as the back-key path: dismiss, null the field, then
                        // restore window alpha to 1.0.
                        if(popWindow!=null&&popWindow.isShowing()){
                            popWindow.dismiss();
                            popWindow = null;
                            WindowManager.LayoutParams params = ((MainActivity)context).getWindow()
                                    .getAttributes();
                            params.alpha = 1.0f;
                            ((MainActivity)context).getWindow().setAttributes(params);
                        }
                    }
                });
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logging out removes only "isAuto" from the "youjia" preferences file, and other
                // keys there stay. commit writes the change before returning.
                SharedPreferences mysharePer = context.getSharedPreferences("youjia", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mysharePer.edit();
                // 将自动登陆参数清除
                editor.remove("isAuto");
                editor.commit();
                // After this, userData is null, so code that reads it must check for null first,
                // as onResume does; initUi does not.
                UserDetailUtil.userData = null;
                Intent intent = new Intent(context,LoginActivity.class);
                context.startActivity(intent);
            }
        });
        xiaoxiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SystemNewsActivity.class);
                context.startActivity(intent);
            }
        });
        shoucangBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,UserShoucangActivity.class);
                context.startActivity(intent);
            }
        });
        jifenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,UserJifenActivity.class);
                context.startActivity(intent);
            }
        });
        dizhiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DizhiGuanliActivity.class);
                context.startActivity(intent);
            }
        });
        userDetailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,UserDetailActivity.class);
                context.startActivity(intent);
            }
        });
    }

    public void initUi() {
        // INVISIBLE hides the button but keeps its space in the title bar.
        bNew.setVisibility(View.INVISIBLE);
        titleName.setText("个人中心");
        username.setText(UserDetailUtil.userData.getStringValue("username"));
    }
    /**
     * Marks the user-center tab as selected: its icon uses the pressed drawable and its text color
     * 0xfffb5b1c, while the other four tabs get unpressed drawables and grey 0xff999999.
     */
    private void InitBottom() {
        ImageView mainPageImg = (ImageView) findViewById(R.id.main_bottom_home_page_img);
        ImageView nearPersonImg = (ImageView) findViewById(R.id.main_bottom_near_person_img);
        ImageView shoppingCarImg = (ImageView) findViewById(R.id.main_bottom_shopping_car_img);
        ImageView billDetailImg = (ImageView) findViewById(R.id.main_bottom_bill_detail_img);
        ImageView userCenterImg = (ImageView) findViewById(R.id.main_bottom_user_center_img);
        TextView mainPageTxt = (TextView) findViewById(R.id.main_bottom_home_page_text);
        TextView nearPersonTxt = (TextView) findViewById(R.id.main_bottom_near_person_text);
        TextView shoppingCarTxt = (TextView) findViewById(R.id.main_bottom_shopping_car_text);
        TextView billDetailTxt = (TextView) findViewById(R.id.main_bottom_bill_detail_text);
        TextView userCenterTxt = (TextView) findViewById(R.id.main_bottom_user_center_text);

        mainPageImg.setBackgroundResource(R.drawable.shouye_unpress);
        nearPersonImg.setBackgroundResource(R.drawable.fujin_unpress);
        shoppingCarImg.setBackgroundResource(R.drawable.gouwuche_unpress);
        billDetailImg.setBackgroundResource(R.drawable.dingdan_unpress);
        userCenterImg.setBackgroundResource(R.drawable.geren_press);

        mainPageTxt.setTextColor(0xff999999);
        nearPersonTxt.setTextColor(0xff999999);
        shoppingCarTxt.setTextColor(0xff999999);
        billDetailTxt.setTextColor(0xff999999);
        userCenterTxt.setTextColor(0xfffb5b1c);
    }

    @Override
    public void onResume() {
        if(username!=null&&UserDetailUtil.userData!=null){
            username.setText(UserDetailUtil.userData.getStringValue("username"));
        }
        if(popWindow!=null&&popWindow.isShowing()){
        popWindow.dismiss();
        popWindow = null;
        WindowManager.LayoutParams params = ((MainActivity)context).getWindow()
                .getAttributes();
        params.alpha = 1.0f;
        ((MainActivity)context).getWindow().setAttributes(params);
        }
    }
}
