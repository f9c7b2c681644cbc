/*
 * Holds the views of one tab-list row; TabListAdapter stores it as the row's tag.
 */
package syvonor.videodownloader.browser.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

//tab-list的holder
class PopListHolder {
    TextView textView;
    ImageView iconView;
    ImageView closeButton;
    ImageView titleLine;
    RelativeLayout contentLayout;
    RelativeLayout iconLayout;
}
