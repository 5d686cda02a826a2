/*
 * Shows the help layout with an up arrow in the action bar that goes back the same way as the
 * system back button.
 */
package hdvideo.converter_editor.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;

import com.BaseActivity;

import hdvideo.converter_editor.R;

public class HelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        try {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A missing up-arrow drawable is caught and logged so the help screen still opens.
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.d_round_select));}
        catch (Resources.NotFoundException nfex){
            nfex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item triggers a back press and is still passed on to the superclass, whose
        // return value is used.
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
