/*
 * Caches the views of one download row, which the adapter stores as the row tag so they can be
 * reused.
 */
package syvonor.videodownloader.browser.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

class DownloadFileHolder {
	ImageView icon;
	TextView text;	
	ProgressBar progressBar;
	TextView bottomLeftText;
	TextView bottomRightText;
	RadioButton radioButton;
	ImageView removeButton;
}
