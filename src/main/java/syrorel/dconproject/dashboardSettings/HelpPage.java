/*
 * Shows a help screen with a fixed version label and two buttons, each opening its own popup menu
 * from a menu resource. Both popups report to this activity's onMenuItemClick, which maps the
 * chosen item id to an intent: two entries open the dialer with a preset number and two open a web
 * address.
 */
package syrorel.dconproject.dashboardSettings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import syrorel.dconproject.R;

public class HelpPage extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    Button supportBtn;
    Button websiteBtn;
    TextView versionTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_page);

        supportBtn = findViewById(R.id.supportbtnId);
        websiteBtn = findViewById(R.id.websitebtnId);
        versionTv = findViewById(R.id.versionTvId);

        setTitle("Help");

        // The version text is a fixed string, not read from the package.
        versionTv.setText("Version 1.36");
        onClickSupportBtn();
        onClickWebsiteBtn();
    }

    private void onClickSupportBtn() {

        supportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view, R.menu.popup_menu);
            }
        });

    }

    private void onClickWebsiteBtn() {

        websiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view, R.menu.popup_menu2);
            }
        });
    }

    private void showPopup(View v, int mInflator) {

        PopupMenu popup = new PopupMenu(this, v);
        // Both menus share this one handler, so item ids across the two menu files must not clash.
        popup.setOnMenuItemClickListener(this);
        popup.inflate(mInflator);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.one:
                // ACTION_DIAL only fills in the dialer; the user still places the call, so no call
                // permission is needed.
                dialIntent(Intent.ACTION_DIAL, "tel:+91 5550100100");
                return true;
            case R.id.two:
                dialIntent(Intent.ACTION_DIAL, "tel:+91 5550100200");
                return true;
            case R.id.item1:
                dialIntent(Intent.ACTION_VIEW, "https://www.site-one.example");
                return true;
            case R.id.item2:
                dialIntent(Intent.ACTION_VIEW, "https://www.site-two.example");
                return true;
            default:
                // Ids not listed fall through, letting the popup treat the click as unhandled.
                return false;
        }
    }

    private void dialIntent(String intentAction, String intentData) {
        // Used for both dialing and browsing; if no installed app handles the action,
        // startActivity throws ActivityNotFoundException.
        Intent dialIntent = new Intent(intentAction, Uri.parse(intentData));
        startActivity(dialIntent);
    }
}
