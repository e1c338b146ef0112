/*
 * Shows the tutorial layout with a toolbar that holds a spacer and a continue button, which closes
 * the activity. The action bar's up and home buttons are turned off.
 */
package nl.taltaro.tweevoortwaalf.activities.utils;

import android.os.Bundle;
import android.view.View;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.BaseActivity;
import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tutorial)
public class TutorialActivity
    extends BaseActivity
{
  @ViewById(R.id.toolbar)
  protected Toolbar mToolBar;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Guards against a theme that supplies no action bar, in which case both setters are skipped.
    if (getSupportActionBar() != null)
    {
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      getSupportActionBar().setHomeButtonEnabled(false);
    }
  }

  @AfterViews
  protected void initToolbar()
  {
    ToolbarSpacer spacer = new ToolbarSpacer(this);

    ToolbarButton button;
    button = new ToolbarButton(this, R.string.button_continue, new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // No result is set here, so the activity simply closes and returns to the screen that
        // started it.
        finish();
      }
    });

    // Items are given in this order, spacer first and continue button last.
    mToolBar.setItems(spacer, button);
  }

  @Override
  public String getTrackableIdentifier()
  {
    return "tutorial";
  }
}



/* EOF */
