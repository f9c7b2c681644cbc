/*
 * Settings screen that shows and edits the privacy flags kept by BrowserUtils. onCreate picks the
 * night or day layout and themes the title bar and check boxes. It then sets each check box from
 * the stored cache, password and cookie flags and attaches listeners that write later changes back
 * through the matching BrowserUtils setter. Two rows are commands rather than toggles: the cache
 * row clears the cache of every non-null WebView in MainActivity.webViews, and the cookies row
 * opens a confirmation dialog before removing all cookies.
 */
package syvonor.videodownloader.browser.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.download.BrowserUtils;

public class PrivacyActivity extends Activity {
	
	private RelativeLayout titleLayout;
	private ImageView backButton;
	private CheckBox useCacheCheckBox, enableCookiesCheckBox, savePasswordCheckBox;
	private RelativeLayout cookiesLayout, cacheLayout;
	/**
	 * Holds the activity itself, because inside the inner listener classes "this" is the listener,
	 * and Toasts and CookieSyncManager need a Context.
	 */
	private Context context;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Set contentView
        if (BrowserUtils.isNightMode()) {
			setContentView(R.layout.privacy_night);
		}
		else {
			setContentView(R.layout.privacy);
		}
        
		//Initiate variables
        titleLayout = findViewById(R.id.title_layout);
        BrowserUtils.applyThemeBackground(titleLayout);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener());
        this.context = this;
		useCacheCheckBox = findViewById(R.id.clear_cb);
		BrowserUtils.applyThemeToCheckBox(this, useCacheCheckBox);
		savePasswordCheckBox = findViewById(R.id.save_password_cb);
		BrowserUtils.applyThemeToCheckBox(this, savePasswordCheckBox);
		cookiesLayout = findViewById(R.id.cookies);
		cacheLayout = findViewById(R.id.cache);
		cacheLayout.setOnClickListener(new CacheClickListener());
		// The stored value is applied before the listener is attached, so this initial setChecked
		// does not call the setter and write the same value back.
		useCacheCheckBox.setChecked(BrowserUtils.isCacheEnabled());
		useCacheCheckBox.setOnCheckedChangeListener(new UseCacheListener());
		savePasswordCheckBox.setChecked(BrowserUtils.isPassWordEnabled());
		savePasswordCheckBox.setOnCheckedChangeListener(new SavePasswordListener());
		cookiesLayout.setOnClickListener(new CookiesClickListener());
		enableCookiesCheckBox = findViewById(R.id.enable_cookies_cb);
		BrowserUtils.applyThemeToCheckBox(this, enableCookiesCheckBox);
		enableCookiesCheckBox.setChecked(BrowserUtils.isCookiesEnabled());
		enableCookiesCheckBox.setOnCheckedChangeListener(new EnableCookiesListener());
	}
	
	/**
	 * Back button click listener
	 */
	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	/**
	 * Click listener of clear cache
	 */
	class CacheClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Slots in the shared array may be null, so only non-null WebViews are cleared;
			// clearCache(true) also deletes the on-disk cache files.
			for (int i = 0; i < MainActivity.webViews.length; i+=1) {
				if (MainActivity.webViews[i] != null) {
					MainActivity.webViews[i].clearCache(true);
				}
			}
			// The Toast appears even when every slot was null and nothing was cleared.
			Toast.makeText(context, R.string.clear_cache, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A listener that listens for use cache option
	 */
	class UseCacheListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			BrowserUtils.setCacheEnabled(isChecked);
		}
	}
	
	/**
	 * A listener that listens for password option
	 */
	class SavePasswordListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			BrowserUtils.setPassWordEnabled(isChecked);
		}
	}
	
	/**
	 * A listener that listens for clear cookies option
	 */
	class CookiesClickListener implements View.OnClickListener {
		/**
		 * Runs only when the positive button of the dialog built in onClick below is pressed; it
		 * empties the process-wide CookieManager, so the cookies of every WebView are removed,
		 * then confirms with a Toast.
		 */
		final class ClearCookiesConfirmListener implements
				DialogInterface.OnClickListener {
			public void onClick(final DialogInterface dialog, final int which) {
				final CookieManager cookieManager = CookieManager
						.getInstance();
				CookieSyncManager.createInstance(context);
				cookieManager.removeAllCookie();
				Toast.makeText(context, R.string.clear_cookies,
						Toast.LENGTH_SHORT).show();
			}
		}

		final class CancelCookiesListener implements
				DialogInterface.OnClickListener {
			/**
			 * Nothing to undo here; tapping an AlertDialog button already dismisses the dialog.
			 */
			public void onClick(final DialogInterface dialog, final int which) {
			}
		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder;
			// In night mode the dialog uses the dark Holo theme so it matches the night layout
			// chosen in onCreate.
			if (BrowserUtils.isNightMode()) {
				builder = new AlertDialog.Builder(
						PrivacyActivity.this,AlertDialog.THEME_HOLO_DARK);
			}else{
				builder = new AlertDialog.Builder(PrivacyActivity.this);
			}
			builder.setTitle(getResources().getString(R.string.set_clear_cookies));
			builder.setMessage(getResources().getString(R.string.set_cookies))
					.setPositiveButton(
							getResources().getString(
									R.string.ac_yes),
							new ClearCookiesConfirmListener())
					.setNegativeButton(
							getResources().getString(
									R.string.ac_no),
							new CancelCookiesListener()).show();
		}
	}
	
	/**
	 * A listener that listens for enable cookies option
	 */
	class EnableCookiesListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only stores the flag through BrowserUtils; nothing in this class applies it to the
			// CookieManager.
			BrowserUtils.setCookiesEnabled(isChecked);
		}
	}
}
