/*
 * Shows a dialog for saving a page either as a bookmark or as a home-screen entry, filling in the
 * current tab's title and URL unless that tab is titled "New Tab". The constructor dims the
 * activity, inflates the day or night layout, wires the listeners and sizes an inner PopupWindow;
 * show then places that window and registers the listener that undoes the dimming. The radio
 * listener and the confirm listener share the mode field, which is 1 for bookmark and 2 for home.
 * On confirm, the address goes through normalizeUrl before it is stored, and each outcome ends by
 * dismissing the window.
 */
package syvonor.videodownloader.browser.View.draglistview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddToPopup extends PopupWindow {
	private EditText addressInput;
	private EditText nameInput;
	/**
	 * show, close and all the listeners act on this inner window, not on the AddToPopup instance
	 * itself.
	 */
	private PopupWindow popupWindow;
	/**
	 * 1 saves a bookmark and 2 adds a home item; the radio listener sets it and the confirm
	 * listener reads it.
	 */
	private int mode;
	private Activity activity;
	private int screenWidth;
	private int screenHeight;

	public AddToPopup(MainActivity activity){
		super(activity);
		this.activity = activity;
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Dims the whole activity to alpha 0.3 while the dialog is up. DismissListener restores
		// 1.0 and clears the flag, but it is attached only in show.
		lp.alpha = 0.3f;
		activity.getWindow().setAttributes(lp);
		View v;
		if(BrowserUtils.isNightMode()){
			v = LayoutInflater.from(activity).inflate(
					R.layout.add_to_pop_night, null);
		}else{
			v = LayoutInflater.from(activity).inflate(
					R.layout.add_to_pop, null);
		}
		RadioGroup group = v.findViewById(R.id.radioGroup);
		RadioButton r_bookmark = v.findViewById(R.id.radio_bookmark);
		BrowserUtils.applyThemeToBookmarkRadio(activity, r_bookmark);
		RadioButton r_home = v.findViewById(R.id.radio_home);
		BrowserUtils.applyThemeToHomeRadio(activity, r_home);
        Button close = v.findViewById(R.id.close);
		Button confirm = v.findViewById(R.id.OK);
		LinearLayout title = v.findViewById(R.id.title_layout);
		BrowserUtils.applyThemeBackground(title);
		nameInput = v.findViewById(R.id.name);
		BrowserUtils.applyThemeToEditText(activity, nameInput);
		addressInput = v.findViewById(R.id.address);
		BrowserUtils.applyThemeToEditText(activity, addressInput);
		if (MainActivity.currentWebView != null&&!MainActivity.currentWebView.getTitle().equals("New Tab")) {
			nameInput.setText(MainActivity.currentWebView.getTitle());
			addressInput.setText(MainActivity.currentWebView.getUrl());
		}
		// Bookmark is the starting choice, so mode is set to match it here; the radio listener
		// only fires on later changes.
		r_bookmark.setChecked(true);
		mode = 1;
		
		//set listeners
		group.setOnCheckedChangeListener(new RadioCheckListener(r_bookmark));
		close.setOnClickListener(new CancelClickListener());
		confirm.setOnClickListener(new ConfirmClickListener(activity));
		
		//initiate popup window
		WindowManager windowManager = (WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		// The shorter screen side is used, so the size is the same in either orientation. For
		// example, 1080x1920 gives 1080.
		int realWidth = 0;
		if(screenWidth>screenHeight){
			realWidth = screenHeight;
		}else{
			realWidth = screenWidth;
		}

		if (MainActivity.compactMode) {
			// Compact mode on a 1080 base gives a width of 945 and a height of 1080 minus the
			// status bar.
			popupWindow = new PopupWindow(v, realWidth * 7 / 8,
					realWidth - BrowserUtils.getStatusBarHeight(activity), true);
		} else {
			// On a 1080 base this is 540, so the width is 540*2*2/3 = 720, and the height is 540
			// on tall screens or 648 minus the status bar otherwise.
			int popWinWidth = realWidth/ 2;
			if(MainActivity.isTallScreen(activity)){
				popupWindow = new PopupWindow(v, popWinWidth*2 * 2 / 3, popWinWidth,
						true);
			}else {
				popupWindow = new PopupWindow(v,
						popWinWidth * 2 * 2 / 3, (int) (popWinWidth*1.2)
								- BrowserUtils.getStatusBarHeight(activity), true);
			}
		}
	}
	
	public void show(){
		// On older Android versions a PopupWindow only closes on an outside touch or the back key
		// when it has a background drawable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		if(screenHeight>screenWidth){
			//if vertical screen
            popupWindow.showAtLocation(MainActivity.rootView, Gravity.CENTER, 0,
					0);
		}else{
			//if horizontal screen
			if (MainActivity.compactMode) {
                popupWindow.showAtLocation(MainActivity.rootView,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
                popupWindow.showAtLocation(MainActivity.rootView,
						Gravity.CENTER, 0, 0);
			}
		}
		// The listener is registered only after the window is shown, so the dimming done in the
		// constructor is undone only for popups that went through show.
		popupWindow.setOnDismissListener(new DismissListener());	
	}
	
	class ConfirmClickListener implements View.OnClickListener{
		final MainActivity activity;
		ConfirmClickListener(MainActivity activity){
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			// Empty or whitespace-only fields show a toast and close the dialog without saving
			// anything.
			if (nameInput.getText().toString().equals("")
					|| addressInput.getText().toString().equals("") || nameInput.getText().toString().trim().equals("")
					|| addressInput.getText().toString().trim().equals("")) {
				Toast.makeText(activity, activity.getResources().getString(R.string.input_null),
						Toast.LENGTH_SHORT).show();
				popupWindow.dismiss();
				return;
			} else {
				switch (mode) {
				case 1:
					// The bookmark keeps the name untrimmed and stores only the normalized
					// address, not the path.
					MainActivity.addBookmark(nameInput.getText().toString(),
							normalizeUrl(addressInput.getText().toString(), null)[0]);
					popupWindow.dismiss();
					break;
				case 2: {
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the window closes so it does not stay open
					// over the activity.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					if (nameInput.getText().toString().equals("")
							|| addressInput.getText().toString().equals("") || nameInput.getText().toString().trim().equals("")
							|| addressInput.getText().toString().trim().equals("")) {
						Toast.makeText(activity, activity.getResources().getString(R.string.input_null),
								Toast.LENGTH_SHORT).show();
						popupWindow.dismiss();
						return;
					}

					String address = addressInput.getText().toString();
					String[] addressAndPath = null;
					if (address != null && !address.equals("")
							&& !nameInput.getText().toString().equals("")) {
						addressAndPath = normalizeUrl(address, null);
					} else {
						popupWindow.dismiss();
						return;
					}

					// Matching is an exact string comparison against the normalized address. A
					// match closes the dialog silently, with no toast.
					boolean found = false;
					Iterator<String> i = MainActivity.homeUrls.iterator();
					while (i.hasNext()) {
						String homeUrl = i.next();// find out if muti record for
													// the same address
						if (homeUrl.equals(addressAndPath[0])) {
							found = true;
							break;
						}
					}

					if (found) {
						popupWindow.dismiss();
						return;
					}
					
					// The home item gets the trimmed name, the normalized address and the path
					// derived from it. The home view is then refreshed so the new entry appears.
					activity.addHomeItem(nameInput.getText()
								.toString().trim(), addressAndPath[0],
								addressAndPath[1]);
					MainActivity.refreshHome();
					Toast.makeText(activity, activity.getResources().getString(R.string.add_home_success),
							Toast.LENGTH_SHORT).show();
					popupWindow.dismiss();
					break;
				}
				default:
					break;
				}
			}
		}
	}
	
	public String[] normalizeUrl(String unformatedUrl, String originalUrl){
		unformatedUrl = unformatedUrl.replace(" ", "");
		// Only the scheme and host are lowercased; the path and query keep their case.
		Matcher head = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*://)?[^/?#]*").matcher(unformatedUrl);
		// The pattern can match an empty string, so lookingAt always succeeds and group() and
		// end() are valid here.
		head.lookingAt();
		unformatedUrl = head.group().toLowerCase() + unformatedUrl.substring(head.end());
		boolean hasSpecifiedType = false;
		boolean isIpAddress = false;
		if (TextUtils.isDigitsOnly(unformatedUrl.replace(".", ""))
				&& unformatedUrl.replace(".", "").length() >= 4) {
			isIpAddress = true;
		}
		if (unformatedUrl.startsWith("ftp://")
				|| unformatedUrl.startsWith("http://")
				|| unformatedUrl.startsWith("file://")
				|| unformatedUrl.startsWith("https://")
				|| isIpAddress == true) {
			hasSpecifiedType = true;
		}
		
		if (unformatedUrl.startsWith("www.")) {
			unformatedUrl = "http://" + unformatedUrl;
			hasSpecifiedType = true;
		} else if (unformatedUrl.startsWith("ftp.")) {
			unformatedUrl = "ftp://" + unformatedUrl;
			hasSpecifiedType = true;
		}

		if (hasSpecifiedType == false) {
			unformatedUrl = "http://" + unformatedUrl;
		}
		
		String path = MainActivity.getPathForUrl(unformatedUrl);
		
		String[] addressAndPath = new String[2];
		addressAndPath[0] = unformatedUrl;
		addressAndPath[1] = path;
		return addressAndPath;
	}
	
	class CancelClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	}
	
	class DismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = 1.0f;
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			activity.getWindow().setAttributes(lp);
		}
	}
	
	class RadioCheckListener implements RadioGroup.OnCheckedChangeListener{
		
		final RadioButton bookmarkRadio;
		RadioCheckListener(RadioButton bookmarkRadio){
			this.bookmarkRadio = bookmarkRadio;
		}
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == bookmarkRadio.getId()) {
				mode = 1;
			} else {
				// Any checked id other than the bookmark radio counts as the home option.
				mode = 2;
			}
		}
	}
	
	public void close(){
		popupWindow.dismiss();
	}

}
