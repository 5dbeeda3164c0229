/*
 * Backs a ListView with its own list of BaseListInfo items and adds swipe-to-reveal row menus with
 * favorite and delete areas. getCount and getItem read m_feedList rather than ArrayAdapter's
 * storage, so items change only through the feed-list methods. Each SwipeDetector attached to a
 * row reads raw touch X positions, slides its row by changing RelativeLayout margins, and reports
 * item, favorite and delete taps to the listeners set on the adapter. All detectors of one adapter
 * share mBeforeSwipeDetector, so touching a closed row can close the previously touched row.
 * setListView must be called for drags to move rows.
 */
package com.normevia.windcrane.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.normevia.windcrane.infos.BaseListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter extension class for simplifying the development of the listing
 */
@SuppressWarnings("ALL")
public class BaseListAdapter extends ArrayAdapter<BaseListInfo> {
    /**
     * Detector that last received a touch down or was opened at construction; shared by every
     * detector of this adapter.
     */
    private SwipeDetector mBeforeSwipeDetector = null;
    /**
     * Stays null until setListView is called; while null, drags never move a row.
     */
    private ListView  mListView;
    protected LayoutInflater mInflater;
    /**
     * Read by getCount and getItem; the feed-list methods change it without calling
     * notifyDataSetChanged, so callers must do that afterwards.
     */
    protected List<BaseListInfo> m_feedList = new ArrayList<BaseListInfo>();
    protected OnClickListItemListener mOnClickListItemListener;
    protected OnClickDeleteButtonListener mOnClickDelButtonListener;
    protected OnClickFavoriteButtonListener mOnClickFavoriteButtonListener;
    
    public interface OnClickListItemListener {
    	public abstract void onClick(int pos,BaseListInfo info);
	}
    
	public interface OnClickFavoriteButtonListener {
		public abstract void onClick(int pos,BaseListInfo info);
	}
	
	public interface OnClickDeleteButtonListener {
		public abstract void onClick(int pos,BaseListInfo info);
	}

	/**
	 * Handles one row's touches: deltaX is downX minus the current X, so a positive value is a
	 * leftward drag that opens the menu and a negative one a rightward drag that closes it.
	 */
	public class SwipeDetector implements View.OnTouchListener {
	
	    private static final int MIN_LOCK_DISTANCE = 60; // moves up to this distance count as a click
	
	    private View mainView;
	    private float downX;
	    private float upX;
	    private int position;
	    private int menuWidth = 300;// menu width
	    private boolean isOpen = false;
	    private boolean isFliping = false;
	
	    /**
	     * A dataType of 100 opens the menu at once and records this detector as the last touched
	     * one, so a row can be created already open.
	     */
	    public SwipeDetector(View view, int menuWidth, int position, int dataType) {
	        mainView = view;
	        this.position = position;
	        this.menuWidth = menuWidth;
	        if(dataType == 100) {
	        	mBeforeSwipeDetector = SwipeDetector.this;
	        	openMenu();
	        }
	    }
	
	    @SuppressLint("ClickableViewAccessibility")
		@Override
	    public boolean onTouch(View view, MotionEvent motionEvent) {
	        switch (motionEvent.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
	            	
	            	// Touching a closed row closes the previously touched one; touching an open
	            	// row leaves it alone.
	            	if(mBeforeSwipeDetector != null && isOpen == false){
	            		mBeforeSwipeDetector.closeMenu();
	            	}
	                downX = motionEvent.getRawX();

	                mBeforeSwipeDetector = SwipeDetector.this;
	                
	                // While open, the menu lies right of mainView's right edge: the outer half is
	                // delete and the inner half favorite. Example: right edge 500 and menuWidth
	                // 300 give delete above 650 and favorite from just above 500 up to 650.
	                if(isOpen && downX > ((mainView.getRight()) + (menuWidth/2))){//Delete button click
	                	mOnClickDelButtonListener.onClick(position, getItem(position));
	                }else if(isOpen && downX > mainView.getRight() && downX <= ((mainView.getRight()) + (menuWidth/2))){//Favorite button click
	                	mOnClickFavoriteButtonListener.onClick(position, getItem(position));
	                }
	                
	                break;
	            }
	            case MotionEvent.ACTION_UP: {
	                upX = motionEvent.getRawX();
	                float deltaX = downX - upX;

	                // Lifts that began on a menu button, drags toward a side already shown, or
	                // rightward drags on a closed row end here without changing state.
	                if(isOpen && downX > ((mainView.getRight()) + (menuWidth/2))){
	                	break;
	                }else if(isOpen && downX > mainView.getRight() && downX <= ((mainView.getRight()) + (menuWidth/2))){
	                	break;
	                }else if (isOpen && deltaX > 0){
	                    break;
	                }else if (!isOpen && deltaX < 0){
	                    break;
	                }
	
	                // A lift within 60 px on a closed row that never started dragging counts as a
	                // tap on the item.
	                if (Math.abs(deltaX) <= MIN_LOCK_DISTANCE && isOpen == false && isFliping == false){
	                	mOnClickListItemListener.onClick(position, getItem(position));//List Item click
	                    break;
	                }
	
	                // Any other lift settles the row: an open row closes, and a closed row opens
	                // only if dragged left by at least a third of the menu width (300 gives 100 by
	                // integer division), else it snaps back.
	                isFliping = false;
	                if (isOpen){
	                    closeMenu();
	                }else if(!isOpen && deltaX >= menuWidth/3){
	                    openMenu();
	                }else{
	                	closeMenu();
	                }
	
	                if (mListView != null)
	                	mListView.requestDisallowInterceptTouchEvent(false);
	                break;
	            }
	            case MotionEvent.ACTION_MOVE: {
	                upX = motionEvent.getRawX();
	                float deltaX = downX - upX;
	
	                if (isOpen && deltaX > 0){// can't show right hidden part
	                    break;
	                }else if (!isOpen && deltaX < 0){// can't show left hidden part
	                    break;
	                }else if (isOpen && downX > mainView.getRight()){
	                    break;
	                }else if (Math.abs(deltaX) > MIN_LOCK_DISTANCE && Math.abs(deltaX) <= menuWidth && mListView != null) {
	                	mListView.requestDisallowInterceptTouchEvent(true);// keep the list from intercepting the swipe
	                    isFliping = true;
	                    swipe(-(int)deltaX);
	                }
	                break;
	            }
	            // Cancel is not consumed and leaves the row's margins and open state as they are.
	            case MotionEvent.ACTION_CANCEL: {
	                return false;
	            }
	        }
	
