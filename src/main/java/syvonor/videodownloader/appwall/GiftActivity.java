/*
 * Lists the manager's gift items in a grid, with three columns in portrait and four in landscape.
 * onCreate registers the activity as a listener and asks the manager to refresh. The load
 * callbacks switch between a spinning loading image and the content and refill the adapter.
 * Opening an item marks it clicked, marks it viewed, hides its "new" hint and opens its store
 * page. Unless the intent's autoSkip extra is false, the manager's auto-open item is opened 200 ms
 * after creation.
 */
package syvonor.videodownloader.appwall;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import syvonor.videodownloader.R;
import syvonor.videodownloader.appwall.util.AppStoreLauncher;

import java.util.List;

public class GiftActivity extends Activity implements AdapterView.OnItemClickListener, AppWallManager.AppWallListener {

	private GridView gridView;
	private GiftAdapter adapter;
	private ImageView loadingImage;
	private View contentView;
	/**
	 * Read once in onCreate, so onDestroy acts on the value current at creation.
	 */
	private boolean closeSessionOnExit;

	

	private void openItem(AppWallItem item) {
		AppWallManager.getInstance().markClicked(item.getPackageName());
		int index = adapter.positionOf(item);
		adapter.markViewed(index);
		// Grid children exist only for visible cells: position 10 with first visible 6 is child 4,
		// and an off-screen cell gives null and is skipped.
		index = index - gridView.getFirstVisiblePosition();
		if (index < gridView.getCount()) {
			View view = gridView.getChildAt(index);
			if (view != null) {
				View hint = view.findViewById(R.id.new_image);
				hint.setVisibility(View.GONE);
			}
		}

		if (!AppStoreLauncher.launch(this, item)) {
			Toast.makeText(this, "AppStore is not found!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void showLoading(boolean loading) {
		// Cleared first so that repeated calls never stack animations.
		loadingImage.clearAnimation();
		if (loading) {
			loadingImage.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.loading);
			loadingImage.startAnimation(anim);
		} else {
			loadingImage.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadStarted() {
		if (!AppWallManager.getInstance().isLoading()) {
			showLoading(true);
		}
	}

	@Override
	public void onLoadFinished(boolean succeeded) {
		showLoading(false);
		if (adapter != null) {
			adapter.setItems(getGifts());
			// The toast shows whenever the list is empty after a load, whether or not the load
			// succeeded.
			if (adapter.isEmpty()) {
				Toast.makeText(this, R.string.gift_load_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onLoadCleared() {
	}

	public List<AppWallItem> getGifts() {
		return AppWallManager.getInstance().getGiftList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gift);

		loadingImage = findViewById(R.id.iv_gift_loading);
		contentView = findViewById(R.id.appwall_content);
		findViewById(R.id.appwall_back).setOnClickListener(
				new BackClickListener());

		gridView = findViewById(R.id.appwall_gridview);
		int numColumns = 3;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			numColumns = 4;
		}
		gridView.setNumColumns(numColumns);
		adapter = new GiftAdapter(this, getGifts());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setEmptyView(findViewById(R.id.gift_empty_view));
		
		// The spinner shows only when nothing is loaded and no load is running.
		if (!AppWallManager.getInstance().hasGifts() && !AppWallManager.getInstance().isLoading()) {
			showLoading(true);
		}
		
		// Registered before refreshGifts so the refresh's callbacks reach this activity.
		AppWallManager.getInstance().addListener(this);
		AppWallManager.getInstance().refreshGifts();
		
		closeSessionOnExit = AppWallManager.getInstance().shouldCloseOnExit();
		// The extra defaults to true, so the item is opened unless the caller passes false; with
		// no intent nothing is opened.
		boolean skip = getIntent() != null && getIntent().getBooleanExtra("autoSkip", true);
		if (skip) {
			gridView.postDelayed(new AutoOpenTask(), 200);
		}
		
		AppWallManager.getInstance().notifyScreenOpened();
	}

	@Override
	protected void onDestroy() {
		AppWallManager.getInstance().removeListener(this);
		if (closeSessionOnExit) {
			AppWallManager.getInstance().closeSession();
		}
		super.onDestroy();
	}
	
	class AutoOpenTask implements Runnable {

		@Override
		public void run() {
			AppWallItem item = AppWallManager.getInstance().getAutoOpenItem();
			if (item != null) {
				openItem(item);
			}
		}
		
	}
	
	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openItem(adapter.itemAt(position));
	}
	
	@Override
	protected void onPause() {
		// Each lifecycle step is reported to the manager before the superclass call.
		AppWallManager.getInstance().notifyPaused();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		AppWallManager.getInstance().notifyResumed();
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		AppWallManager.getInstance().notifyStarted();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AppWallManager.getInstance().notifyStopped();
		super.onStop();
	}
}
