/*
 * A custom title bar that inflates a layout with a left menu, a title, a right menu and a divider,
 * styles them from XML attributes, and passes menu taps to listeners. The constructor calls
 * initViews first, because every attribute step writes into the views it looks up; it then reads
 * the TopActionBar attributes and recycles the TypedArray at the end. Taps on both menus reach
 * onClick, which calls the listeners given to setMenuListeners. Without a left listener, the left
 * menu finishes the hosting Activity. The background setters paint the inflated root and its inner
 * bar layout rather than this view itself.
 */
package com.renvozo.meipaimv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.res.AppResources;

/**
 * ActionBar可以捕获用户点击事件, 还可以主动设置背景颜色
 */
public class TopActionBar extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Id of the title view inside the inflated layout, exposed for code that looks the view up
	 * directly.
	 */
	public static final int TITLE_ID = AppResources.ViewIds.tvw_title;

	LeftMenuClickListener leftMenuListener;
	RightMenuClickListener rightMenuListener;

	private View barView;
	private RelativeLayout topBarLayout;

	TextView titleView = null;
	TextView leftMenuView = null;
	TextView rightMenuView = null;
	/**
	 * Padding from the rightMenupadding attribute, kept so setRightMenuEnable can apply it again;
	 * 0 means none.
	 */
	private final int rightMenuPadding;
	private View dividerView;

	public TopActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		addView(barView);
		TypedArray typedArray   = context.obtainStyledAttributes(attrs,AppResources.StyleableIds.TopActionBar);
		
		 // A background from XML goes on the inner bar layout only; without one, the layout's own
		 // background stays.
		 Drawable barBackground       =  typedArray.getDrawable(AppResources.StyleableIds.TopActionBar_barGackground);
		 if(barBackground != null){
			 topBarLayout.setBackgroundDrawable(barBackground);
		 }
		 
		 bindText(titleView,typedArray,AppResources.StyleableIds.TopActionBar_topBarTitle);
		 
		 bindText(leftMenuView,typedArray,AppResources.StyleableIds.TopActionBar_leftMenu);
		 
		 Drawable leftMenuDrawableLeft = loadDrawable(typedArray,AppResources.StyleableIds.TopActionBar_leftMenuDrawableLeft);
		 // loadDrawable returns null when the attribute is missing, so this also clears any left
		 // drawable the layout defined.
		 leftMenuView.setCompoundDrawablesWithIntrinsicBounds(leftMenuDrawableLeft, null, null, null);
		 
		 bindText(rightMenuView,typedArray,AppResources.StyleableIds.TopActionBar_rightMenu);
		 //右边菜单背景图片设置
		 int rightMenuBackgroundResId = typedArray.getResourceId(AppResources.StyleableIds.TopActionBar_rightMenuBG,0);
		 // A resource id of 0 means the attribute is absent, so the layout's background is kept.
		 if(rightMenuBackgroundResId > 0){
			 rightMenuView.setBackgroundResource(rightMenuBackgroundResId);
		 }
		 
		 Drawable rightMenuDrawableLeft =loadDrawable(typedArray, AppResources.StyleableIds.TopActionBar_rightMenuDrawableLeft);
    	 Drawable rightMenuDrawableRight=loadDrawable(typedArray, AppResources.StyleableIds.TopActionBar_rightMenuDrawableRight);
    	 rightMenuView.setCompoundDrawablesWithIntrinsicBounds(rightMenuDrawableLeft, null, rightMenuDrawableRight, null);
    	 
    	 // Padding is set after the background because setting a background resource can replace a
    	 // view's padding with the drawable's.
    	 rightMenuPadding = (int)typedArray.getDimension(AppResources.StyleableIds.TopActionBar_rightMenupadding, 0);
    	 if(rightMenuPadding > 0){
    		 rightMenuView.setPadding(rightMenuPadding, rightMenuPadding, rightMenuPadding, rightMenuPadding);
    	 }

    	 
    	 ColorStateList menuColor  = typedArray.getColorStateList(AppResources.StyleableIds.TopActionBar_menuTextColor);
    	 // The title color falls back to the color_title_topbar resource, while the menu colors
    	 // change only when the attribute is given.
    	 int titleColor			   = typedArray.getColor(AppResources.StyleableIds.TopActionBar_titleColor, getResources().getColor(AppResources.ColorIds.color_title_topbar));
    	 
    	 if(menuColor != null){
    		 leftMenuView.setTextColor(menuColor);
    		 rightMenuView.setTextColor(menuColor);
    	 }
    	 
    	 titleView.setTextColor(titleColor);
    	 
    	 // The divider shows unless the attribute is set to false.
    	 boolean isShowDivide = typedArray.getBoolean(AppResources.StyleableIds.TopActionBar_showDivide, true);
    	 if(isShowDivide){
    		 dividerView.setVisibility(View.VISIBLE);
    	 }else{
    		 dividerView.setVisibility(View.GONE);
    	 }
    	
		 // Returns the TypedArray to the framework, so it must not be used after this.
		 typedArray.recycle();
	}
	
	/**
	 * Looks up the drawable for a reference attribute and returns null when the attribute is
	 * absent.
	 */
	private Drawable loadDrawable(TypedArray typedArray,int resourceId){
		Drawable drawable                  = null;
		 int mDrawableResource              = typedArray.getResourceId(resourceId, 0);
		 if(mDrawableResource != 0){
			 drawable = getResources().getDrawable(mDrawableResource);
		 }
		 return drawable;
	}


	private void initViews(Context context) {
		// 引入布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as parent for layout params but not attached; the constructor
		// adds it right after.
		barView = inflater.inflate(AppResources.LayoutIds.top_actionbar, this,false);
		topBarLayout = (RelativeLayout)barView.findViewById(AppResources.ViewIds.rlayout_topbar);
		//左菜单
		leftMenuView = (TextView)barView.findViewById(AppResources.ViewIds.tvw_leftmenu);
		leftMenuView.setOnClickListener(TopActionBar.this);
		//右菜单
		rightMenuView = (TextView)barView.findViewById(AppResources.ViewIds.tvw_rightmenu);
		rightMenuView.setOnClickListener(TopActionBar.this);
		//底边线
		dividerView = barView.findViewById(AppResources.ViewIds.view_topbar_divide);
		//标题
		titleView  = (TextView)barView.findViewById(AppResources.ViewIds.tvw_title);
	}
	
	
	/**
	 * Sets the text from a string reference attribute, or an empty string when there is none,
	 * which replaces any text the layout set.
	 */
	private void bindText(TextView textView,TypedArray ta,int attrResId){
		if(textView == null || ta == null) return ;
		 int textRValues = ta.getResourceId(attrResId, 0);
		 String text     = "";
		 if(textRValues != 0){
			 text = getResources().getString(textRValues);
		 }
		 textView.setText(text);
		
	}

	public void setMenuListeners(LeftMenuClickListener leftMenuListener,
			RightMenuClickListener rightMenuListener) {
		this.leftMenuListener  = leftMenuListener;
		this.rightMenuListener = rightMenuListener;
	}

	public interface LeftMenuClickListener {
		public void onLeftMenuClick();
	}

	public interface RightMenuClickListener {
		public void onRightMenuClick();
	}

	public TextView getLeftMenu() {
		return leftMenuView;
	}

	public TextView getRightMenu() {
		return rightMenuView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	@Override
	public void onClick(View v) {
		// Both menus share this handler and are told apart by view id; the title has no click
		// handling here.
		if (v.getId() == AppResources.ViewIds.tvw_leftmenu) {
			if (leftMenuListener != null) {
				leftMenuListener.onLeftMenuClick();
			} else {
				Context context = getContext();
				// Without a left listener, a tap finishes the host if it is an Activity and does
				// nothing otherwise.
				if(context != null && context instanceof Activity){
					((Activity) context).finish();
				}
			}
		} else if (v.getId() == AppResources.ViewIds.tvw_rightmenu) {
			if(rightMenuListener != null){
				rightMenuListener.onRightMenuClick();
			}
		}
	}

	/**
	 * 设置背景
	 */
	public void setBackground(int barRes) {
		// Only positive resource ids are applied; 0 or less leaves both backgrounds unchanged.
		if(barRes > 0){
             barView.setBackgroundDrawable(getResources().getDrawable(barRes));
             if(topBarLayout != null){
            	 topBarLayout.setBackgroundDrawable(getResources().getDrawable(barRes));
             }
		}
	}

	@Override
	public void setBackgroundColor(int arg0) {
		// Does not call the superclass, so this layout's own background stays; the color goes on
		// the inflated bar and its inner layout.
		barView.setBackgroundDrawable(new ColorDrawable(arg0));
		if(topBarLayout != null){
   	   	 topBarLayout.setBackgroundDrawable(new ColorDrawable(arg0));
         }
	}

	public void setLeftMenuVisibility(int visibility) {
			leftMenuView.setVisibility(visibility);
	}
	
	public final void setLeftText(final String text) {
		// Posted to the view's queue, so the change runs on the UI thread after pending work. A
		// null text keeps the current text, but the menu is still made visible.
		leftMenuView.post(new Runnable() {
			@Override
			public void run() {
				if(text != null){
					leftMenuView.setText(text);
				}
				leftMenuView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void setRightMenuBold(boolean bold){
		rightMenuView.getPaint().setFakeBoldText(bold);
	}
	
	public void setRightMenuEnable(boolean enable){
		rightMenuView.setEnabled(enable);
		// Applies the attribute padding again after the enabled state changes, when one was given.
		if(rightMenuPadding > 0){
			rightMenuView.setPadding(rightMenuPadding, rightMenuPadding, rightMenuPadding, rightMenuPadding);
		}
	}
	
	public void setRightMenuVisibility(int visibility){
		rightMenuView.setVisibility(visibility);
	}
	
	public void setTitle(CharSequence text) {
		if(titleView != null){
			titleView.setText(text);
		}
	}
	
	public void setTitleMaxEms(int maxEms) {
		if(titleView != null){
			titleView.setMaxEms(maxEms);
		}
	}
}
