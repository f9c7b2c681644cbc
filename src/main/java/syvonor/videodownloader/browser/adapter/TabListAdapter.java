/*
 * Shows the open tabs, a list of BrowserWebView, as rows. A row counts as the current tab when its
 * getId matches activity.currentTabId. Other rows are drawn grey with a placeholder icon, while
 * the current row is themed and may show a drawing-cache snapshot. Close buttons pass their row
 * position to itemListener, so setItemListener must be called before any close tap. removeTab
 * edits the same tabs list the caller passed in, asks the activity to close the tab whose id sits
 * at the same index in MainActivity.tabIds, and then refreshes the list.
 */
package syvonor.videodownloader.browser.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;
import syvonor.videodownloader.browser.webview.BrowserWebView;

import java.util.List;

public class TabListAdapter extends BaseAdapter {
    private List<BrowserWebView> tabs;//一堆tab  的list
    private BrowserWebView currentTab;
    private MainActivity.OnTabCloseListener itemListener;//标签页的控制layout 的控制接口
    private ListView listView;
    private MainActivity activity;

    public TabListAdapter(MainActivity context, ListView listView, BrowserWebView currentTab, List<BrowserWebView> tabs) {
        this.activity = context;
        this.currentTab = currentTab;
        this.tabs = tabs;
        this.listView = listView;

    }


    /**
     * Removes only when the position is in range. When the list becomes empty, closeTab is told to
     * close the popup as well. For example, with one tab, removeTab(0) empties the list and calls
     * closeTab(tabIds.get(0), true).
     */
    public void removeTab(int position) {
        if (this.tabs.size() > position) {
            tabs.remove(position);
        }
        boolean closePopupWindow = false;
        if (tabs.size() <= 0) {
            closePopupWindow = true;
        }
        // Reads the id from MainActivity.tabIds at the same index used for the tabs list.
        if (MainActivity.tabIds.size() > position) {
            activity.closeTab(MainActivity.tabIds.get(position), closePopupWindow);
        }
        this.notifyDataSetChanged();

    }

    public void setItemListener(MainActivity.OnTabCloseListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public Object getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the web view's own id rather than the position.
        return tabs.get(position).getId();
    }

    class CloseClickListener implements View.OnClickListener {
        final int position;

        CloseClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.i("devtag", "" + position);
            // Throws if setItemListener was never called.
            itemListener.onTabClose(position, v);

        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PopListHolder holder;
        // A row is inflated and its holder built only when no convert view is supplied.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.pop_list_item, null);
            holder = new PopListHolder();
            holder.textView = convertView.findViewById(R.id.pop_list_item_text);
            holder.iconView = convertView.findViewById(R.id.pop_list_item_icon);
            holder.closeButton = convertView.findViewById(R.id.pop_list_item_close);
            holder.contentLayout = convertView.findViewById(R.id.content);
            holder.iconLayout = convertView.findViewById(R.id.icon_layout);
            holder.titleLine = convertView.findViewById(R.id.title_line);
            convertView.setTag(holder);
        } else {
            holder = (PopListHolder) convertView.getTag();
        }
        // Rows other than the current tab are drawn grey and show their title, or about:blank when
        // it is empty.
        if (tabs == null || tabs.get(position) == null || activity.currentTabId != tabs.get(position).getId()) { //标签没有被选中

            // Grey backgrounds and text mark a row that is not the current tab.
            holder.titleLine.setBackgroundResource(R.color.tab_item);

            holder.iconLayout.setBackgroundResource(R.color.tab_item);
            holder.closeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.pop_list_item_close));
            holder.textView.setTextColor(Color.parseColor("#999999"));

            if (tabs.get(position) != null) {

                if (tabs.get(position).getTitle() != null && !tabs.get(position).getTitle().equals("")) {
                    holder.textView.setText(tabs.get(position).getTitle());
                } else {
                    holder.textView.setText("about:blank");
                }


                if (tabs.get(position).getDrawingCache() != null) {

                } else {
                }
                // Rows that are not current never show a snapshot. They always get the tab_white
                // placeholder, which becomes tab_nopic when the title is exactly "New Tab".
                holder.iconView.setImageResource(R.drawable.tab_white);
                if ("New Tab".equals(tabs.get(position).getTitle())) {
                    holder.iconView.setImageResource(R.drawable.tab_nopic);
                }
            }
            holder.closeButton.setOnClickListener(new CloseClickListener(position));
            return convertView;
        } else { //标签被选中

            // The current row's colors come from BrowserUtils theme helpers instead of fixed grey.
            BrowserUtils.applyThemeBackgroundNight(holder.titleLine);
            BrowserUtils.applyThemeBackgroundNight(holder.iconLayout);
            BrowserUtils.applyThemeToImageView(activity, holder.closeButton);
            BrowserUtils.applyThemeTextView(activity, holder.textView);

            // Guards the lookups below against an out-of-range position or a null tab.
            if (tabs == null || tabs.size() <= position || tabs.get(position) == null) {
                return convertView;
            }

            if (tabs.get(position) != null) {

                if (tabs.get(position).getTitle() != null && !tabs.get(position).getTitle().equals("")) {
                    holder.textView.setText(tabs.get(position).getTitle());
                } else {
                    holder.textView.setText("about:blank");
                }


                // The tab's drawing cache is shown only when it exists and has a positive height;
                // otherwise the placeholder is used.
                if (tabs.get(position).getDrawingCache() != null && tabs.get(position).getDrawingCache().getHeight() > 0) {
                    holder.iconView.setImageBitmap(tabs.get(position).getDrawingCache());
                } else {
                    holder.iconView.setImageResource(R.drawable.tab_white);
                }
                // A "New Tab" title replaces even a real snapshot with tab_nopic.
                if ("New Tab".equals(tabs.get(position).getTitle())) {
                    holder.iconView.setImageResource(R.drawable.tab_nopic);
                }
            }
            // The listener is set again on every bind, because a recycled row may hold a listener
            // for another position.
            holder.closeButton.setOnClickListener(new CloseClickListener(position));
            return convertView;
        }


    }
}
