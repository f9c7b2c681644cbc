/*
 * A bottom-style confirmation dialog that shows a title and, optionally, a message. Cancel closes
 * it. The confirm button runs a listener supplied by the caller. The dialog never dismisses itself
 * on confirm, so that listener must close it if needed. The night or day layout is chosen in
 * onCreate.
 */
package syvonor.videodownloader.browser.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.download.BrowserUtils;

public class ConfirmDeleteDialog extends Dialog implements View.OnClickListener{
    private Activity activity;
    private boolean enabled=false;
    private TextView cancelButton;
    private TextView closeButton;
    private TextView contentText;
    private TextView centerText;
    private String title;
    /**
     * Left null by the three-argument constructor. In that case the layout's own content text
     * stays in place.
     */
    private String contentMessage = null;
    private View.OnClickListener confirmListener;
     
    public ConfirmDeleteDialog(Context context,String title, View.OnClickListener confirmListener){
    super(context, R.style.bottom_menu_dialog);
    // The context must be an Activity, or this cast throws.
    this.activity=(Activity) context;
    this.title = title;
    this.confirmListener = confirmListener;
    }

    public ConfirmDeleteDialog(Context context,String contentMessage,String title, View.OnClickListener confirmListener){
    super(context, R.style.bottom_menu_dialog);
    this.activity=(Activity) context;
    this.title = title;
    this.confirmListener = confirmListener;
    this.contentMessage = contentMessage;
    }

    /**
     * Only cancel is routed here, because the confirm button gets the caller's listener instead.
     */
    public void onClick(View v)
    {
    switch (v.getId())
    {
    case R.id.bottom_cancel:
    this.dismiss();

    break;
   
   }
    }
    
 
     protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     if(BrowserUtils.isNightMode()){
     setContentView(R.layout.delete_dialog_night);
     }else{
     setContentView(R.layout.delete_dialog);
     }
     BrowserUtils.applyThemeBackground(findViewById(R.id.content));
     
     this.cancelButton=findViewById(R.id.bottom_cancel);
     this.closeButton=findViewById(R.id.bottom_close);
     this.centerText=findViewById(R.id.center_text);
     this.contentText=findViewById(R.id.content_text);
     centerText.setText(title);    
     if(contentMessage != null) {
     contentText.setText(contentMessage);
     }
     cancelButton.setOnClickListener(this);
     // The caller's listener receives the click directly, and the dialog stays open unless that
     // listener dismisses it.
     closeButton.setOnClickListener(confirmListener);
     }

}
