/*
 * Settings screen for the page text size, stored in BrowserUtils as an index from 0 (largest) to 4
 * (smallest). onCreate picks the night or day layout, ticks the box matching the stored index,
 * themes the boxes and attaches a click listener to each. Every listener clears all five boxes
 * through resetCheckBoxes, ticks its own box again and saves its index, so the boxes act as a
 * single-choice group.
 */
package syvonor.videodownloader.browser.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.download.BrowserUtils;

public class TextSizeActivity extends Activity {
	
	private RelativeLayout titleLayout;
	private ImageView backButton;
	private CheckBox largestCheckBox, largeCheckBox, normalCheckBox, smallCheckBox, smallestCheckBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    if (BrowserUtils.isNightMode()) {
			setContentView(R.layout.textsize_setting_night);
		}
		else {
			setContentView(R.layout.textsize_setting);
		}
	    
	    //Initiate variables
	    titleLayout = findViewById(R.id.title_layout);
	    BrowserUtils.applyThemeBackground(titleLayout);
	    backButton = findViewById(R.id.back);
	    backButton.setOnClickListener(new BackListener());
	    largestCheckBox = findViewById(R.id.largest_cb);
	    largeCheckBox = findViewById(R.id.large_cb);
	    normalCheckBox = findViewById(R.id.normal_cb);
	    smallCheckBox = findViewById(R.id.small_cb);
	    smallestCheckBox = findViewById(R.id.smallest_cb);
	    
	    // Any index outside 0 to 4 falls to default, which leaves all five boxes unticked and
	    // writes nothing.
	    switch (BrowserUtils.getTextSize()) {
		case 0:
			largestCheckBox.setChecked(true);
			break;
		case 1:
			largeCheckBox.setChecked(true);
			break;
		case 2:
			normalCheckBox.setChecked(true);
			break;
		case 3:
			smallCheckBox.setChecked(true);
			break;
		case 4:
			smallestCheckBox.setChecked(true);
			break;
		default:
			break;
		}
		
	    BrowserUtils.applyThemeToCheckBox(this, largestCheckBox);
	    BrowserUtils.applyThemeToCheckBox(this, largeCheckBox);
	    BrowserUtils.applyThemeToCheckBox(this, normalCheckBox);
	    BrowserUtils.applyThemeToCheckBox(this, smallCheckBox);
	    BrowserUtils.applyThemeToCheckBox(this, smallestCheckBox);
	    
	    // Click listeners fire only on user taps, so the setChecked calls above and in
	    // resetCheckBoxes never save a size.
	    largestCheckBox.setOnClickListener(new LargestListener());
	    largeCheckBox.setOnClickListener(new LargeListener());
	    normalCheckBox.setOnClickListener(new NormalListener());
	    smallCheckBox.setOnClickListener(new SmallListener());
	    smallestCheckBox.setOnClickListener(new SmallestListener());
	}
	
	/**
	 * Back button click listener
	 */
	class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	/**
	 * Set other check boxes to false when a check box selected
	 */
	public void resetCheckBoxes() {
		// Unticks all five boxes; each listener ticks its own box again right after, so exactly
		// one box is ticked once a tap is handled.
		largestCheckBox.setChecked(false);
		largeCheckBox.setChecked(false);
		normalCheckBox.setChecked(false);
		smallCheckBox.setChecked(false);
		smallestCheckBox.setChecked(false);
	}
	
	class LargestListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// If the box was already ticked, the tap first unticks it; resetting and re-ticking it
			// keeps it selected while 0 is saved again.
			resetCheckBoxes();
			largestCheckBox.setChecked(true);
			// The index increases as the text gets smaller: 0 here for largest, up to 4 in
			// SmallestListener, matching the switch in onCreate.
			BrowserUtils.setTextSize(0);
		}
	}
	
	class LargeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			largeCheckBox.setChecked(true);
			BrowserUtils.setTextSize(1);
		}
	}
	
	class NormalListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			normalCheckBox.setChecked(true);
			BrowserUtils.setTextSize(2);
		}
	}
	
	class SmallListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			smallCheckBox.setChecked(true);
			BrowserUtils.setTextSize(3);
		}
	}
	
	class SmallestListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			smallestCheckBox.setChecked(true);
			BrowserUtils.setTextSize(4);
		}
	}
}
