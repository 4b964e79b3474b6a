/*
 * Lets the user log in to Facebook and post the text from an edit field to their feed. onCreate
 * closes the screen at once when there is no network. Otherwise it pre-fills the text from the
 * MESSAGE extra, restores the session and registers login and logout listeners, showing the post
 * controls only while the session is valid. A tap on the post button sends a "me" request and a
 * "feed" POST on a background thread, then updates the button on the UI thread from the answer.
 * Logging out reloads the activity, carrying the typed text over in the MESSAGE extra.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.prisaza.dm.android.common.activities.CommonQRActivity;
import com.prisaza.dm.android.common.socialmedia.facebook.AsyncFacebookRunner;
import com.prisaza.dm.android.common.socialmedia.facebook.BaseDialogListener;
import com.prisaza.dm.android.common.socialmedia.facebook.BaseRequestListener;
import com.prisaza.dm.android.common.socialmedia.facebook.Facebook;
import com.prisaza.dm.android.common.socialmedia.facebook.FacebookError;
import com.prisaza.dm.android.common.socialmedia.facebook.LoginButton;
import com.prisaza.dm.android.common.socialmedia.facebook.SessionEvents;
import com.prisaza.dm.android.common.socialmedia.facebook.SessionStore;
import com.prisaza.dm.android.common.util.ConnectivityCheck;
import com.prisaza.dm.android.common.util.Toasts;
import com.prisaza.dm.android.common.util.Utility;
import com.prisaza.dm.android.venuelib.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to post to facebook.
 *
 */
public class FacebookActivity extends CommonQRActivity {

	private LoginButton mLoginButton;
	private TextView mText;
	private RelativeLayout mPostButton;
	private TextView mPostButtonText;
	/**
	 * Passed to LoginButton.init as the permissions to request.
	 */
	String [] permission = { "publish_stream", "read_stream", "offline_access", "status_update" }; //Specify the required permissions for the APP

	private Context mContext;

	/**
	 * Passed to the Facebook constructor in onCreate.
	 */
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
	/**
	 * Extra key for the text to pre-fill. reload writes the current text under this key before
	 * restarting.
	 */
	public static final String MESSAGE = "MESSAGE";

	private AsyncFacebookRunner mAsyncRunner;
	private Facebook mFacebook;
	private EditText statusMessageEditText;
	private String postMessage;
	/** Added in onCreate and removed in onDestroy, so a closed screen no longer reacts. */
	private SampleAuthListener authListener;
	private SampleLogoutListener logoutListener;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Finishes before any view is set up when there is no network.
		if(!ConnectivityCheck.isNetworkAvailable(this)){
			Toasts.shortToast(this, getString(R.string.checkConnection));
			this.finish();
			return;
		}

		//relaxes the thread policy for this activity
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		StrictMode.setThreadPolicy(policy);

		Bundle b = getIntent().getExtras();
		if(b != null && b.containsKey(MESSAGE)){
			this.postMessage = b.getString(MESSAGE);
		}

		setContentView(R.layout.facebook_layout);

		mContext = this;
		mLoginButton = (LoginButton)findViewById(R.id.login);
		mText = (TextView)findViewById(R.id.statusMessage);
		mPostButton = (RelativeLayout) findViewById(R.id.postButton);
		mPostButtonText = (TextView) findViewById(R.id.postButtonText);
		statusMessageEditText = (EditText) findViewById(R.id.statusEdit);
		statusMessageEditText.setText(this.postMessage);

		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// Runs before isSessionValid is checked below, so that check sees whatever session state
		// it loads.
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(authListener = new SampleAuthListener());
		SessionEvents.addLogoutListener(logoutListener = new SampleLogoutListener());
		mLoginButton.init(this, mFacebook, permission);

		// With a valid session, the "me" request's listener shows the user's name; without one, a
		// login prompt is shown instead.
		if(mFacebook.isSessionValid()){
			mAsyncRunner.request("me", new SampleRequestListener());
		}
		else{
			mText.setText(mContext.getString(R.string.request_login_message));
		}

		mPostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button looks inactive while the requests run on a background thread.
				mPostButton.setBackgroundResource(R.drawable.social_rounded_button_background_inactive);
				// Disabled until the answer, so a second tap does not post again.
				mPostButton.setEnabled(false);
				// The text is read here on the UI thread, because the EditText must not be touched
				// from the worker thread.
				final String message = statusMessageEditText.getText().toString();
				new Thread(new Runnable() {
					public void run() {
						String response = null;
						Exception error = null;
						try{
							// me request
							mFacebook.request("me");

							// request for the post
							Bundle parameters = new Bundle();
							parameters.putString("message", message);
							response = mFacebook.request("feed", parameters, "POST");
						}catch(Exception e){
							error = e;
						}
						// Copied into final locals so the UI-thread runnable can capture the
						// outcome.
						final String result = response;
						final Exception failure = error;
						FacebookActivity.this.runOnUiThread(new Runnable() {
							public void run() {
				try{
					if(failure != null){
						// Rethrown so the outer catch shows the failure text and re-enables the
						// button.
						throw failure;
					}
					String u = result;

					try {

						JSONObject json = new JSONObject(u);

						// "".contains(x) is true only for an empty x. For example, {"error":""}
						// shows as posted, while {"error":"x"} shows post_fail with the button
						// enabled again.
						if("".contains(json.getString("error").toString())) {
							mPostButton.setBackgroundResource(R.drawable.social_rounded_button_background_inactive);
							mPostButton.setEnabled(false);
							mPostButtonText.setText(mContext.getString(R.string.posted));

						}else{
							mPostButtonText.setText(mContext.getString(R.string.post_fail));
							mPostButton.setBackgroundResource(R.drawable.social_rounded_button);
							mPostButton.setEnabled(true);
						}
					}catch(JSONException e){

						// Android's org.json reports a missing key as "No value for error", so a
						// response like {"id":"1"} counts as posted. Other parse failures change
						// nothing here.
						if (e.getMessage().contains("No value for error")) {
							mPostButton.setBackgroundResource(R.drawable.social_rounded_button_background_inactive);
							mPostButton.setEnabled(false);
							mPostButtonText.setText(mContext.getString(R.string.posted));
						}

					}


					// This runs after the JSON checks, so any result other than null, "" or
					// "false" ends in the posted state, including after the post_fail branch
					// above.
					if(u!= null && !u.equals("") && !u.equals("false")){
						mPostButton.setBackgroundResource(R.drawable.social_rounded_button_background_inactive);
						mPostButton.setEnabled(false);
						mPostButtonText.setText(mContext.getString(R.string.posted));
					}

				}catch(Exception e){
					e.printStackTrace();
					mPostButtonText.setText(mContext.getString(R.string.post_fail));
					mPostButton.setBackgroundResource(R.drawable.social_rounded_button);
					mPostButton.setEnabled(true);
				}
							}
						});
					}
				}).start();
			}
		});

		// Reflects the session as it was at creation. onAuthSucceed and onLogoutFinish update the
		// visibility later.
		mPostButton.setVisibility(mFacebook.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
		statusMessageEditText.setVisibility(mFacebook.isSessionValid() ?View.VISIBLE : View.INVISIBLE);
	}
	public void onFacebookLoginClicked(View view) {

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request code, goes to mFacebook.authorizeCallback, and the
		// superclass is not called.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
		super.onDestroy();
	}

	@Override
	protected void handleDecodeInternally(Result rawResult, Bitmap barcode) {
	}

	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			// After a login, the name is fetched and the post controls are shown.
			mAsyncRunner.request("me", new SampleRequestListener());
			mPostButton.setVisibility(View.VISIBLE);
			statusMessageEditText.setVisibility(View.VISIBLE);
		}

		public void onAuthFail(String error) {
			mText.setText(mContext.getString(R.string.login_fail));
		}
	}

	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
			mText.setText(getString(R.string.log_out));
		}

		public void onLogoutFinish() {
			mText.setText(mContext.getString(R.string.logged_out));
			mPostButton.setVisibility(View.INVISIBLE);
			statusMessageEditText.setVisibility(View.INVISIBLE);

			//reload current activity
			FacebookActivity.this.reload();
		}
	}

	public class SampleRequestListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			try {
				// Parsed on the calling thread; only the setText is posted to the UI thread. JSON
				// and Facebook errors are logged, and the status text is left unchanged.
				final String name = Utility.parseJson(response)
						.getString("name");
				FacebookActivity.this.runOnUiThread(new Runnable() {

					public void run() {
						mText.setText(mContext.getString(R.string.logged_in_as) + " " + name);
					}
				});
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
		}
	}


	public class SampleDialogListener extends BaseDialogListener {

		public void onComplete(Bundle values) {

			final String postId = values.getString("post_id");
			if (postId != null) {
				// Only when the dialog returned a post id; the request fetches that post to show
				// its message.
				mAsyncRunner.request(postId, new WallPostRequestListener());
			}
		}
	}

	public class WallPostRequestListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			// Shown as the message when the response cannot be parsed.
			String message = "<empty>";
			try {
				JSONObject json = Utility.parseJson(response);
				message = json.getString("message");
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
			final String text = "Your Wall Post: " + message;
			FacebookActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					mText.setText(text);
				}
			});
		}
	}
	public void reload() {
		Intent intent = getIntent();
		// Stores the typed text under MESSAGE on the same intent, so the new instance pre-fills it
		// in onCreate.
		intent.putExtra(FacebookActivity.MESSAGE, statusMessageEditText.getText().toString());
		// The zero transitions and FLAG_ACTIVITY_NO_ANIMATION keep the finish-and-restart from
		// animating.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public void onBackPressed(){
		this.finish();
	}
}
