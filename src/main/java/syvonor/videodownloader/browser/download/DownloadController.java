/*
 * Tracks one DownloadManager entry for a download row. startDownload runs a polling task on a
 * shared pool, and the task hands each poll's values to showProgress from its background thread.
 * showProgress posts ProgressUpdater to the handler, so the views change on that handler's thread.
 * bindViews attaches a row's views later through a posted binder, which also wires the stop button
 * to a confirm dialog. The latest value list and the view fields are shared between these paths,
 * and the task must be started before cancelDownload or the stop confirmation can cancel it.
 */
package syvonor.videodownloader.browser.download;

import android.app.DownloadManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.Dialog.ConfirmDeleteDialog;
import syvonor.videodownloader.browser.activities.DownloadFileActivity;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadController {

	private DownloadFileActivity activity;
	private DownloadProgressTask progressTask;
	private DownloadManager downloadManager;
	private long downloadId;
	private ProgressBar progressBar;
	private TextView sizeText;
	private TextView speedText;
	private ImageView stopButton;
	/**
	 * Created with the Looper of the thread that builds the controller, so posted updates run on
	 * that thread.
	 */
	private Handler handler = new Handler();
	private Runnable updateRunnable = new ProgressUpdater();
	/**
	 * Volatile because the polling thread writes it and the handler thread reads it; each posted
	 * run reads whatever list is stored when it runs.
	 */
	private volatile List<String> progressValues;
	private ConfirmDeleteDialog stopDialog;

	/**
	 * One pool shared by every controller; executeOnExecutor with it lets up to 100 polling loops
	 * run at the same time.
	 */
	private static Executor EXECUTOR = Executors.newFixedThreadPool(100);


	public DownloadController(DownloadFileActivity activity, DownloadManager downloadManager, long downloadId) {
		this.downloadManager = downloadManager;
		this.downloadId      = downloadId;
		this.activity        = activity;
	}

	public void startDownload(){
		// The task field is set once and never cleared, so later calls do nothing, even after a
		// cancel.
		if(progressTask==null){
			progressTask = new DownloadProgressTask(this, downloadManager, downloadId, new NoopProgressListener());
			progressTask.executeOnExecutor(EXECUTOR );
		}
	}

	/**
	 * The views are dropped at once and attached only when the posted binder runs. Updates that
	 * arrive before then find null fields and skip those views; the binder then shows the latest
	 * values.
	 */
	public void bindViews(ProgressBar progressBar, TextView sizeText, TextView speedText, ImageView stopButton){
		this.progressBar = null;
		this.sizeText    = null;
		this.speedText   = null;
		this.stopButton  = null;
		new Handler().post(new ProgressViewBinder(progressBar, sizeText, speedText, stopButton));
	}



	public void showProgress(List<String> values){
		progressValues=values;
		// The same runnable is posted once per poll, and each run shows the list stored at that
		// moment, so lists replaced before a run are never shown.
		handler.post(updateRunnable);
	}

	public void cancelDownload(){
		downloadManager.remove(downloadId);
		// cancel(true) also interrupts the polling thread; the task's loop stops when it next
		// checks isCancelled.
		progressTask.cancel(true);
		activity.reloadDownloads();
	}

	class ProgressUpdater implements Runnable
	{
		@Override
		public void run()
		{

			Log.i("changle-id", ""+downloadId);
			// The indices follow the order built in DownloadProgressTask: speed, current size,
			// total size, percent. All four come from one list, read once.
			List<String> values = progressValues;
			String speed = values.get(0);
			String currentSize = values.get(1);
			String maxSize = values.get(2);
			String progress = values.get(3);
			Log.i("changle-dadada", "speed:"+speed+",currentSize:"+currentSize+",maxSize:"+maxSize+",progress:"+progress);

			// The task builds the speed with string concatenation, so a null speed arrives as the
			// text "null" and is filtered here.
			if (speedText != null && speed != null&&!"null".equals(speed))
			{
				speedText.setText(speed+"/s");
			}
			if (progressBar != null && progress != null)
			{
				// The percent arrives as a whole-number string such as "25".
				progressBar.setProgress(Integer.parseInt(progress));
			}
			if (sizeText != null && maxSize != null&&currentSize!=null)
			{
				sizeText.setText(currentSize+"/"+maxSize);
			}
			// At 100 percent the row collapses to the final size, once the binder has attached
			// the views.
			if(progress!=null&&progress.equals("100")&&progressBar!=null)
			{
				// The binder sets all four view fields together, so a non-null bar means the other
				// three are set too.
				progressBar.setVisibility(View.GONE);
				speedText.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);
				sizeText.setText(maxSize);
				// Closes a stop confirmation that is still open when the download finishes.
				if(stopDialog!=null){
					stopDialog.dismiss();
				}
			}
		}
	}
	/**
	 * Passed to each task as its listener; it has no methods.
	 */
	class NoopProgressListener implements DownloadCallbacks.ProgressListener
	{
	}

	class ProgressViewBinder implements Runnable
	{
		final ProgressBar progressBar;
		final TextView    sizeText;
		final TextView    speedText;
		final ImageView    stopButton;

		ProgressViewBinder(ProgressBar bar, TextView size, TextView speed, ImageView stop)
		{
			this.progressBar = bar;
			this.sizeText    = size;
			this.speedText   = speed;
			this.stopButton  = stop;
		}

		@Override
		public void run()
		{
			DownloadController.this.progressBar = progressBar;
			DownloadController.this.sizeText    = sizeText;
			DownloadController.this.speedText   = speedText;
			DownloadController.this.stopButton  = stopButton;
			DownloadController.this.progressBar.setVisibility(View.VISIBLE);
			DownloadController.this.sizeText   .setVisibility(View.VISIBLE);
			DownloadController.this.speedText  .setVisibility(View.VISIBLE);
			DownloadController.this.stopButton .setVisibility(View.VISIBLE);
			// Each bind gives the stop button a new listener tied to this controller.
			DownloadController.this.stopButton.setOnClickListener(new StopButtonListener());
			if (progressValues != null)
			{
				// Replays the last stored values at once, so a newly bound row does not wait for
				// the next poll.
				updateRunnable.run();
			}
		}

		class StopButtonListener implements View.OnClickListener
		{
			public void onClick(View view)
			{
				// Kept in the field so the updater can dismiss it when the download reaches 100
				// percent.
				stopDialog = new ConfirmDeleteDialog(
							DownloadController.this.activity,
							activity.getResources().getString(R.string.stop),activity.getResources().getString(R.string.stop_download), 									new StopConfirmListener()
							);
				stopDialog.show();
			}
		
			class StopConfirmListener implements View.OnClickListener{
				@Override
				public void onClick(View v) {
					// Same steps as cancelDownload, then the dialog is closed.
					downloadManager.remove(downloadId);
					progressTask.cancel(true);
					activity.reloadDownloads();
					stopDialog.dismiss();
				}
			}
		}
	}
}
