/*
 * Holds one history row as HistoryDatabase reads or writes it, with count mapped to the table's
 * num column. The fields are set only in the constructor and are then just read through the
 * getters, so an item never changes after creation.
 */
package syvonor.videodownloader.browser.history;

/**
 * One row of the history table: a page, its title, the time of the last visit and the visit
 * count. A count of 0 keeps the page in the history but out of the frequent list.
 */
public class HistoryItem {
    private String url;
    private String title;
    private long time;
    private int count;

    public HistoryItem(String url, String title, long time, int count) {
        this.url = url;
        this.title = title;
        this.time = time;
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }
}
