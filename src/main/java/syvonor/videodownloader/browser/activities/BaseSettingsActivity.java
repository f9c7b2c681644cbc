/*
 * Settings screen for the browser options kept by BrowserUtils. Each checkbox is first set from
 * the stored value and then writes its new state back on every change. Text size and search engine
 * are chosen in separate activities, and their labels are read again in onResume, so a choice made
 * there shows on return. Static helpers query the package manager for activities that handle http
 * VIEW intents and try to register MainActivity as the preferred http handler. The most recent
 * query result is kept in a static list that every caller shares.
 */
package syvonor.videodownloader.browser.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.download.BrowserUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseSettingsActivity extends Activity {

	private ImageView backButton;
	private RelativeLayout titleLayout, textSizeLayout, searchEngineLayout,
			privacyLayout;
	private TextView textSizeText, searchEngineText;
	private CheckBox javaCb, windowCb, flashCb, defaultBrowserCb;
	private Context context;
	/**
	 * Static, so it is shared by every instance and caller. Each queryHttpBrowsers call overwrites
	 * it with its latest query result.
	 */
	private static List<ResolveInfo> browserList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Both layouts must define the same ids, because the lookups below use the views without
		// null checks.
		if (BrowserUtils.isNightMode()) {
			setContentView(R.layout.base_setting_night);
		} else {
			setContentView(R.layout.base_setting);
		}

		titleLayout = findViewById(R.id.title_layout);
		BrowserUtils.applyThemeBackground(titleLayout);

		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new BackClickListener());

		textSizeLayout = findViewById(R.id.text_size_layout);
		textSizeText = findViewById(R.id.text_size);
		textSizeLayout.setOnClickListener(new TextSizeClickListener());

		searchEngineLayout = findViewById(R.id.search_engine_layout);
		searchEngineText = findViewById(R.id.search_engine);
		searchEngineLayout.setOnClickListener(new SearchEngineClickListener());

		privacyLayout = findViewById(R.id.privacy_layout);
		privacyLayout.setOnClickListener(new PrivacyClickListener());

		javaCb = findViewById(R.id.java_cb);
		BrowserUtils.applyThemeToCheckBox(this, javaCb);
		// The stored state is applied before the listener is attached, so restoring it does not
		// write it back or trigger the listener's side effects.
		javaCb.setChecked(BrowserUtils.isJavaEnabled());
		javaCb.setOnCheckedChangeListener(new JavaSettingListener());

		windowCb = findViewById(R.id.window_cb);
		BrowserUtils.applyThemeToCheckBox(this, windowCb);
		windowCb.setChecked(BrowserUtils.isWindowMode());
		windowCb.setOnCheckedChangeListener(new WindowSettingListener());

		flashCb = findViewById(R.id.enable_flash_cb);
		BrowserUtils.applyThemeToCheckBox(this, flashCb);
		// Flash mode is stored as an int. Any positive value shows as checked.
		flashCb.setChecked(BrowserUtils.getFlashMode() > 0 ? true : false);
		flashCb.setOnCheckedChangeListener(new FlashSettingListener());

		defaultBrowserCb = findViewById(R.id.default_browser_cb);
		BrowserUtils.applyThemeToCheckBox(this, defaultBrowserCb);

		getDefaultBrowserPackage(context);

		// The box is set before its listener is attached, so this call does not run
		// setAsDefaultBrowser.
		defaultBrowserCb.setChecked(false);
		defaultBrowserCb.setOnCheckedChangeListener(new DefaultBrowserListener());

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (textSizeText != null) {
			// Index 0 is the largest text size and 4 the smallest. Any other stored value leaves
			// the label's current text.
			switch (BrowserUtils.getTextSize()) {
			case 0:
				textSizeText.setText(R.string.set_largest);
				break;
			case 1:
				textSizeText.setText(R.string.set_large);
				break;
			case 2:
				textSizeText.setText(R.string.set_normal);
				break;
			case 3:
				textSizeText.setText(R.string.set_small);
				break;
			case 4:
				textSizeText.setText(R.string.set_smallest);
				break;

			default:
				break;
			}
		}
		if (searchEngineText != null) {
			// Maps the stored engine index 0 to 7 to a display name. An index outside that range
			// leaves the label unchanged.
			switch (BrowserUtils.getSearchEngine()) {
			case 0:
				searchEngineText.setText("Google");
				break;
			case 1:
				searchEngineText.setText("Bing");
				break;
			case 2:
				searchEngineText.setText("Yahoo");
				break;
			case 3:
				searchEngineText.setText("StartPage");
				break;
			case 4:
				searchEngineText.setText("DuckDuckGo");
				break;
			case 5:
				searchEngineText.setText("Baidu");
				break;
			case 6:
				searchEngineText.setText("Yandex");
				break;
			case 7:
				searchEngineText.setText("DuckDuckGo Lite");
				break;
			default:
				break;
			}
		}
	}

	// --------------------click-------------------
	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class TextSizeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BaseSettingsActivity.this,
					TextSizeActivity.class);
			startActivity(intent);
		}
	}

	class SearchEngineClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(BaseSettingsActivity.this,
					SearchEngineActivity.class);
			startActivity(intent);
		}
	}

	class PrivacyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(BaseSettingsActivity.this,
					PrivacyActivity.class);
			startActivity(intent);
		}
	}

	// --------------------listener--------------------

	// check box listener----------------------
	class JavaSettingListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			BrowserUtils.setJavaEnabled(isChecked);

		}
	}

	class WindowSettingListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			BrowserUtils.setWindowMode(isChecked);

		}
	}

	class FlashSettingListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			boolean installed = false;
			// The new mode is stored at once and may be reset to 0 below if the plugin package is
			// missing.
			BrowserUtils.setFlashMode(isChecked ? 1 : 0);

			// getApplicationInfo throws NameNotFoundException when the package is absent, so
			// installed stays false in that case.
			try {
				ApplicationInfo adobeFlashPkgInfo = BaseSettingsActivity.this
						.getPackageManager().getApplicationInfo(
								"com.adobe.flashplayer", 0);
				if (adobeFlashPkgInfo == null) {
					installed = false;
				} else {
					installed = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;

			}
			// Only the act of enabling without the package is refused. setChecked(false) calls
			// this listener again with isChecked false. That call stores 0, takes the else branch,
			// and shows no dialog, because the API-level warning also needs isChecked.
			if (!installed && isChecked == true) {
				BrowserUtils.showAlertDialog(
						BaseSettingsActivity.this,
						BaseSettingsActivity.this.getResources().getString(
								R.string.set_warning),
						BaseSettingsActivity.this.getResources().getString(
								R.string.set_adobe_not_installed));
				buttonView.setChecked(false);
				BrowserUtils.setFlashMode(0);

			} else {
				@SuppressWarnings("deprecation")
				int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				// The warning shows when enabling on API levels above JELLY_BEAN_MR1, but flash
				// mode stays stored as 1.
				if (currentapiVersion > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isChecked == true) {
					BrowserUtils.showAlertDialog(
							BaseSettingsActivity.this,
							BaseSettingsActivity.this.getResources()
									.getString(R.string.set_warning),
							BaseSettingsActivity.this.getResources()
									.getString(R.string.set_adobe_unsupported));
				}
			}

		}
	}

	class DefaultBrowserListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Runs on every toggle, checked or unchecked, because isChecked is not consulted.
			setAsDefaultBrowser(context);

		}
	}

	// get the default browser---------------------------------------

	public static String getDefaultBrowserPackage(Context context) {
		// Returns "" when queryHttpBrowsers finds nothing or its first entry is null.
		String defaultBrowserPackage = "";
		ArrayList<ResolveInfo> httpBrowser = queryHttpBrowsers(context);
		// only the first entry is considered
		for (Iterator<ResolveInfo> itr = httpBrowser.iterator(); itr.hasNext();) {
			ResolveInfo httpInfo = itr.next();
			if (null != httpInfo) {
				defaultBrowserPackage = httpInfo.activityInfo.packageName;
			}
			break;
		}

		return defaultBrowserPackage;

	}

	/**
	 * Lists the http-browsable activities whose package has a preferred-activity filter with the
	 * BROWSABLE or DEFAULT category and the http scheme. An activity is added once for each such
	 * filter, so it can appear more than once.
	 */
	public static ArrayList queryHttpBrowsers(Context context) {
		ArrayList<ResolveInfo> resultList = new ArrayList<ResolveInfo>();
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// A concrete http URI is needed so that queryIntentActivities resolves activities that
		// filter on the http scheme.
		Uri uri = Uri.parse("http://bbs.liebao.cn");
		intent.setData(uri);
		try {

			// The result is also kept in the static browserList.
			browserList = pm.queryIntentActivities(intent, 0);
			if (browserList != null) {
				ArrayList<ComponentName> prefActList = new ArrayList<ComponentName>();
				ArrayList<IntentFilter> intentList = new ArrayList<IntentFilter>();

				for (Iterator<ResolveInfo> itr = browserList.iterator(); itr
						.hasNext();) {
					ResolveInfo info = itr.next();

					// getPreferredActivities appends, so each package is matched on its own filters.
					intentList.clear();
					pm.getPreferredActivities(intentList, prefActList,
							info.activityInfo.packageName);
					for (IntentFilter intentFilter : intentList) {
						if (intentFilter.hasCategory(Intent.CATEGORY_BROWSABLE)
								|| intentFilter
										.hasCategory(Intent.CATEGORY_DEFAULT)) {

							if (intentFilter.hasDataScheme("http")) {
								resultList.add(info);
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
		// An exception from the package manager stops the scan, and whatever was collected up to
		// that point is returned.
		return resultList;
	}

	// set the browser app default

	public static void setAsDefaultBrowser(Context context) {
		// Clears the preferred activities of every package that handles http VIEW intents, then
		// registers MainActivity as the preferred handler for the http scheme. Both need the
		// system's SET_PREFERRED_APPLICATIONS permission for other packages; without it the
		// SecurityException is caught and nothing more is changed.
		PackageManager pm = context.getPackageManager();
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_VIEW);
		iFilter.addCategory(Intent.CATEGORY_DEFAULT);
		iFilter.addCategory(Intent.CATEGORY_BROWSABLE);
		iFilter.addDataScheme("http");
		ComponentName ourClassName = new ComponentName(context,
				MainActivity.class);

		Intent sIntent = new Intent(Intent.ACTION_VIEW);
		sIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		sIntent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri uri = Uri.parse("http://");
		sIntent.setDataAndType(uri, null);
		List<ResolveInfo> list = pm.queryIntentActivities(sIntent, PackageManager.GET_INTENT_FILTERS);
		// set lists every resolved http handler. It is passed to addPreferredActivity as the group
		// of choices the preference applies to.
		final int sz = list.size();
		ComponentName[] set = new ComponentName[sz];

		try {
			for (int i = 0; i < sz; i++) {
				final ActivityInfo activityInfo = list.get(i).activityInfo;

				final String pkgName = activityInfo.packageName;
				final String cls = activityInfo.name;
				// Packages are cleared one at a time. If a SecurityException occurs partway
				// through, packages cleared before it stay cleared and addPreferredActivity is
				// never called.
				pm.clearPackagePreferredActivities(pkgName);
				set[i] = new ComponentName(pkgName, cls);
			}
			// MATCH_CATEGORY_SCHEME matches the filter above, which constrains only the scheme and
			// not the host or path.
			pm.addPreferredActivity(iFilter, IntentFilter.MATCH_CATEGORY_SCHEME,
					set, ourClassName);
		} catch (SecurityException e) {
		}
	}

}
