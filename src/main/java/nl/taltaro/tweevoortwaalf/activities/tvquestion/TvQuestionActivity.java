/*
 * Shows the TV question screen in a single frame. The question fragment is shown first, and
 * switchToDetails swaps in the details fragment. Both fragments are built once for each activity
 * instance by the generated builders, and the transactions reuse them.
 */
package nl.taltaro.tweevoortwaalf.activities.tvquestion;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.LoginActivity;
import nl.taltaro.tweevoortwaalf.data.services.TvQuestionService;
import nl.taltaro.tweevoortwaalf.fragments.tvquestion.TvQuestionDetailsFragment;
import nl.taltaro.tweevoortwaalf.fragments.tvquestion.TvQuestionDetailsFragment_;
import nl.taltaro.tweevoortwaalf.fragments.tvquestion.TvQuestionFragment;
import nl.taltaro.tweevoortwaalf.fragments.tvquestion.TvQuestionFragment_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_tvquestion)
public class TvQuestionActivity extends LoginActivity
{
  @Bean
  protected TvQuestionService mTvQuestionService;

  /**
   * Built when the activity object is constructed, so each new instance owns fresh fragments.
   * After recreation, the fragment in the frame is the restored one, not this field.
   */
  private TvQuestionFragment mQuestionFragment = TvQuestionFragment_.builder().build();
  private TvQuestionDetailsFragment mDetailsFragment = TvQuestionDetailsFragment_.builder().build();


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The question fragment goes in on the first create; a recreated activity keeps the fragment
    // that the frame held.
    if (savedInstanceState == null)
    {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.fragment_framelayout, mQuestionFragment);
      ft.commit();
    }
  }

  /**
   * Puts the details fragment in place of whatever the frame holds. The transaction is not added
   * to a back stack, so back does not undo it.
   */
  public void switchToDetails()
  {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_framelayout, mDetailsFragment);
    ft.commit();
  }


}



/* EOF */
