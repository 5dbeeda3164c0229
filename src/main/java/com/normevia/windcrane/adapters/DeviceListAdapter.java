/*
 * Fills list rows from DeviceTable items, showing name, average and gust readings, online state
 * with a signal icon, a type-based background color and a favorite star. Rows use plain click
 * listeners rather than the base SwipeDetector: tapping the menu area toggles a per-row menu,
 * while the main, favorite and delete areas forward to the listeners inherited from
 * BaseListAdapter. Each item's dataType records whether its menu is shown (100) or hidden (0), and
 * mOldMenuView with mOldPos track the last row whose menu was opened so opening another hides it.
 * The sort methods reorder the shared feed list in place and refresh the list.
 */
package com.normevia.windcrane.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normevia.windcrane.R;
import com.normevia.windcrane.infos.BaseListInfo;
import com.normevia.windcrane.infos.DeviceTable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
public class DeviceListAdapter extends BaseListAdapter {
	private View mOldMenuView = null;
	private int mOldPos = -1;
    public DeviceListAdapter(Context context) {
        super(context, R.layout.item_list);
    }
    
    /**
     * Replaces all items with the given devices in their order; it does not call
     * notifyDataSetChanged.
     */
    public void setFeedList(List<DeviceTable> deviceList) {
    	clearFeedList();
        for (DeviceTable temp : deviceList) {
            addFeedList(temp);
        }
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
    
    	// Every item must be a DeviceTable, since it is cast here.
    	final DeviceTable device =  (DeviceTable) getItem(position);
        View view = mInflater.inflate(R.layout.item_list, parent, false);
        
        TextView tv_device_name = BaseListAdapter.ViewHolderHelper.get(view, R.id.tv_device_name);
        final TextView tv_info = BaseListAdapter.ViewHolderHelper.get(view, R.id.tv_info);
        TextView tv_signal = BaseListAdapter.ViewHolderHelper.get(view, R.id.tv_signal);
        TextView tv_avg = BaseListAdapter.ViewHolderHelper.get(view, R.id.tv_avg);
        TextView tv_max = BaseListAdapter.ViewHolderHelper.get(view, R.id.tv_max);
        TextView tv_max_measure = BaseListAdapter.ViewHolderHelper.get(view, R.id.tv_max_measure);
        final View viewMenu = BaseListAdapter.ViewHolderHelper.get(view, R.id.layout_menu_detail);
        final View viewFavorite = BaseListAdapter.ViewHolderHelper.get(view, R.id.view_star);
        
        tv_device_name.setText(device.getDeviceName());
        tv_avg.setText(device.getAvgA1()+device.getMeasure());
        tv_max.setText(device.getMaxA1());
        tv_max_measure.setText("Wind gust("+device.getMeasure()+")");
        
        // An empty reading hides its block with INVISIBLE, which keeps the block's space in the
        // layout.
        if(device.getMaxA1().equals("")){
        	view.findViewById(R.id.layout_max).setVisibility(View.INVISIBLE);
        }else{
        	view.findViewById(R.id.layout_max).setVisibility(View.VISIBLE);
        }
        
        if(device.getAvgA1().equals("")){
        	view.findViewById(R.id.layout_avg).setVisibility(View.INVISIBLE);
        }else{
        	view.findViewById(R.id.layout_avg).setVisibility(View.VISIBLE);
        }

        // Status must equal "online" exactly to show signal bars, and the signal string must parse
        // as an integer.
        if(device.getStatus().equals("online")){
        
        	tv_info.setText(device.getSiteName() +" "+device.getDeviceId()+", ONLINE");
        	
            View signalStrengthImageView = BaseListAdapter.ViewHolderHelper.get(view, R.id.view_signal);
            int nSignal = Integer.valueOf(device.getSignal());
            // Thresholds are strict: -70 is above -73 but not above -65, so it shows signal_3; -58
            // itself falls to signal_4; -100 and lower show signal_0.
            if(nSignal > -58){
                signalStrengthImageView.setBackgroundResource(R.drawable.signal_5);

            }else if(nSignal > -65){
                signalStrengthImageView.setBackgroundResource(R.drawable.signal_4);
            }else if(nSignal > -73){
                signalStrengthImageView.setBackgroundResource(R.drawable.signal_3);
            }else if(nSignal > -80){
                signalStrengthImageView.setBackgroundResource(R.drawable.signal_2);
            }else if(nSignal > -100){
                signalStrengthImageView.setBackgroundResource(R.drawable.signal_1);
            }else{
                signalStrengthImageView.setBackgroundResource(R.drawable.signal_0);
            }
        }else{
        	tv_info.setText(device.getSiteName()+" "+device.getDeviceId()+", OFFLINE");
            BaseListAdapter.ViewHolderHelper.get(view, R.id.view_signal).setBackgroundResource(R.drawable.no_signal);
        }
        // Binding clears the item's menu flag to 0, so the next menu tap on this row shows the
        // menu.
        device.setDataType(0);
        
        View mainView = BaseListAdapter.ViewHolderHelper.get(view, R.id.layout_main);
        // Type 1 is red, 2 orange, and any other value green.
        if(device.getDeviceType() == 1){
        	mainView.setBackgroundColor(getContext().getResources().getColor(R.color.red));
        }else if(device.getDeviceType() == 2){
        	mainView.setBackgroundColor(getContext().getResources().getColor(R.color.orange));
        }else{
        	mainView.setBackgroundColor(getContext().getResources().getColor(R.color.green));
        }
        
        if(device.getFavorite() == 1){
        	viewFavorite.setBackgroundResource(R.drawable.fill_star);
        }else{
        	viewFavorite.setBackgroundResource(R.drawable.empty_star);
        }    
        
        BaseListAdapter.ViewHolderHelper.get(view, R.id.layout_menu).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Opening a different row's menu first hides the previously opened one and clears
    			// that item's flag, if its position is still in range.
    			if(mOldMenuView != null && (viewMenu != mOldMenuView)){
    				mOldMenuView.setVisibility(View.INVISIBLE);
    				mOldMenuView = null;
    				if(mOldPos >= 0 && mOldPos < getCount()){
    					getItem(mOldPos).setDataType(0);
    				}
				}

    			// Flag 0 shows the menu and records this row as the open one; any other value
    			// hides it and clears the tracking.
    			if(device.getDataType() == 0){
    				viewMenu.setVisibility(View.VISIBLE);
    				device.setDataType(100);
    				mOldMenuView = viewMenu;
    				mOldPos = position;
    			}else{
    				viewMenu.setVisibility(View.INVISIBLE);
    				device.setDataType(0);
					mOldMenuView = null;	
					mOldPos = -1;
    			}
    		}
        });
	        
        mainView.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			mOnClickListItemListener.onClick(position, device);
    		}
        });
        
        BaseListAdapter.ViewHolderHelper.get(view, R.id.layout_favorites).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			device.setDataType(0);
                // The star is flipped from the current favorite value before the listener runs,
                // since this code does not change the favorite field itself.
                if(device.getFavorite() == 0){
                	viewFavorite.setBackgroundResource(R.drawable.fill_star);
                }else{
                	viewFavorite.setBackgroundResource(R.drawable.empty_star);
                }
    			mOnClickFavoriteButtonListener.onClick(position, device);
    		}
        });
        
        BaseListAdapter.ViewHolderHelper.get(view, R.id.layout_delete).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			device.setDataType(0);
    			mOnClickDelButtonListener.onClick(position, device);
    		}
        });

        return view;
    }
    
    public void sortDevicesByName(boolean inverse){
    	// Sorts m_feedList in place, then refreshes the list.
    	Collections.sort(m_feedList,new DeviceNameCompare(inverse));
    	notifyDataSetChanged();
    }
    
    static public class DeviceNameCompare implements Comparator<BaseListInfo> {

		private boolean mInverse = false;

		public DeviceNameCompare(boolean inverse) {
			mInverse = inverse;
		}

		@Override
		public int compare(BaseListInfo lhs, BaseListInfo rhs) {
			if(!mInverse){
				// Plain String.compareTo, so ordering is case-sensitive, e.g. "Zeta" sorts before
				// "alpha".
				return ((DeviceTable) lhs).getDeviceName().compareTo(((DeviceTable) rhs).getDeviceName());
			}else{
				return ((DeviceTable) rhs).getDeviceName().compareTo(((DeviceTable) lhs).getDeviceName());	
			}
			
		}
	};
    
	public void sortDevicesByMax(boolean inverse){
    	// Sorts by gust reading in place, then refreshes the list.
    	Collections.sort(m_feedList,new DeviceMaxCompare(inverse));
    	notifyDataSetChanged();
    }

	static public class DeviceMaxCompare implements Comparator<BaseListInfo> {

		private boolean mInverse = false;

		public DeviceMaxCompare(boolean inverse) {
			mInverse = inverse;
		}

		@Override
		public int compare(BaseListInfo lhs, BaseListInfo rhs) {
			
			float lh_max = 0;
			float rh_max = 0;
			// Readings that fail to parse, such as an empty string, count as 0.
			try{
				 lh_max =  (float) Double.parseDouble(((DeviceTable)lhs).getMaxA1());
			}catch(Exception e){
				 lh_max = 0;
			}
			try{
				 rh_max =  (float) Double.parseDouble(((DeviceTable)rhs).getMaxA1());
			}catch(Exception e){
				 rh_max = 0;
			}
			
			if(!mInverse){
				// Without inverse, larger gusts come first: "12.5" against "3" returns -1; inverse
				// swaps the operands for ascending order.
				return (lh_max > rh_max)?-1:((lh_max < rh_max)?1:0);
			}else{
				return (rh_max > lh_max)?-1:((rh_max < lh_max)?1:0);
			}
			
		}
	};
}
