/*
 * Bundles the title, subtitle, icon and radio views of one list row for reuse.
 */
package syvonor.videodownloader.browser.adapter;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

//这个应该是viewpager 里面的holder
class RadioRowHolder {
	TextView title;
	TextView subtitle;
	ImageView icon;
	RadioButton radio;
}
