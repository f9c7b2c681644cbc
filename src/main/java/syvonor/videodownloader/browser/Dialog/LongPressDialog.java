/*
 * Offers open, open in a new tab and delete for the homepage item at a given position. Each action
 * calls the matching MainActivity method with that position and then closes the dialog. Both
 * night-mode branches load the same layout. The delete button is hidden for positions 10 and 11.
 */
package syvonor.videodownloader.browser.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;

public class LongPressDialog extends Dialog implements View.OnClickListener{
    private MainActivity activity;
    private boolean enabled=false;
    int position; 
    Button openButton;
    Button openNewButton;
    Button deleteButton;
    public LongPressDialog(Context context,int theme,int position){
    super(context, theme);
    // The context must be a MainActivity, since every action calls into it.
    this.activity=(MainActivity) context;
    this.position=position;
    }

    public void onClick(View v)
    {
    switch (v.getId())
    {
    case R.id.open:
     activity.openHomepageItem(position);
     this.dismiss();
    break;
    
    case R.id.open_new:
     activity.openHomepageItemInNewTab(position);
     this.dismiss();
    break;
    
    case R.id.delete:
     activity.deleteHomepageItem(position);
     this.dismiss();
    break;
    
    }
    }
    
 
     protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     if(BrowserUtils.isNightMode()){
     setContentView(R.layout.longpressdialog);
     }else{
     setContentView(R.layout.longpressdialog);
     }
     openButton=findViewById(R.id.open);
     openNewButton=findViewById(R.id.open_new);
     deleteButton=findViewById(R.id.delete);
     
     // Positions 10 and 11 can be opened but cannot be deleted from this menu.
     if(position == 10 || position == 11){
        deleteButton.setVisibility(View.GONE);
     }else{
        deleteButton.setVisibility(View.VISIBLE);
     }

     openButton.setOnClickListener(this);
     openNewButton.setOnClickListener(this);
     deleteButton.setOnClickListener(this);
     }
     
}
