/*
 * Dialog that shows three tabs, for the current tweet, the user's profile and more tweets from
 * that user. The constructor builds the window and the tab host in a fixed order. Afterwards
 * switchTab selects a tab by its index.
 */
package com.welvavia.tweetsgoingon.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TabHost;

import com.welvavia.tweetsgoingon.R;

/**
 * A tabbed dialog for displaying the current tweet and user's profile info.
 */
public class TabbedDialog extends Dialog {
	private TabHost mTabHost;
	
	/**
	 * Constructor.
	 * @param context
	 */
	public TabbedDialog(Context context) {
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been set.
		super(context);
		
		/* Show an icon on the left of the title bar */
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		/* Set the layout */
		setContentView(R.layout.tabbed_dialog);
		// Lets a tap outside the dialog dismiss it.
		this.setCanceledOnTouchOutside(true);
		
		/* Setup a tab host */
		mTabHost = (TabHost) this.findViewById(R.id.TabHost01);
        // setup() must be called before addTab when the TabHost is not hosted by a TabActivity.
        mTabHost.setup();

        /* First tab: currenttweet */  
        TabHost.TabSpec spec1 = mTabHost.newTabSpec("tab1");
        spec1.setIndicator(context.getString(R.string.tab_currenttweet));
        spec1.setContent(R.id.ScrollView01);
        // Tabs are indexed in the order they are added: 0 is the current tweet, 1 the profile and
        // 2 the more-tweets tab, as used by switchTab.
        mTabHost.addTab(spec1);

        /* Second tab: userprofile */ 
        TabHost.TabSpec spec2 = mTabHost.newTabSpec("tab2");
        spec2.setIndicator(context.getString(R.string.tab_profile));
        spec2.setContent(R.id.ScrollView02);
        mTabHost.addTab(spec2);
        
        /* Third tab: more tweets of this user */
        TabHost.TabSpec spec3 = mTabHost.newTabSpec("tab3");
        spec3.setIndicator(context.getString(R.string.tab_moretweetsfromuser));
        spec3.setContent(R.id.dialog_more);
        mTabHost.addTab(spec3);
	}
	
	/**
	 * Switch to a specific tab.
	 * @param tabid : The tab index to show.
	 */
	public void switchTab(int tabid) {
		// Expects an index from 0 to 2 matching the order the tabs were added in the constructor.
		mTabHost.setCurrentTab(tabid);
	}
}
