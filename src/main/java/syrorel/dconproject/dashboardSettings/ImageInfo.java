/*
 * Shows a static image information layout with an up arrow in the action bar.
 */
package syrorel.dconproject.dashboardSettings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import syrorel.dconproject.R;

public class ImageInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_info);

        setTitle("Image Info");

        // The arrow is only enabled here; this class adds no handler for it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
