/*
 * Shows the current session's item image full screen, decoded from its cached file. With no
 * session or no decodable file the activity finishes at once. Tapping the image hides the tip if
 * shown; otherwise it opens the store page and marks the item clicked. The icon toggles the tip
 * and close finishes. The session is released once, on finish or on destroy, whichever comes
 * first.
 */
package syvonor.videodownloader.appwall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import syvonor.videodownloader.R;
import syvonor.videodownloader.appwall.util.AppStoreLauncher;

public class GiftShowActivity extends Activity {

	private Bitmap image;
	private GiftSession session;
	private View tipView;
	
	@Override
	public void finish() {
		super.finish();
		if (session != null) {
			session.release();
			// Nulled so that onDestroy does not release it again.
			session = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gift_show);
		
		session = AppWallManager.getInstance().getCurrentSession();
		if (session != null) {
			// onShown runs before decoding, so it is called even when the image is missing.
			session.onShown();
			AppWallItem item = session.getItem();
			String path = AppStoreLauncher.getCachedPath(item.getImageFileName());
			image = BitmapFactory.decodeFile(path);
		}
		if (image == null) {
			finish();
		} else {
			ImageView iv = findViewById(R.id.gift_show_image);
			iv.setImageBitmap(image);
			findViewById(R.id.gift_show_close).setOnClickListener(new CloseClickListener());
			tipView = findViewById(R.id.gift_show_tip);
			findViewById(R.id.gift_show_tip_icon).setOnClickListener(new TipToggleListener());
			iv.setOnClickListener(new ImageClickListener());
		}
	}
	
	@Override
	protected void onDestroy() {
		if (session != null) {
			session.release();
			session = null;
		}
		super.onDestroy();
		if (image != null) {
			image.recycle();
		}
	}
	
	class TipToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (tipView.getVisibility() == View.VISIBLE) {
				tipView.setVisibility(View.GONE);
			} else {
				tipView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	class ImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (tipView.getVisibility() == View.VISIBLE) {
				tipView.setVisibility(View.GONE);
			} else {
				// Read before finish, because finish releases and nulls the session.
				AppWallItem item = session.getItem();
				finish();
				if (!AppStoreLauncher.launch(GiftShowActivity.this, item)) {
					Toast.makeText(GiftShowActivity.this, "AppStore is not found!",
							Toast.LENGTH_SHORT).show();
				}
				// Marked clicked whether or not a store app was found.
				AppWallManager.getInstance().markClicked(item.getPackageName());
			}			
		}
		
	}
	
	class CloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();			
		}
		
	}
}