	        // Other events are consumed, so this row keeps receiving the rest of the gesture.
	        return true;
	    }
	
	    /**
	     * 
	     * @param distance: move distance
	     */
	    private void swipe(int distance){
	        // mainView must use RelativeLayout.LayoutParams or this cast throws.
	        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
	
	        // A closed row moves from rest, e.g. distance -120 gives leftMargin -120 and
	        // rightMargin 120; an open row moves from the open offset, e.g. distance 100 with
	        // menuWidth 300 gives leftMargin -200 and rightMargin 200.
	        if (isOpen == false){
	            layoutParams.rightMargin = -distance;
	            layoutParams.leftMargin = distance;
	        }else{
	            layoutParams.rightMargin = menuWidth - distance;
	            layoutParams.leftMargin = distance-menuWidth;
	        }
	
	        mainView.setLayoutParams(layoutParams);
	    }
	
	    private void openMenu(){
	        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
	
	        layoutParams.rightMargin = menuWidth;
	        layoutParams.leftMargin = -menuWidth;
	
	        mainView.setLayoutParams(layoutParams);
	        isOpen = true;
	    }
	
	    private void closeMenu(){
	        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
	
	        layoutParams.rightMargin = 0;
	        layoutParams.leftMargin = 0;
	
	        mainView.setLayoutParams(layoutParams);
	        isOpen = false;
	    }
	}

	public void clearFeedList() {
        m_feedList.clear();
    }

    public void addFeedList(BaseListInfo feed) {
        m_feedList.add(feed);
    }

    public void updateFeedList(int position, BaseListInfo feed) {
        m_feedList.set(position, feed);
    }

    public void deleteFeedList(int position) {
        m_feedList.remove(position);
    }

    /**
     * Returns the live list, not a copy, so sorting or editing it changes what the adapter shows.
     */
    public List<BaseListInfo> getAllItems() {
        return m_feedList;
    }

    public BaseListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return m_feedList.size();
    }

    @Override
    public BaseListInfo getItem(int position) {

        // Out-of-range positions give null instead of throwing.
        if(position < m_feedList.size() && position >= 0)
            return m_feedList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setOnClickListItemListener(OnClickListItemListener listener) {
        mOnClickListItemListener = listener;
    }
    
    public void setOnClickDeleteButtonListener(OnClickDeleteButtonListener listener) {
        mOnClickDelButtonListener = listener;
    }
    
    public void setOnClickFavoriteButtonListener(OnClickFavoriteButtonListener listener) {
        mOnClickFavoriteButtonListener = listener;
    }
    
    public void setListView(ListView listView) {
    	mListView = listView;
    }
    
    /**
     * Simplification view holder class
     */
    public static class ViewHolderHelper {
        /**
         *
         * @param view : a view element of current listing item
         * @param id :real child view on current listing item
         * @param <T>child view on current listing item
         * @return the child view with the given id
         */
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id){
            // Caches child lookups in a SparseArray kept as the row view's tag, so that tag must
            // hold nothing else; the first call per id uses findViewById, later calls reuse the
            // stored view.
            SparseArray<View> holder = (SparseArray<View>) view.getTag();
            if(holder == null){
                holder = new SparseArray<View>();
                view.setTag(holder);
            }
            View childView = holder.get(id);
            if(childView == null){
                childView = view.findViewById(id);
                holder.put(id, childView);
            }
            return (T) childView;
        }
    }
    
    
}
