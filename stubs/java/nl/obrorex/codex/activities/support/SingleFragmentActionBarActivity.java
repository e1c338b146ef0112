package nl.obrorex.codex.activities.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Shows one support fragment, named by its class, under an action bar with the given title. Up
 * finishes the activity. Results of activities that the fragment starts reach the fragment.
 */
@EActivity
public class SingleFragmentActionBarActivity extends AppCompatActivity {

    @Extra
    protected String fragmentClass;

    @Extra
    protected Bundle fragmentArguments;

    @Extra
    protected String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (title != null) {
            setTitle(title);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Without arguments the fragment keeps those its constructor set.
            Fragment fragment = Fragment.instantiate(this, fragmentClass, fragmentArguments);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
