/*
 * Settings screen that lets the user pick one of eight search engines, stored in BrowserUtils as
 * an index from 0 to 7. onCreate picks the night or day layout, themes the title bar and the eight
 * check boxes, ticks the box that matches the stored index, then attaches a click listener to each
 * box. Each listener clears every box through resetCheckBoxes, ticks its own box again and saves
 * its index, so the check boxes behave like a radio group. The index a listener saves must equal
 * the switch case that ticks its box; for example, both use 1 for the Bing box.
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

public class SearchEngineActivity extends Activity {
	
	private RelativeLayout titleLayout;
	private ImageView backButton;
	private CheckBox googleCheckBox, bingCheckBox, yahooCheckBox, startPageCheckBox;
	private CheckBox duckDuckGoCheckBox, baiduCheckBox, yandexCheckBox, duckDuckGoLiteCheckBox;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(BrowserUtils.isNightMode()){
			setContentView(R.layout.search_engine_setting_night);
		}
		else{
			setContentView(R.layout.search_engine_setting);
		}
        
        //Initiate variables
        titleLayout = findViewById(R.id.title_layout);
        BrowserUtils.applyThemeBackground(titleLayout);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new BackListener());
        googleCheckBox = findViewById(R.id.google_cb);
        bingCheckBox = findViewById(R.id.bing_cb);
        yahooCheckBox = findViewById(R.id.yahoo_cb);
        startPageCheckBox = findViewById(R.id.startpage_cb);
        duckDuckGoCheckBox = findViewById(R.id.duckduckgo_cb);
        baiduCheckBox = findViewById(R.id.baidu_cb);
        yandexCheckBox = findViewById(R.id.yandex_cb);
        duckDuckGoLiteCheckBox = findViewById(R.id.duckduckgolite_cb);
        
        BrowserUtils.applyThemeToCheckBox(this, googleCheckBox);
        BrowserUtils.applyThemeToCheckBox(this, bingCheckBox);
        BrowserUtils.applyThemeToCheckBox(this, yahooCheckBox);
        BrowserUtils.applyThemeToCheckBox(this, startPageCheckBox);
        BrowserUtils.applyThemeToCheckBox(this, duckDuckGoCheckBox);
        BrowserUtils.applyThemeToCheckBox(this, baiduCheckBox);
        BrowserUtils.applyThemeToCheckBox(this, yandexCheckBox);
        BrowserUtils.applyThemeToCheckBox(this, duckDuckGoLiteCheckBox);
        
        // A stored index outside 0 to 7 matches no case, so every box stays unticked and no value
        // is written back.
        switch (BrowserUtils.getSearchEngine()) {
		case 0:
			googleCheckBox.setChecked(true);
			break;
		case 1:
			bingCheckBox.setChecked(true);
			break;
		case 2:
			yahooCheckBox.setChecked(true);
			break;
		case 3:
			startPageCheckBox.setChecked(true);
			break;
		case 4:
			duckDuckGoCheckBox.setChecked(true);
			break;
		case 5:
			baiduCheckBox.setChecked(true);
			break;
		case 6:
			yandexCheckBox.setChecked(true);
			break;
		case 7:
			duckDuckGoLiteCheckBox.setChecked(true);
			break;
		default:
			
			break;
		}
        
        // Click listeners are used rather than checked-change listeners because they fire only on
        // user taps, so the setChecked calls in resetCheckBoxes and in the listeners cannot
        // trigger one another.
        googleCheckBox.setOnClickListener(new GoogleListener());
        bingCheckBox.setOnClickListener(new BingListener());
        yahooCheckBox.setOnClickListener(new YahooListener());
        startPageCheckBox.setOnClickListener(new StartPageListener());
        duckDuckGoCheckBox.setOnClickListener(new DuckDuckGoListener());
        baiduCheckBox.setOnClickListener(new BaiduListener());
        yandexCheckBox.setOnClickListener(new YandexListener());
        duckDuckGoLiteCheckBox.setOnClickListener(new DuckDuckGoLiteListener());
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
		// Unticks all eight boxes; the caller must tick the chosen box afterwards, or none will
		// show as selected.
		googleCheckBox.setChecked(false);
		bingCheckBox.setChecked(false);
		yahooCheckBox.setChecked(false);
		startPageCheckBox.setChecked(false);
		duckDuckGoCheckBox.setChecked(false);
		baiduCheckBox.setChecked(false);
		yandexCheckBox.setChecked(false);
		duckDuckGoLiteCheckBox.setChecked(false);
	}
	
	class GoogleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap on an already ticked box makes the CheckBox untick itself before onClick runs;
			// resetting and then ticking the box again keeps it selected, and index 0 is simply
			// saved again.
			resetCheckBoxes();
			googleCheckBox.setChecked(true);
			// The value is saved only after the boxes are updated; the screen itself never reads
			// it back until onCreate runs again.
			BrowserUtils.setSearchEngine(0);
		}
	}
	
	class BingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			bingCheckBox.setChecked(true);
			BrowserUtils.setSearchEngine(1);
		}
	}
	
	class YahooListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			yahooCheckBox.setChecked(true);
			BrowserUtils.setSearchEngine(2);
		}
	}
	
	class StartPageListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			startPageCheckBox.setChecked(true);
			BrowserUtils.setSearchEngine(3);
		}
	}
	
	class DuckDuckGoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			duckDuckGoCheckBox.setChecked(true);
			BrowserUtils.setSearchEngine(4);
		}
	}
	
	class BaiduListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			baiduCheckBox.setChecked(true);
			BrowserUtils.setSearchEngine(5);
		}
	}
	
	class YandexListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			yandexCheckBox.setChecked(true);
			BrowserUtils.setSearchEngine(6);
		}
	}
	
	class DuckDuckGoLiteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCheckBoxes();
			duckDuckGoLiteCheckBox.setChecked(true);
			BrowserUtils.setSearchEngine(7);
		}
	}
}
