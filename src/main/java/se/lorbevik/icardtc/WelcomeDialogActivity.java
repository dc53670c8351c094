/*
 * Shows a paged welcome screen in a ViewFlipper with a page counter, arrow buttons, a close button
 * on the last page and a checkbox saved as the hide_welcome_screen preference. currentPage is
 * restored from the TAB_NUMBER saved-state key and resynced from the flipper by updateCurrentPage.
 * It drives the page counter and the button visibility. flipPage only picks slide animations;
 * flings and button touches go to listener classes that receive this activity.
 */
package se.lorbevik.icardtc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.regex.Pattern;

public class WelcomeDialogActivity extends Activity implements
		View.OnClickListener {
	ViewFlipper flipper;
	SharedPreferences prefs;
	CheckBox neverShowCheckBox;
	Button leftButton, rightButton;
	Button closeButton;
	/**
	 * currentPage is a 0-based page index; pageCount is the flipper's child count, set in
	 * onCreate.
	 */
	int currentPage, pageCount;
	TextView pageNumberText;
	GestureDetector gestureDetector;
	private View.OnTouchListener touchListener;
	private LinearLayout mainLayout;
	private TextView linkText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// This must be requested before setContentView, which the framework enforces.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome_dialog);
	  	int width = 0;
	  	int height = 0;
	  	 
	      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	      width = display.getWidth();
	      height = display.getHeight();
		  // Portrait uses the full width. Otherwise the window width becomes the display height in
		  // pixels, so a 1920x1080 landscape display gives a 1080-pixel-wide window.
		  if (width < height)
              getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
          else 
          {
                getWindow().setLayout(height, WindowManager.LayoutParams.WRAP_CONTENT);
          }	

		flipper = (ViewFlipper) findViewById(R.id.welcomeFlipper);
		pageCount = flipper.getChildCount();		
		if (savedInstanceState != null) {
			// Restore the page shown before the activity was recreated
			currentPage = savedInstanceState.getInt("TAB_NUMBER");

		}
		// So it goes to the proper page
		flipper.setDisplayedChild(getCurrentPage());
		
		pageNumberText = (TextView) findViewById(R.id.welcomePageNumberer);
        // The counter is shown 1-based: currentPage 2 of 4 pages gives "3/4".
        pageNumberText.setText("" + (currentPage+1) + "/" + pageCount);
        
		gestureDetector = new GestureDetector(this, new WelcomeFlingListener(this));
		touchListener = new WelcomeGestureTouchListener(this);
		
		mainLayout = (LinearLayout) findViewById(R.id.welcome_main_layout);
		mainLayout.setOnClickListener(this);
		mainLayout.setOnTouchListener(touchListener);
		
		leftButton = (Button) findViewById(R.id.welcomeLeftButton);
		leftButton.setOnClickListener(this);
		leftButton.setOnTouchListener(touchListener);
		// A view keeps only one OnTouchListener, so this replaces the touchListener set just
		// above. The button's touches reach only WelcomePreviousTouchListener.
		leftButton.setOnTouchListener(new WelcomePreviousTouchListener(this));
		
		rightButton = (Button) findViewById(R.id.welcomeRightButton);
		rightButton.setOnClickListener(this);
		rightButton.setOnTouchListener(touchListener);
		// This likewise replaces touchListener, leaving only WelcomeNextTouchListener on this
		// button.
		rightButton.setOnTouchListener(new WelcomeNextTouchListener(this));
		
		neverShowCheckBox = (CheckBox) findViewById(R.id.neverShowWelcomeCheckBox);
		neverShowCheckBox
				.setChecked(prefs.getBoolean("hide_welcome_screen", false));
		
		closeButton = (Button) findViewById(R.id.buttonWelcomeClose);
		closeButton.setOnClickListener(new WelcomeHideClickListener(this));

		linkText = (TextView) findViewById(R.id.page3Text3);
		linkText.setText(getString(R.string.welcome_page3c));
		linkText.setLinkTextColor(Color.parseColor("#0099ff"));
		Pattern pattern = Pattern.compile(getString(R.string.welcome_page3c));
		Linkify.addLinks(linkText, pattern, "http://");

	}

	/**
	 * Resets currentPage, writes the checkbox state to hide_welcome_screen and finishes. The two
	 * checks are exclusive, so exactly one branch runs.
	 */
	@Override
	public void onBackPressed() {
		// When back button is pressed, reset the
		// current page index.
		currentPage = 0;
		// Store the checkbox state and close
		if (neverShowCheckBox.isChecked()) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("hide_welcome_screen", true);
			editor.commit();
			finish();
		}

		// if the checkbox is not checked,
		if (!(neverShowCheckBox.isChecked())) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("hide_welcome_screen", false);
			editor.commit();
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppStatusHandler.markPaused();

	}

	@Override
	public void onResume() {
		super.onResume();
		AppStatusHandler.markResumed();
		Log.e("welcome", "onResume " );
		// Before the last page the next button shows and close is hidden; on the last page, such
		// as index 2 of 3, they swap. This is checked only on resume.
		if (currentPage < pageCount-1) 
		{
			rightButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
		}
		else
		{
			rightButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Registered on the main layout and on both arrow buttons, but clicks do nothing here.
	 */
	@Override
	public void onClick(View view) {
	
	}

	/**
	 * direction 1 sets push-left animations and -1 sets push-right; other values keep the last
	 * animations set. The displayed child is not changed.
	 */
	public void flipPage(int direction) {
		
		if (direction == 1) 
		{
			flipper.setInAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_left_out));
		}
		else
		
		if (direction == -1) 
		{
			flipper.setInAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_right_out));
		}

	}
	
	final void updateCurrentPage() {

		currentPage = flipper.getDisplayedChild();
		Log.d("setpageNumber", "" + currentPage);

	}

	private int getCurrentPage() {
		Log.d("getpageNumber", "" + currentPage);

		return currentPage;
	}
	
	/**
	 * Saves the flipper's shown child rather than currentPage, so the restored page does not
	 * depend on updateCurrentPage having run.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save the current tab selection...
		savedInstanceState.putInt("TAB_NUMBER", flipper.getDisplayedChild());
	}

}
