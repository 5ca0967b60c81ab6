/*
 * Builds the account screen: onCreateView inflates the layout, registers this fragment as click
 * listener on the top-right button, the ten my_btn entries, logout, sign and star-level views, and
 * adds a touch listener on the mask. onClick dispatches by view id, and most entries first read
 * the int "id" from the "sundao_userinfo" preferences, opening LoginActivity when it is -1 and the
 * entry's own screen otherwise. Logout writes -1 back to that key, which is what later clicks
 * test, and resets the profile views here and the texts of two MainActivity buttons. The context,
 * sp, content_view and find_dialog fields are filled in onCreateView, which must run before any
 * click arrives.
 */
package com.selveno.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.activity.ChatActivity;
import com.selveno.activity.CreditActivity;
import com.selveno.activity.FeedBackActivity;
import com.selveno.activity.IdentifyTabActivity;
import com.selveno.activity.JiChenRuleActivity;
import com.selveno.activity.LoginActivity;
import com.selveno.activity.MainActivity;
import com.selveno.activity.MessageActivity;
import com.selveno.activity.ModifyPassActivity;
import com.selveno.activity.MustReadActivity;
import com.selveno.activity.MyRedActivity;
import com.selveno.activity.RecordActivity;
import com.selveno.activity.SignActivity;
import com.selveno.shundao.R;
import com.selveno.utils.RemoveAliasTask;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Hosting activity, captured in onCreateView; it is null until then.
	 */
	Context context;
    /**
     * Eight labels paired by index with the eight drawables in icons.
     */
    String[] names={"记录","信用","认证","消息","为你买单","计程","畅聊","必读"};
    int[] icons={R.drawable.img_me_icon_01,R.drawable.img_me_icon_02,R.drawable.img_me_icon_03,
    		R.drawable.img_me_icon_04,R.drawable.img_me_icon_05,R.drawable.img_me_icon_06,R.drawable.img_me_icon_07,R.drawable.img_me_icon_08,};
    /**
     * Preferences file "sundao_userinfo", where an "id" of -1 means no user is logged in.
     */
    SharedPreferences sp;
    
    /**
     * Popup panel that the top-right button toggles and a touch on the mask hides.
     */
    LinearLayout find_dialog;
    View content_view;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		// The same file name is read again in onClick's checks and in logout, so all of them see
		// the same stored id.
		sp = context.getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE); 
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		content_view = inflater.inflate(R.layout.fragment_my, container, false);
		List<String> nameList = new ArrayList<String>();
		for(String name:names){
			nameList.add(name);
		}
		
		// Looked up once and kept, so the mask listener and onClick can reach it without searching
		// again.
		find_dialog = (LinearLayout) content_view.findViewById(R.id.find_dialog);
		content_view.findViewById(R.id.btn_top_right).setOnClickListener(this);
		
		content_view.findViewById(R.id.my_btn_01).setOnClickListener(this);
		content_view.findViewById(R.id.my_btn_02).setOnClickListener(this);
		content_view.findViewById(R.id.my_btn_03).setOnClickListener(this);
		content_view.findViewById(R.id.my_btn_04).setOnClickListener(this);
		content_view.findViewById(R.id.my_btn_05).setOnClickListener(this);
		content_view.findViewById(R.id.my_btn_06).setOnClickListener(this);
		content_view.findViewById(R.id.my_btn_07).setOnClickListener(this);
		content_view.findViewById(R.id.my_btn_08).setOnClickListener(this);
		content_view.findViewById(R.id.my_btn_09).setOnClickListener(this);
		content_view.findViewById(R.id.my_btn_10).setOnClickListener(this);
		
		content_view.findViewById(R.id.btn_login_out).setOnClickListener(this);
		content_view.findViewById(R.id.btn_short_sign).setOnClickListener(this);
		
		content_view.findViewById(R.id.my_starlevel).setOnClickListener(this);
		
		// touching the mask closes the dialog and hides the mask
		content_view.findViewById(R.id.find_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	find_dialog.setVisibility(View.GONE);
        		content_view.findViewById(R.id.find_mask).setVisibility(View.GONE);
                // Returning true consumes every touch on the mask, so views under it get no
                // touches while it is visible.
                return true;
            }
        });
		return content_view;
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.btn_top_right:
			// A missing key returns the default -1, so a fresh install counts as logged out and
			// goes to LoginActivity.
			if(sp.getInt("id", -1)==-1){
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				// Flips between VISIBLE and GONE, while the mask below is set VISIBLE on every
				// tap.
				find_dialog.setVisibility(find_dialog.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
				content_view.findViewById(R.id.find_mask).setVisibility(View.VISIBLE);
			}
			break;
		// my_starlevel falls through to my_btn_02, so both open CreditActivity behind the same
		// login check.
		case R.id.my_starlevel:
		case R.id.my_btn_02:
			// Reads the preferences again instead of using sp; both refer to the same file, so the
			// result is the same.
			if(getActivity().getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE).getInt("id", -1)==-1){
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context,CreditActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_btn_01:
			if(getActivity().getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE).getInt("id", -1)==-1){
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context,IdentifyTabActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_btn_05:
			if(getActivity().getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE).getInt("id", -1)==-1){
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context,RecordActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_btn_03:
			if(getActivity().getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE).getInt("id", -1)==-1){
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context,MyRedActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_btn_06:
			if(getActivity().getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE).getInt("id", -1)==-1){
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context,MessageActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_btn_09:
			if(getActivity().getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE).getInt("id", -1)==-1){
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context,ModifyPassActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_btn_10:
			if(getActivity().getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE).getInt("id", -1)==-1){
				Intent intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context,FeedBackActivity.class);
				startActivity(intent);
			}
			break;
			
		// This case and the two after it open their screens with no login check.
		case R.id.my_btn_07:
			Intent jichen_intent = new Intent(context,JiChenRuleActivity.class);
			startActivity(jichen_intent);
			break;
		case R.id.my_btn_04:
			Intent chat_intent = new Intent(context,ChatActivity.class);
			startActivity(chat_intent);
			break;
		case R.id.my_btn_08:
			Intent sjhelp_intent = new Intent(context,MustReadActivity.class);
			startActivity(sjhelp_intent);
			break;
		case R.id.btn_login_out:
			// This local sp hides the field of the same name, and both point at the same
			// preferences file.
			SharedPreferences sp = getActivity().getSharedPreferences("sundao_userinfo",Context.MODE_PRIVATE); 
			// The alias removal runs only when MainActivity holds a push agent, and it passes the
			// stored phone, or "" when none is saved.
			if(MainActivity.mPushAgent!=null)
        		new RemoveAliasTask(MainActivity.mPushAgent, sp.getString("phone", ""), "phone").execute();
        		
			// commit writes synchronously, so from here on every guarded case sends the user to
			// LoginActivity.
			sp.edit().putInt("id", -1).commit();
			// getActivity().findViewById searches the whole activity layout, since this button is
			// outside the fragment's view.
			getActivity().findViewById(R.id.btn_current_orders).setVisibility(View.GONE);
			
			((TextView)content_view.findViewById(R.id.btn_identify)).setText("");
			content_view.findViewById(R.id.btn_login_out).setVisibility(View.GONE);
			// Swaps the logout button for the login button and hides the user-type and name views,
			// leaving the default head image.
			content_view.findViewById(R.id.btn_my_login).setVisibility(View.VISIBLE);
			content_view.findViewById(R.id.my_isUser).setVisibility(View.GONE);
			content_view.findViewById(R.id.my_isDriver).setVisibility(View.GONE);
			content_view.findViewById(R.id.my_name_info).setVisibility(View.GONE);
			((ImageView)content_view.findViewById(R.id.my_head_img)).setImageResource(R.drawable.img_default_head);
			
			// These are static fields on MainActivity, so the text change applies to the buttons
			// that activity holds.
			MainActivity.btn_join_car.setText("登录");
        	MainActivity.btn_join_person.setText("登录");
        	break;
		case R.id.btn_short_sign:
			Intent sign_intent = new Intent(context,SignActivity.class);
			startActivity(sign_intent);
			break;
		}
	}
	
	
	/**
	 * Only calls super, so the profile views are not refreshed when the fragment returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
}
