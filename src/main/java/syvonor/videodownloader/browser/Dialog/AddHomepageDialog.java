/*
 * Collects a name and an address for a new homepage entry. On OK, both fields must be non-blank,
 * and the address is normalized by parseUrl. An address that already appears in
 * MainActivity.homeUrls is skipped silently; otherwise the entry is added through the activity and
 * the home screen is refreshed. The dialog must be built from a MainActivity, because the
 * constructor casts its context.
 */
package syvonor.videodownloader.browser.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import syvonor.videodownloader.R;
import syvonor.videodownloader.browser.activities.MainActivity;
import syvonor.videodownloader.browser.download.BrowserUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddHomepageDialog extends Dialog implements View.OnClickListener {
    private MainActivity activity;
    private EditText addressField;
    private EditText nameField;

    public AddHomepageDialog(Context context, int theme) {
        super(context, theme);
        // A context that is not a MainActivity throws ClassCastException here.
        this.activity = (MainActivity) context;
    }

    // Normalizes the typed address and prepends a scheme when none is given
    public String[] parseUrl(String input, String unused) {
        boolean isNumericAddress;
        boolean hasScheme = true;
        String url = input.replace(" ", "");
        // Only the scheme and host are lowercased; the path and query keep their case.
        Matcher head = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*://)?[^/?#]*").matcher(url);
        head.lookingAt();
        url = head.group().toLowerCase() + url.substring(head.end());
        String[] result = new String[2];
        if (!TextUtils.isDigitsOnly(url.replace(".", "")) || url.replace(".", "").length() < 4) {
            isNumericAddress = false;
        } else {
            isNumericAddress = true;
        }
        // Numeric addresses are treated as having a scheme, so they get no prefix. Scheme checks
        // here are reliable because the head was lowercased above.
        if (!url.startsWith("ftp://") && !url.startsWith("http://") && !url.startsWith("file://") && !url.startsWith("https://") && !isNumericAddress) {
            hasScheme = false;
        }
        if (url.startsWith("www.")) {
            url = "http://" + url;
        } else if (url.startsWith("ftp.")) {
            url = "ftp://" + url;
        } else {
            if (!hasScheme) {
                url = "http://" + url;
            }
        }
        result[0] = url;
        // The second element is whatever getPathForUrl returns for the final URL. It is passed on
        // to addHomeItem.
        result[1] = MainActivity.getPathForUrl(url);
        return result;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.OK:
                ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Whitespace-only input counts as empty: a toast is shown and the dialog closes
                // without adding anything.
                if (this.nameField.getText().toString().equals("") || this.addressField.getText().toString().equals("") || this.nameField.getText().toString().trim().equals("") || this.addressField.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.input_null), Toast.LENGTH_SHORT).show();
                    dismiss();
                    return;
                }
                String address = this.addressField.getText().toString();
                if (address == null || address.equals("") || this.nameField.getText().toString().equals("")) {
                    dismiss();
                    return;
                }
                String[] parseUrl = parseUrl(address, null);
                // Compares the normalized URL exactly against each stored URL. On a match, the
                // dialog closes with no message.
                Iterator iterator = MainActivity.homeUrls.iterator();
                while (iterator.hasNext()) {
                    if (((String) iterator.next()).equals(parseUrl[0])) {
                        dismiss();
                        return;
                    }
                }
                // The name is stored trimmed and the address normalized; refreshHome then redraws
                // the home list.
                this.activity.addHomeItem(this.nameField.getText().toString().trim(), parseUrl[0], parseUrl[1]);
                MainActivity.refreshHome();
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.add_home_success), Toast.LENGTH_SHORT).show();
                dismiss();
                return;
            // Hides the keyboard before closing, as the OK path does.
            case R.id.close:
                ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                dismiss();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The night or day layout is chosen once, at creation.
        if (BrowserUtils.isNightMode()) {
            setContentView(R.layout.add_homepage_item_dialog_night);
        } else {
            setContentView(R.layout.add_homepage_item_dialog);
        }
        BrowserUtils.applyThemeBackground(findViewById(R.id.title_layout));
        Button okButton = findViewById(R.id.OK);
        Button closeButton = findViewById(R.id.close);
        this.nameField = findViewById(R.id.name);
        BrowserUtils.applyThemeToEditText(this.activity, this.nameField);
        this.addressField = findViewById(R.id.address);
        BrowserUtils.applyThemeToEditText(this.activity, this.addressField);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }
}
