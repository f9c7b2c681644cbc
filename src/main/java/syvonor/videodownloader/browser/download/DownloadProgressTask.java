package syvonor.videodownloader.browser.download;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls DownloadManager for a single download id on a background thread and hands formatted values
 * to the controller until done or cancelled.
 */
public class DownloadProgressTask extends AsyncTask<String, Integer, String>
  {
  	private DownloadManager downloadManager;
		private long downloadId;
		private long lastBytes;
		private DownloadController controller;
		public DownloadCallbacks.ProgressListener listener;

  	public DownloadProgressTask(DownloadController controller, DownloadManager downloadManager, long downloadId, DownloadCallbacks.ProgressListener listener)
  	{
  		this.downloadManager = downloadManager;
	    this.downloadId = downloadId;
	    this.listener = listener;
	    this.controller = controller;
	    lastBytes = 0;
  	}

    protected String pollProgress(String... params)
    {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        String localFilePath = null;
        long bytes = 0;
        // Starts at 1 rather than 0, so the loop condition (0 < 1) holds before the real size has
        // been read. DownloadManager reports -1 while the size is unknown, and polling goes on.
        long total = 1;
        Cursor cursor = null;

        // run threaded code that checks download progress until it is done.
        while ((total < 0 || bytes < total) && (!isCancelled()))
        {
            Log.e("iscancel-le",""+isCancelled());
            if (cursor != null)
            {
                cursor.close();
            }
            cursor = downloadManager.query(query);
            List<String> progressValues = new ArrayList<String>();
            if (cursor != null && cursor.moveToFirst())
            {
                localFilePath = cursor
                        .getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME));
                bytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Speed is the byte difference since the previous poll. With the one-second pause,
                // that is bytes per second: 5,000,000 then 6,048,576 gives 1,048,576.
                String speed=BrowserUtils.formatFileSize(bytes-lastBytes);
                lastBytes=bytes;
                total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                Log.i("changle-dadada",""+bytes+"-"+total);
                // The list order is fixed: speed, current size, total size, percent.
                // ProgressUpdater reads these by index 0 to 3.
                String[] sizeText = BrowserUtils.formatDownloadSizes(bytes, total);
                progressValues.add(speed+"");
                progressValues.add(sizeText[0]);
                progressValues.add(sizeText[1]);
                // The percent is truncated toward zero: 512 of 2048 bytes gives 25, and 2047 of
                // 2048 gives 99. It is 0 while the size is unknown.
                progressValues.add(""+(total < 0 ? 0 : (int)(100.0 * 
                (((double) bytes) / ((double) total)))));

                controller.showProgress(progressValues);
                try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            else
            {
            	// if download hasn't started yet, keep checking until it does.
            }
        }
        
        if (cursor != null)
        {
            cursor.close();
        }
        // Results leave only through controller.showProgress, so the task's own result is always
        // null.
        return null;
    }

	@Override
	protected String doInBackground(String... params) {
  		return pollProgress(params);
	}
}
