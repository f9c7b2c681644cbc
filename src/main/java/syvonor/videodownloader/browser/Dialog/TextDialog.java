/*
 * Shows a single line of text in a bottom-style dialog with cancel and confirm buttons. Cancel
 * closes it. Confirm runs the caller's listener, and the dialog does not dismiss itself on
 * confirm. The night or day layout is chosen when the dialog is created.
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

public class TextDialog extends Dialog implements View.OnClickListener{
    private Activity activity;
    private boolean enabled=false;
    private TextView cancelButton;
    private TextView closeButton;
    private TextView contentText;
    private String title;
    private View.OnClickListener confirmListener;
     
    public TextDialog(Context context,String title, View.OnClickListener confirmListener){
    super(context, R.style.bottom_menu_dialog);
    // The context must be an Activity, or this cast throws.
    this.activity=(Activity) context;
    this.title = title;
    this.confirmListener = confirmListener;
    }
   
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
      setContentView(R.layout.my_text_dialog_night);
      }else{
      setContentView(R.layout.my_text_dialog);
      }
     
      this.cancelButton=findViewById(R.id.bottom_cancel);
      this.closeButton=findViewById(R.id.bottom_close);
      this.contentText=findViewById(R.id.content_text);
      // The string passed as title is shown in the content text view, since this layout has no
      // separate title.
      contentText.setText(title);    
      cancelButton.setOnClickListener(this);
      // The caller's listener handles confirm; it must dismiss the dialog itself if it should
      // close.
      closeButton.setOnClickListener(confirmListener);
    }

}
