/*
 * Shows the stored devices in a pull-to-refresh list with four filter tabs (all, type 1, type 2,
 * favourites) and two sort keys, and lets the user open, favourite or delete a device. Each tab
 * handler clears the adapter, reloads every row from DatabaseHelper, keeps the matching ones and
 * re-sorts using the shared sort fields. A pull-down starts a chain of requests, one per list row
 * in order: each response updates its row and the database, then requests the next row. The last
 * response ends the refresh spinner and re-sorts the list.
 */
package com.normevia.windcrane.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanetor.jo.network.JSONRequest;
import com.quanetor.jo.network.RequestManager;
import com.quanetor.jo.widget.dialog.ExAlertDlg;
import com.quanetor.jo.widget.pulltorefresh.PullToRefreshBase;
import com.quanetor.jo.widget.pulltorefresh.PullToRefreshListView;
import com.normevia.windcrane.R;
import com.normevia.windcrane.adapters.BaseListAdapter;
import com.normevia.windcrane.adapters.DeviceListAdapter;
import com.normevia.windcrane.base.BaseFragmentActivity;
import com.normevia.windcrane.common.Constants;
import com.normevia.windcrane.db.DatabaseHelper;
import com.normevia.windcrane.infos.BaseListInfo;
import com.normevia.windcrane.infos.DeviceTable;
import com.normevia.windcrane.menu.MenuFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

	/**
	 * Side drawer that hosts the menu fragment; opened and closed by the menu button and by
	 * closeMenu.
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * Drawer child passed to every open, close and isDrawerOpen call, so all of them act on the
	 * same panel.
	 */
	private ViewGroup mViewGroupMenu;
	
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Holds the rows currently shown; every filter, sort, delete and refresh step reads or changes
	 * it, and row positions in it are what the click listeners receive.
	 */
	private DeviceListAdapter mListAdapter;
	/**
	 * Tab labels: white when their tab is selected, gray1 otherwise.
	 */
	private TextView mTextAll, mTextRed, mTextAmber, mTextFavorite;
	
	/**
	 * Sort popup; its visibility is kept in step with m_bSortShow.
	 */
	private View mViewSort;
	/**
	 * Shown in place of the list whenever the adapter is empty.
	 */
	private TextView mTextNoDevices;
	/**
	 * Colour marks on the red, amber and favourites tabs; each is swapped between a bright and a
	 * dark drawable on selection.
	 */
	private View mViewMarkRed, mViewMarkAmber, mViewMarkFavorite; 
	/**
	 * Underline views, one per tab; only the selected tab's is visible.
	 */
	private View mViewIndicatorAll, mViewIndicatorRed, mViewIndicatorAmber, mViewIndicatorFavorite;
	
	/**
	 * Direction flag passed to both adapter sort methods; it is flipped by repeating the same sort
	 * key and reset to false when the key changes.
	 */
	private boolean m_bSort = false;
	/**
	 * Chooses the sort key, true for name and false for max; every reload re-sorts using this and
	 * m_bSort.
	 */
	private boolean m_bSortName = true;
	/**
	 * Selected tab: 0 all, 1 device type 1, 2 device type 2, 3 favourites. Each tab handler reads
	 * the old value to dim the old tab before overwriting it.
	 */
	private int m_nSelRadio = 0;
	/**
	 * Whether the sort popup is showing; the sort button toggles it.
	 */
	private boolean m_bSortShow = false;
	
	/**
	 * Public flag checked and cleared in onResume; when set, the next resume shows the All tab
	 * whatever tab was selected.
	 */
	public boolean m_isImport = false;
	
	/**
	 * Binds views and listeners, adds the menu fragment to the drawer and fills the adapter with
	 * every stored device sorted by the current key. The empty-state view is not updated here, but
	 * onResume runs right after and reloads the selected tab through a handler that calls
	 * noDevices.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		findViewById(R.id.view_menu).setOnClickListener(this);
		mViewGroupMenu = findViewById(R.id.layout_menu);
		
		mDrawerLayout = findViewById(R.id.drawer_layout);

		// Initialize Device List and No Devices
		mPullRefreshListView = findViewById(R.id.lv_device_list);
    	// The refreshable wrapper owns the inner ListView; the adapter has to be attached to that
    	// inner view, not to the wrapper.
    	ListView deviceListView = mPullRefreshListView.getRefreshableView();
    	// refresh to get device list.
    	mPullRefreshListView.setOnRefreshListener(mListViewRefreshListener);
    	
    	mTextNoDevices = findViewById(R.id.tv_no_devices);
    	
    	mListAdapter = new DeviceListAdapter(this);
    	deviceListView.setAdapter(mListAdapter);
    	mListAdapter.setOnClickDeleteButtonListener(mListViewDeleteClickListener);
    	mListAdapter.setOnClickListItemListener(mListViewItemClickListener);
    	mListAdapter.setOnClickFavoriteButtonListener(mOnClickFavoriteButtonListener);
    		
    	findViewById(R.id.view_sort).setOnClickListener(this);				
    	mViewSort = findViewById(R.id.layout_sort);
    	findViewById(R.id.tv_sort_name).setOnClickListener(this);
		findViewById(R.id.tv_sort_max).setOnClickListener(this);
		
		
    	mTextAll = findViewById(R.id.tv_all);
    	mTextRed = findViewById(R.id.tv_red);
    	mTextAmber = findViewById(R.id.tv_amber);
    	mTextFavorite = findViewById(R.id.tv_favorites);
    	mViewMarkRed = findViewById(R.id.view_mark_red);
    	mViewMarkAmber = findViewById(R.id.view_mark_amber);
    	mViewMarkFavorite = findViewById(R.id.view_mark_favorites);
    	mViewIndicatorAll = findViewById(R.id.view_indicator_all);
    	mViewIndicatorRed = findViewById(R.id.view_indicator_red);
    	mViewIndicatorAmber = findViewById(R.id.view_indicator_amber);
    	mViewIndicatorFavorite = findViewById(R.id.view_indicator_favorites);
    	
    	findViewById(R.id.layout_all).setOnClickListener(this);
    	findViewById(R.id.layout_red).setOnClickListener(this);
    	findViewById(R.id.layout_amber).setOnClickListener(this);
    	findViewById(R.id.layout_favorites).setOnClickListener(this);
    	
    	showFragment(R.id.layout_menu, MenuFragment.newInstance(), false);
    	
    	
    	// load device list from data base.
    	DatabaseHelper db = new DatabaseHelper(this);                
        List<DeviceTable> deviceList = db.getAllDevices();
        mListAdapter.setFeedList(deviceList);
        
        if(m_bSortName)
   			mListAdapter.sortDevicesByName(m_bSort);
   		else
			mListAdapter.sortDevicesByMax(m_bSort);
	}
	
	/**
	 * Reloads the selected tab from the database on every resume, so changes saved while another
	 * screen was open show up. The switch covers values 0 to 3; any other m_nSelRadio leaves the
	 * list as it was.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// An import clears the flag and forces the All tab, so the imported devices are all
		// visible.
		if(m_isImport)
		{
			m_isImport = false;
			
			onClickAll();
		}
		else
		{
			switch(m_nSelRadio)
			{
			case 0:
				onClickAll();
				break;
			case 1:
				onClickRed();
				break;
			case 2:
				onClickAmber();
				break;
			case 3:
				onClickFavorite();
				break;
			}
		}
	}

	/**
	 * Single click handler for the menu button, the four tabs and the sort controls.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_menu:
			if (!mDrawerLayout.isDrawerOpen(mViewGroupMenu)) {
				mDrawerLayout.openDrawer(mViewGroupMenu);
			} else {
				mDrawerLayout.closeDrawer(mViewGroupMenu);
			}
			break;
		case R.id.layout_all:
			// Tapping the tab that is already selected does nothing, so the list is not rebuilt.
			// onResume calls the handlers without this check.
			if(m_nSelRadio != 0)
				onClickAll();
			break;
		case R.id.layout_red:
			if(m_nSelRadio != 1)
				onClickRed();
			break;
		case R.id.layout_amber:
			if(m_nSelRadio != 2)
				onClickAmber();
			break;
		case R.id.layout_favorites:
			if(m_nSelRadio != 3)
				onClickFavorite();
			break;
		case R.id.view_sort:
			onClickSort();
			break;
		case R.id.tv_sort_name:
			onClickSortByName();
			break;
		case R.id.tv_sort_max:
			onClickSortByMax();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called from outside the activity, such as by the menu fragment, to hide the drawer after a
	 * choice.
	 */
	public void closeMenu()
	{
		mDrawerLayout.closeDrawer(mViewGroupMenu);
	}
	
	/**
	 * Only toggles the popup; sorting happens when a key inside it is chosen.
	 */
	private void onClickSort()
	{
		if(!m_bSortShow)
		{
			mViewSort.setVisibility(View.VISIBLE);
			m_bSortShow = true;
		}
		else
		{
			mViewSort.setVisibility(View.INVISIBLE);
			m_bSortShow = false;
		}
	}
	
	/**
	 * Tapping name while name is the key flips the direction; tapping it while max is the key
	 * switches to name and resets the direction to false. Example: two taps on name pass false
	 * then true to sortDevicesByName. The popup is hidden either way.
	 */
	private void onClickSortByName()
	{
		if(m_bSortName)
			m_bSort = !m_bSort;
		else
		{
			m_bSort = false;
			m_bSortName = true;
		}
			
   		mListAdapter.sortDevicesByName(m_bSort);
   		
   		m_bSortShow = false;
   		mViewSort.setVisibility(View.INVISIBLE);
	}
	/**
	 * Mirror of onClickSortByName for the max key: a repeat tap flips m_bSort, and switching from
	 * name starts again at false.
	 */
	private void onClickSortByMax()
	{
		if(!m_bSortName)
			m_bSort = !m_bSort;
		else
		{
			m_bSort = false;
			m_bSortName = false;
		}
			
   		mListAdapter.sortDevicesByMax(m_bSort);
   		
   		m_bSortShow = false;
   		mViewSort.setVisibility(View.INVISIBLE);
	}
	/**
	 * Selects the All tab: the tab is highlighted and the old tab, found from the old m_nSelRadio,
	 * is dimmed. The switch has no case 0 because nothing needs dimming when All was already
	 * selected. Then every stored device is loaded, re-sorted and the empty state is set.
	 */
	private void onClickAll()
	{
		mListAdapter.clearFeedList();
		
		mTextAll.setTextColor(getResources().getColor(R.color.white));
		mViewIndicatorAll.setVisibility(View.VISIBLE);
		switch(m_nSelRadio)
		{
		case 1:
			mTextRed.setTextColor(getResources().getColor(R.color.gray1));
	    	mViewMarkRed.setBackgroundResource(R.drawable.circle_red_dark);
	    	mViewIndicatorRed.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mTextAmber.setTextColor(getResources().getColor(R.color.gray1));
	    	mViewMarkAmber.setBackgroundResource(R.drawable.circle_orange_dark);
	    	mViewIndicatorAmber.setVisibility(View.INVISIBLE);
			break;
		case 3:
			mTextFavorite.setTextColor(getResources().getColor(R.color.gray1));
	    	mViewMarkFavorite.setBackgroundResource(R.drawable.star_dark);
	    	mViewIndicatorFavorite.setVisibility(View.INVISIBLE);
			break;
		}
		
		// Must be set after the switch above, which still needs the old value to know which tab to
		// dim.
		m_nSelRadio = 0;
    	
    	// get all devices from SQLite
    	DatabaseHelper db = new DatabaseHelper(this);                                                                    
        List<DeviceTable> deviceList = db.getAllDevices();
        
        mListAdapter.setFeedList(deviceList);
        
        if(m_bSortName)
   			mListAdapter.sortDevicesByName(m_bSort);
   		else
			mListAdapter.sortDevicesByMax(m_bSort);
        
        noDevices();
	}
	/**
	 * Shows only rows whose device type is 1. The same type is set in the feed response when both
	 * max and avg reach the threshold. Steps are clear, highlight, dim the old tab, record the new
	 * tab, load, filter, sort and set the empty state.
	 */
	private void onClickRed()
	{
		mListAdapter.clearFeedList();
		
		mTextRed.setTextColor(getResources().getColor(R.color.white));
    	mViewMarkRed.setBackgroundResource(R.drawable.circle_red);
    	
    	mViewIndicatorRed.setVisibility(View.VISIBLE);
    	switch(m_nSelRadio)
		{
		case 0:
			mTextAll.setTextColor(getResources().getColor(R.color.gray1));
			mViewIndicatorAll.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mTextAmber.setTextColor(getResources().getColor(R.color.gray1));
	    	mViewMarkAmber.setBackgroundResource(R.drawable.circle_orange_dark);
	    	mViewIndicatorAmber.setVisibility(View.INVISIBLE);
			break;
		case 3:
			mTextFavorite.setTextColor(getResources().getColor(R.color.gray1));
	    	mViewMarkFavorite.setBackgroundResource(R.drawable.star_dark);
	    	mViewIndicatorFavorite.setVisibility(View.INVISIBLE);
			break;
		}
    	m_nSelRadio = 1;
    	
    	// get all devices from SQLite
    	DatabaseHelper db = new DatabaseHelper(this);                                                                    
        List<DeviceTable> deviceList = db.getAllDevices();
        
        for(DeviceTable feed: deviceList)
        {
        	// Filters in memory after a full read from the database; rows are added one by one to
        	// the adapter cleared above.
        	if(feed.getDeviceType() == 1)
        		mListAdapter.addFeedList(feed);
        }
        
        if(m_bSortName)
   			mListAdapter.sortDevicesByName(m_bSort);
   		else
			mListAdapter.sortDevicesByMax(m_bSort);
        
        noDevices();
	}
	/**
	 * Same as onClickRed but keeps device type 2, which the feed response sets when max reaches
	 * the threshold and avg does not.
	 */
	private void onClickAmber()
	{
		mListAdapter.clearFeedList();
		
		mTextAmber.setTextColor(getResources().getColor(R.color.white));
    	mViewMarkAmber.setBackgroundResource(R.drawable.circle_orange);
    	mViewIndicatorAmber.setVisibility(View.VISIBLE);
    	switch(m_nSelRadio)
		{
		case 0:
			mTextAll.setTextColor(getResources().getColor(R.color.gray1));
			mViewIndicatorAll.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mTextRed.setTextColor(getResources().getColor(R.color.gray1));
	    	mViewMarkRed.setBackgroundResource(R.drawable.circle_red_dark);
	    	mViewIndicatorRed.setVisibility(View.INVISIBLE);
			break;
		case 3:
			mTextFavorite.setTextColor(getResources().getColor(R.color.gray1));
	    	mViewMarkFavorite.setBackgroundResource(R.drawable.star_dark);
	    	mViewIndicatorFavorite.setVisibility(View.INVISIBLE);
			break;
		}
    	m_nSelRadio = 2;
    	
    	// get all devices from SQLite
    	DatabaseHelper db = new DatabaseHelper(this);                                                                    
        List<DeviceTable> deviceList = db.getAllDevices();
        
        for(DeviceTable feed: deviceList)
        {
        	if(feed.getDeviceType() == 2)
        		mListAdapter.addFeedList(feed);
        }
        
        if(m_bSortName)
   			mListAdapter.sortDevicesByName(m_bSort);
   		else
			mListAdapter.sortDevicesByMax(m_bSort);
        
        noDevices();
	}
	/**
	 * Shows rows whose favourite flag is 1; the favourite listener removes a row from this view at
	 * once when it is unfavourited here.
	 */
	private void onClickFavorite()
	{
		mListAdapter.clearFeedList();
		
		mTextFavorite.setTextColor(getResources().getColor(R.color.white));
    	mViewMarkFavorite.setBackgroundResource(R.drawable.star);
    	mViewIndicatorFavorite.setVisibility(View.VISIBLE);
    	
    	switch(m_nSelRadio)
		{
		case 0:
			mTextAll.setTextColor(getResources().getColor(R.color.gray1));
			mViewIndicatorAll.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mTextRed.setTextColor(getResources().getColor(R.color.gray1));
	    	mViewMarkRed.setBackgroundResource(R.drawable.circle_red_dark);
	    	mViewIndicatorRed.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mTextAmber.setTextColor(getResources().getColor(R.color.gray1));
	    	mViewMarkAmber.setBackgroundResource(R.drawable.circle_orange_dark);
	    	mViewIndicatorAmber.setVisibility(View.INVISIBLE);
			break;
		}
    	m_nSelRadio = 3;
    	
    	// get all devices from SQLite
    	DatabaseHelper db = new DatabaseHelper(this);                                                                    
        List<DeviceTable> deviceList = db.getAllDevices();
        
        for(DeviceTable feed: deviceList)
        {
        	if(feed.getFavorite() == 1)
        		mListAdapter.addFeedList(feed);
        }
        
        if(m_bSortName)
   			mListAdapter.sortDevicesByName(m_bSort);
   		else
			mListAdapter.sortDevicesByMax(m_bSort);
        
        noDevices();
	}

	/**
	 * Swaps the list for the "no devices" text when the adapter holds no rows. Every path that
	 * adds or removes rows calls it afterwards.
	 */
	private void noDevices()
    {
    	if(mListAdapter.getCount() == 0)
		{
			mPullRefreshListView.setVisibility(View.INVISIBLE);
			mTextNoDevices.setVisibility(View.VISIBLE);
		}
		else
		{
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mTextNoDevices.setVisibility(View.INVISIBLE);
		}
    }

	/* Event Listeners */
	
	
	
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mListViewRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		// With no rows there is nothing to fetch, so the spinner is stopped at once; otherwise the
		// chain starts at row 0 and the spinner stops when the chain ends or fails.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			if(mListAdapter.getCount() == 0)
				mPullRefreshListView.onRefreshComplete();
			else
				refreshDevice(0);
		}
		// Pull-up has no action and only stops the spinner.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			mPullRefreshListView.onRefreshComplete();
		}
	};
	
	
	/**
	 * Toggles the favourite flag on the row object and in the database by device id. In the
	 * favourites tab, unfavouriting also removes the row at pos and updates the empty state.
	 * Favouriting in that tab cannot happen, because every row there is already a favourite.
	 */
	private BaseListAdapter.OnClickFavoriteButtonListener mOnClickFavoriteButtonListener = new BaseListAdapter.OnClickFavoriteButtonListener() {

		@Override
		public void onClick(int pos, BaseListInfo feed) {

			DeviceTable device = (DeviceTable)feed;
			DatabaseHelper db = new DatabaseHelper(MainActivity.this);
			// Writes data type 100 on the row before it is redrawn; the delete dialog does the
			// same on dismiss.
			device.setDataType(100);
			if(device.getFavorite() == 1)
			{
				device.setFavorite(0);
				db.updateDevice(device.getDeviceId(), 0);
				
				if(m_nSelRadio == 3)
				{					
					mListAdapter.deleteFeedList(pos);
					
					noDevices();
				}
			}
			else
			{
				device.setFavorite(1);
				db.updateDevice(device.getDeviceId(), 1);
			}
			
			// The Handler is made on the main thread, so the redraw runs on it 300 ms after the
			// click rather than at once.
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	        	
	          @Override
	          public void run() {
	                
	        	  mListAdapter.notifyDataSetChanged();
	          }           
	        }, 300);
		}

	};
	
	/**
	 * Asks for confirmation before deleting; nothing is removed until OK is pressed.
	 */
	private BaseListAdapter.OnClickDeleteButtonListener mListViewDeleteClickListener = new BaseListAdapter.OnClickDeleteButtonListener() {

		@Override
		public void onClick(final int pos, final BaseListInfo feed) {
			
			ExAlertDlg.createBuilder(MainActivity.this, getSupportFragmentManager())
			.setDialogTitle("Are you sure you want to delete device " + ((DeviceTable)feed).getDeviceName() + "?").setMessage("").setOkButtonTitle("OK")
			.setCancelButtonTitle("Cancel").setListener(new ExAlertDlg.AlertDlgListener() {

				// Writes data type 100 on the row and redraws the list when the dialog closes.
				@Override
				public void onDismiss(ExAlertDlg dlg, boolean isCancel) {
					
					feed.setDataType(100);
					mListAdapter.notifyDataSetChanged();
				}

				@Override
				public void onOKButtonClick(ExAlertDlg dlg) {
					
					// The row is removed from the adapter by its position when the dialog was
					// opened, and from the database by device id, then the empty state is updated.
					mListAdapter.deleteFeedList(pos);
					mListAdapter.notifyDataSetChanged();
			    	
			    	// delete device from SQLite
			    	DatabaseHelper db = new DatabaseHelper(MainActivity.this);                                                                    
			        db.deleteDevice(((DeviceTable)feed).getDeviceId());
			        
					noDevices();
				}
			}).show();
		}
	};
	


	/**
	 * Opens the detail screen for the tapped row, passing only its device id; the row is read from
	 * the adapter at pos, not from the feed argument.
	 */
	private BaseListAdapter.OnClickListItemListener mListViewItemClickListener = new BaseListAdapter.OnClickListItemListener() {

		@Override
		public void onClick(int pos, BaseListInfo feed) {
			
			DeviceTable device = (DeviceTable)mListAdapter.getItem(pos);
			// show device detail screen
			Intent intent = new Intent(MainActivity.this, DeviceDetailActivity.class);
			intent.putExtra(Constants.BUNDLE_DEVICE_ID, device.getDeviceId());
			startActivity(intent);
		}

	};
	
	
	
	
	
	
	 /** Refresh Device **/
	 
    private void refreshDevice(int deviceNo){

    	// deviceNo must be a valid adapter position. Callers pass 0 only when the list is not
    	// empty, and pass deviceNo+1 only when that is below the row count.
    	String deviceId = ((DeviceTable)mListAdapter.getItem(deviceNo)).getDeviceId();
    	
        // One request per device, built by appending the device id to the feed address; success
        // goes to getDevicesListener and failure to errorListener.
        String url = "http://user.feed-service.example/json_feed/" + deviceId;

        JSONRequest jsObjRequest = new JSONRequest(
                url,
                getDevicesListener(deviceId),
                errorListener());
        
        RequestManager.addRequest(jsObjRequest, this);
    }

    /**
     * Creating response listener
     * */
    private Response.Listener<JSONObject> getDevicesListener(final String deviceId) {
        // Parses one device's feed, stores it, and either requests the next row or ends the
        // refresh. Any missing key throws JSONException, which stops the spinner and the chain, so
        // the later rows are not refreshed.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            	try {
            		
            		// Expected shape: location.name, and location.device with name, status,
            		// signal, updated and a ports array.
            		JSONObject locationJSONObject = response.getJSONObject("location");
            		
            		String siteName = locationJSONObject.getString("name");
            		
            		JSONObject deviceJSONObject = locationJSONObject.getJSONObject("device");
            		
            		String deviceName = deviceJSONObject.getString("name");
            		String status = deviceJSONObject.getString("status");
            		String signal = deviceJSONObject.getString("signal");
            		String lastUpdate = deviceJSONObject.getString("updated");
            		
            		JSONArray portsJSONArray = deviceJSONObject.getJSONArray("ports");
            		
            		String measure = "";
            		String avgA1 = "";
            		String maxA1 = "";
            		String threshold = "";
            		
            		JSONObject portDataJSONObject;
            		// Scans the ports for socket A1 (any case). The first port with a non-null
            		// threshold gives threshold, the first whose name contains "max" gives maxA1,
            		// and the first whose name contains "avg" gives avgA1. measure comes from
            		// whichever of these is found first.
            		for(int i=0;i<portsJSONArray.length();i++)
            		{
            			portDataJSONObject = portsJSONArray.getJSONObject(i);
            			
            			if(portDataJSONObject.getString("socket").equalsIgnoreCase("A1"))
        				{                                   
            	    		if(threshold.equals("") && !portDataJSONObject.isNull("threshold"))
            	    		{
            	    			threshold = portDataJSONObject.getString("threshold");
            	    			if(measure.equals(""))
        	    				{
            	    				measure = portDataJSONObject.getString("measure");
                				}
            	    		}
            	    		
            	    		if(maxA1.equals(""))
            	    		{
            	    			if(portDataJSONObject.getString("name").contains("max"))
            	    			{
	            	    			maxA1 = portDataJSONObject.getString("value");
	            	    			
	            	    			if(measure.equals(""))
        	    					{
	            	    				measure = portDataJSONObject.getString("measure");
            	    				}
            	    			}
            	    		}
            	    		
            	    		if(avgA1.equals(""))
            	    		{
            	    			if(portDataJSONObject.getString("name").contains("avg"))
	            	    		{
	            	    			avgA1 = portDataJSONObject.getString("value");
	            	    			
	            	    			if(measure.equals(""))
        	    					{
	            	    				measure = portDataJSONObject.getString("measure");
            	    				}
	            	    		}
            	    		}
            	    		
            	    		// The scan stops early once all three values are found; any that are
            	    		// never found stay as empty strings.
            	    		if(!avgA1.equals("") && !maxA1.equals("") && !threshold.equals("")) 
            	        		
            	        		break;
	            	    }
            		}
            		
            		// convert the reported signal level to dBm, clamped to [-112, -51]
            		int nSignal = -112;
            		try
            		{
            			// Example: a signal of "20" gives -113 + 40 = -73; "40" gives -33, clamped
            			// to -51; "0" gives -113, raised to -112. A signal that does not parse
            			// keeps -112.
            			nSignal = (int)(-113.0 + Double.parseDouble(signal)*2.0);
            			
            			if(nSignal > -51)
            				nSignal = -51;
            			else if(nSignal < -112)
            				nSignal = -112;
            		}
            		catch(Exception ex){}
            		
            		// The signal is stored as the dBm string, not the raw value from the feed.
            		signal = Integer.toString(nSignal);
            		
            		DeviceTable newDevice = new DeviceTable();
                	newDevice.setDeviceId(deviceId);
                	newDevice.setSiteName(siteName);
                	newDevice.setDeviceName(deviceName);
                	newDevice.setStatus(status);
                	newDevice.setSignal(signal);
                	newDevice.setMeasure(measure);
                	newDevice.setMaxA1(maxA1);
                	newDevice.setAvgA1(avgA1);
                	newDevice.setThreshold(threshold);
                	newDevice.setLastUpdate(lastUpdate);
                	
                	try
                	{
	                	// Example with threshold 50: max 60 and avg 55 set type 1; max 60 and avg
	                	// 40 set type 2; max 45 sets nothing. Empty or non-numeric values throw,
	                	// and the exception is ignored, so the type is left at the new object's
	                	// default.
	                	if(Double.parseDouble(maxA1) >= Double.parseDouble(threshold))
	                	{
	                		if(Double.parseDouble(avgA1) >= Double.parseDouble(threshold))
	                			newDevice.setDeviceType(1);
	                		else
	                			newDevice.setDeviceType(2);
	                	}
                	}
                	catch(Exception ex){}
                	
                	// the list may have changed while the request was out: find the device in it again
                	int deviceNo = -1;
                	// If the same id appears more than once, the last matching position wins.
                	for(int i=0;i<mListAdapter.getCount();i++)
                		if(((DeviceTable)mListAdapter.getItem(i)).getDeviceId().equals(deviceId))
                			deviceNo = i;
                	// The device is gone from the list (deleted or filtered out), so the chain
                	// stops here and the spinner is stopped.
                	if(deviceNo < 0)
                	{
                		mPullRefreshListView.onRefreshComplete();
                		return;
                	}
                	
                	// The feed has no favourite field, so the flag is copied from the current row
                	// before the new object replaces it.
                	newDevice.setFavorite(((DeviceTable)mListAdapter.getItem(deviceNo)).getFavorite());
                	
                	DatabaseHelper db = new DatabaseHelper(MainActivity.this);
					db.updateDevice(deviceId, newDevice);
					
					// Each step requests the row after the matched one; the list is re-sorted only
					// after the last row, because sorting mid-chain would reorder positions and
					// deviceNo+1 could skip or repeat rows.
					if(deviceNo < mListAdapter.getCount()-1)
					{
	                	mListAdapter.updateFeedList(deviceNo, newDevice);
	                	
	                	refreshDevice(deviceNo+1);
					}
					else
					{
						mListAdapter.updateFeedList(deviceNo, newDevice);
						
						mPullRefreshListView.onRefreshComplete();
						
						if(m_bSortName)
				   			mListAdapter.sortDevicesByName(m_bSort);
				   		else
							mListAdapter.sortDevicesByMax(m_bSort);
					}
            		
            		
                	
                } catch (JSONException e) {
                	mPullRefreshListView.onRefreshComplete();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Any request failure stops the spinner and shows a connection notice; no further rows are
     * requested, so the chain ends at the failed device.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	mPullRefreshListView.onRefreshComplete();
        		
            	ExAlertDlg.createBuilder(MainActivity.this, getSupportFragmentManager())
            		.setDialogTitle("Notification")
					.setMessage("Please make sure you have a valid internet connection").setOkButtonTitle("OK").show();

            }
        };
    }  
	
	
}
