/*
 * Backs a drag-to-reorder list whose rows are String[][] items, showing item[0][0] and item[0][1]
 * next to a checkbox. A drag runs against a separate working list: loadWorkingCopy copies the rows
 * in, moveItem rearranges them, and commitWorkingCopy writes the order back into the caller's list
 * in place. getView draws from that caller's list, hides the held row and slides the neighbouring
 * rows with a short translate animation that depends on scrollDirection. checkedStates runs in
 * parallel to the items by index, and every checkbox change reports (all checked, any checked)
 * through the selection callback.
 */
package syvonor.videodownloader.browser.View.draglistview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.gesture.CheckStateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DragListAdapter extends BaseAdapter 
{
	/**
	 * This is the caller's own list, not a copy, so commitWorkingCopy changes it for the caller as
	 * well.
	 */
	private ArrayList<String[][]> items;
	private ArrayList<String[][]> workingItems = new ArrayList<String[][]>();
	private Context context;
	/**
	 * Index of the row being dragged; -1 means no row is held.
	 */
	private int holdPosition = -1;
	private boolean refreshPending = true;
	private boolean showHeldItem = false;
	private int itemHeight;
	private boolean selectable = true;
	/**
	 * 1 slides the rows below the held row up, 0 slides the rows above it down, and -1 leaves them
	 * still.
	 */
	private int scrollDirection = -1;
	private int pendingIndex = -1;
	private CheckStateListener selectionCallback;
	/**
	 * Holds one entry per item at the same index. It is built only in the constructor and in
	 * setItems, so it must be rebuilt whenever the items change size.
	 */
	List<Boolean> checkedStates;
	
	public DragListAdapter(Context context, ArrayList<String[][]> items, CheckStateListener selectionCallback)
	{
		this.context = context;
		this.items = items;
		checkedStates = new ArrayList<Boolean>();
		this.initCheckedStates();
		this.selectionCallback = selectionCallback;
	}
	
	public void initCheckedStates(){
		for(int i = 0; i<items.size(); i++){
			this.checkedStates.add(false);
		}
	}
	
	public void setHoldPosition(int position) 
	{
		holdPosition = position;
	}
	
	/**
	 * Moves the row at oldPosition so that it ends at newPosition. On [A,B,C,D,E], moving 1 to 3
	 * inserts B at 4 and removes index 1, giving [A,C,D,B,E]. Moving 3 to 1 inserts D at 1 and
	 * removes index 4, giving [A,D,B,C,E].
	 */
	public void moveItem(int oldPosition, int newPosition) 
	{
		System.out.println(oldPosition+"--"+newPosition);
		// Call loadWorkingCopy first, because these indices refer to the working list.
		String[][] temp = (String[][]) getWorkingItem(oldPosition);
		System.out.println(oldPosition+"========"+newPosition);
		Log.d("ON", "startPostion ==== " + oldPosition);
		Log.d("ON", "endPosition ==== " + newPosition);
		if (oldPosition < newPosition) 
		{
			// The insert comes before the removal, so the index that is removed is shifted by one
			// when the insert lands before it.
			workingItems.add(newPosition+1, temp);
			workingItems.remove(oldPosition);
		}else {
			workingItems.add(newPosition, temp);
			workingItems.remove(oldPosition+1);
		}

		refreshPending = true;
	}
	
	public void setItems(ArrayList<String[][]> items)
	{
		this.items = items;
		checkedStates = new ArrayList<Boolean>();
		this.initCheckedStates();
	}
	
	public void setShowHeldItem(boolean showHeldItem)
	{
		this.showHeldItem = showHeldItem;
	}

	@Override
	public boolean areAllItemsEnabled() 
	{
		return false;
	}

	
	
	/**
	 * Moves the row vertically by absolute pixel offsets over 100 ms. Because fillAfter is set,
	 * the row stays at its end offset after the animation.
	 */
	public Animation createMoveAnimation(int fromPosition, int toPosition) 
	{
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, (float) fromPosition,
				Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, (float) toPosition);
		
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(100);
		// This interpolator replaces the one set two lines above, so the acceleration curve is the
		// one in effect.
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		return translateAnimation;
	}
	
	public Object getWorkingItem(int position)
	{
		return workingItems.get(position);
	}
	
	public void uncheckAll(){
		for(int i = 0 ; i<this.checkedStates.size();i++){
			this.checkedStates.set(i, false);
		}
		selectionCallback.onCheckStateChanged(false, false);
	}
	
	public void setSelectable(boolean b){
		this.selectable = b;
	}
	
	/**
	 * On an empty list allChecked returns true and neither loop runs, so no callback is sent.
	 */
	public void toggleAll(){
		if(allChecked()){
			for(int i = 0 ; i<this.checkedStates.size();i++){
				this.checkedStates.set(i, false);
				selectionCallback.onCheckStateChanged(false, false);
			}
		}else{
			for(int i = 0 ; i<this.checkedStates.size();i++){
				this.checkedStates.set(i, true);
				selectionCallback.onCheckStateChanged(true, true);
			}
		}
	}

	public void setScrollDirection(int scrollDirection) 
	{
		this.scrollDirection = scrollDirection;
	}
	
	public void setItemHeight(int height)
	{
		this.itemHeight = height;
	}
	
	/**
	 * Returns true for an empty list.
	 */
	public boolean allChecked(){
		for(Boolean b:this.checkedStates){
			if(b==false) return false;
		}
		return true;
	}
	
	public List<Boolean> getCheckedStates(){
		return this.checkedStates;
	}

	public void loadWorkingCopy() 
	{
		workingItems.clear();
		Iterator<String[][]> iterator = items.iterator();
		while (iterator.hasNext()) 
		{
			String[][] temp = iterator.next();
			workingItems.add(temp);
		}
	}
	
	public void commitWorkingCopy() 
	{
		items.clear();
		Iterator<String[][]> iterator = workingItems.iterator();
		while (iterator.hasNext()) 
		{
			String[][] temp = iterator.next();
			items.add(temp);
		}
	}
	
	

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A fresh row is inflated on every call instead of reusing convertView, so no visibility,
		// animation or listener is carried over from another row.
		View v = null;
		if(BrowserUtils.isNightMode()){
			v = LayoutInflater.from(context).inflate(R.layout.drag_list_item_night, null);
		}else{
			v = LayoutInflater.from(context).inflate(R.layout.drag_list_item, null);
		}
		
		TextView tv = v.findViewById(R.id.drag_list_item_text);
		TextView tv2 = v.findViewById(R.id.drag_list_item_text2);
		ImageView iv = v.findViewById(R.id.drag_list_item_image);
		CheckBox checkbox = v.findViewById(R.id.check_del);
		BrowserUtils.applyThemeToCheckBox(this.context, checkbox);
		String[][] item = items.get(position);

		tv.setText(item[0][0]);
		tv2.setText(item[0][1]);
		
		if(refreshPending)
		{
			
			Log.i("dragdebug", "position == " + position);
			Log.i("dragdebug", "holdPosition == " + holdPosition);
			// hide the contents of the row that is being dragged
			if (position == holdPosition && !showHeldItem ) 
			{
				v.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.drag_list_item_text2).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
				checkbox.setVisibility(View.INVISIBLE);
				v.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			}
			
			Log.i("checked-state",String.valueOf(this.checkedStates.get(position)));
			// The new row has no listener yet, so setting its state here does not send a callback.
			// The listener is attached only afterwards.
			checkbox.setChecked(this.checkedStates.get(position));
			checkbox.setOnCheckedChangeListener(new CheckChangeListener(position));
			
			
			if (scrollDirection != -1) 
			{
				if (scrollDirection == 1) {
                    // When dragging down (1), rows below the held one slide up by one row height.
                    // When dragging up (0), rows above it slide down by one row height.
                    if (position > holdPosition)
                        v.startAnimation(this.createMoveAnimation(0, 0 - itemHeight));
                } else if (scrollDirection == 0)  {
                    if (position < holdPosition)
                        v.startAnimation(this.createMoveAnimation(0, itemHeight));
                }
			}
		}
		
		return v;
	}
	
	public boolean anyChecked(){
		for(Boolean b:this.checkedStates){
			if(b==true) return true;
		}
		return false;
	}
	@Override
	public boolean isEnabled(int position) 
	{
		return true;
	}
	
	class CheckChangeListener implements CompoundButton.OnCheckedChangeListener{
		final int position;
		
		CheckChangeListener(int position){
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Log.i("checkbox",""+isChecked);
			// The reported pair is (all, any): all checked gives (true, true), some checked gives
			// (false, true), and none checked gives (false, false).
			checkedStates.set(position, isChecked);
			if(allChecked()){
				selectionCallback.onCheckStateChanged(true, true);
			}else if(anyChecked()){
				selectionCallback.onCheckStateChanged(false, true);
			}else{
				selectionCallback.onCheckStateChanged(false, false);
			}
		}
	}
}
