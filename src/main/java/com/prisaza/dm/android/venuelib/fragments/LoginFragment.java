/*
 * Shows the login form and, after a successful login, starts a bookmark synchronization, then
 * returns to the previous screen when it ends. The login button runs LoginTask off the UI thread;
 * on success synchronizeBookmarks starts BookmarkService, and mIntentReceiver waits for the
 * service's completion broadcast to show a result message, close the progress dialog and go back.
 * While resumed, the fragment stays bound to the service so that a synchronization already running
 * shows the shared progressDialog again. The forgot-password and register buttons open web pages
 * built from stored properties, but only when the network is available.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisaza.dm.android.common.dialogs.MyProgressDialog;
import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.bookmark.BookmarkService;
import com.prisaza.dm.android.venuelib.bookmark.MyVenueManager;
import com.prisaza.dm.android.venuelib.ui.CommonSlidingDrawer;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.Action;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.ReplaceFragmentAction;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends SlideFragment {
	/**
	 * Passed as interception_url to the web view opened by the register button.
	 */
	private final static String INTERCEPTOR_REGISTER = "businessdata";

	private Dialog progressDialog;
	private AutoCompleteTextView userName;
	private EditText userPassword;
	private TextView loginButton;
	private TextView registerButton;
	private View passwordButton;
	/**
	 * These flags record what onResume set up, so onPause only unbinds or unregisters what is
	 * actually active.
	 */
	private boolean isServiceBinded;
	private boolean mReceiversRegistered;

	private BookmarkService.BookmarkServiceBinder mBookmarkServiceBinder;

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.prisaza.dm.venue.android.BOOKMARK_SERVICE_COMPLETE_INTENT")) {
				int result = intent.getExtras().getInt(
						"bookmark_service_result");
				// The success code and two numeric error codes each get their own message; any
				// other result falls back to the generic failure text.
				switch (result) {
				case BookmarkService.RESULT_SUCCESS:
					showToast(context, R.string.bookmark_update_success);
					break;
				case 101:
					showToast(context,
							R.string.error_network_security_exception);
					break;
				case 150:
					showToast(context, R.string.error_network_io_exception);
					break;
				default:
					showToast(context, R.string.bookmark_update_failed);
				}
				// The dialog closes and the fragment goes back after every completion broadcast,
				// success or not.
				progressDialog.dismiss();
				goBackToMyVenueFragment();
			}
		}
	};
	
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Show the progress dialog while the bound service is still synchronizing.
            mBookmarkServiceBinder = (BookmarkService.BookmarkServiceBinder)service;
            if(mBookmarkServiceBinder.isSynchronizing()){
            	progressDialog.show();
            }else{
            	progressDialog.dismiss();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(getLayout(), container, false);

		// bindViews must run before the listeners are attached, since it assigns the button fields
		// and creates the progress dialog.
		bindViews(contentView);
		loginButton.setOnClickListener(new OnLoginButtonClickListener());
		passwordButton.setOnClickListener(new OnPasswordButtonClickListener());
		registerButton.setOnClickListener(new OnRegisterButtonClickListener());

		addAutoCompleteValues();
		getBaseFragmentActivity().setListenersToMyVenue();
		return contentView;
	}
	
	@Override
	public void onResume(){
		// Binding and registering here, and undoing both in onPause, limits the connection and
		// receiver to the resumed period; a completion broadcast sent while paused is not seen by
		// this fragment.
		bindBookmarkService();
		registerBroadcastReceiver();
		super.onResume();
	}
	
	@Override
	public void onPause(){
		if(isServiceBinded){
			getActivity().unbindService(mServiceConnection);
			isServiceBinded = false;
		}
		if(mReceiversRegistered){
			getActivity().unregisterReceiver(mIntentReceiver);
			mReceiversRegistered = false;
		}
		super.onPause();
	}

	/**
	 * Also assigns the inherited commonSlidingDrawer field and creates the single progress dialog
	 * that LoginTask, the service connection and the broadcast receiver all show or dismiss.
	 */
	private void bindViews(View contentView) {
		commonSlidingDrawer = (CommonSlidingDrawer) contentView
				.findViewById(R.id.drawer);
		userName = (AutoCompleteTextView) contentView
				.findViewById(R.id.myvenue_login_username);
		userPassword = (EditText) contentView
				.findViewById(R.id.myvenue_login_password);
		loginButton = (TextView) contentView
				.findViewById(R.id.myvenue_login_button);
		registerButton = (TextView) contentView
				.findViewById(R.id.myvenue_login_button_register);
		passwordButton = contentView
				.findViewById(R.id.myvenue_login_button_password);

		progressDialog = MyProgressDialog.create(mContext, getResources()
				.getString(R.string.content_loading), false, null);
	}

	private void addAutoCompleteValues() {
		// Only the last saved user name is offered as a suggestion; when none is stored the field
		// gets no adapter at all.
		String lastUserName = PropertyManager.getInstance().getString(
				"myvenue_login_last_username");
		if (!TextUtils.isEmpty(lastUserName)) {
			String[] userNames = { lastUserName };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_dropdown_item_1line,
					userNames);
			userName.setAdapter(adapter);
		}
	}

	protected int getLayout() {
		return R.layout.fragment_login;
	}

	private void synchronizeBookmarks() {
		// The dialog stays up until the completion broadcast dismisses it.
		progressDialog.show();

		Intent bookmarkServiceIntent = new Intent(getActivity(),
				BookmarkService.class);
		// The credentials sent to the service are read from stored properties, not from the form
		// fields.
		bookmarkServiceIntent.putExtra("extra_user_name",
				getUserName());
		bookmarkServiceIntent.putExtra("extra_password",
				getPassword());
		getActivity().startService(bookmarkServiceIntent);
	}

	private String getUserName() {
		return PropertyManager.getInstance().getString("myvenue_user_name");
	}

	private String getPassword() {
		return PropertyManager.getInstance().getString("myvenue_user_password");
	}

	private void bindBookmarkService() {
		Intent synchronizeIntent = new Intent(getActivity(),
				BookmarkService.class);
		getActivity().bindService(synchronizeIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		isServiceBinded = true;
	}

	private void registerBroadcastReceiver() {
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter
				.addAction("com.prisaza.dm.venue.android.BOOKMARK_SERVICE_COMPLETE_INTENT");
		// Only the app's own BookmarkService sends this; where the system can, other apps'
		// broadcasts with this action are not received.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(mIntentReceiver, intentToReceiveFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mIntentReceiver, intentToReceiveFilter);
		}
		mReceiversRegistered = true;
	}

	private void showToast(Context context, int id) {
		Toast.makeText(context, context.getResources().getString(id),
				Toast.LENGTH_SHORT).show();
	}

	private void goBackToMyVenueFragment() {
		getBaseFragmentActivity().onBackPressed();
	}

	/**
	 * Shows the network error toast itself, so callers only act on the returned boolean.
	 */
	private boolean checkIfNetworkAvailable() {
		boolean result = true;
		if (!NetworkService.isNetworkAvailable(mContext)) {
			showToast(mContext, R.string.error_network_io_exception);
			result = false;
		}
		
		return result;
	}

	private final class OnPasswordButtonClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (checkIfNetworkAvailable()) {
				String webURL = PropertyManager.getInstance().getString(
						"myvenue_forgot_password");

				// A stored value that does not start with http is treated as a path and prefixed
				// with myvenue_base_url, so a relative path becomes base url plus path; a null
				// value is passed on unchanged.
				if (webURL != null && !webURL.startsWith("http")) {
					webURL = PropertyManager.getInstance().getString(
							"myvenue_base_url")
							+ PropertyManager.getInstance().getString(
									"myvenue_forgot_password");
				}

				Bundle arguments = new Bundle();
				arguments.putString("WEB_URL",
						webURL);
				arguments
						.putString(
								"activityTitle",
								mContext.getResources().getString(
										R.string.myvenue_login_forgotpassword_header_text));

				GenericWebViewFragment webViewFragment = new GenericWebViewFragment();
				webViewFragment.setArguments(arguments);
				// Shown through replaceFragment directly, while the register button goes through a
				// ReplaceFragmentAction.
				replaceFragment(webViewFragment);
			}
		}
	}

	private final class OnRegisterButtonClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (checkIfNetworkAvailable()) {
				Map<String, String> extras = new HashMap<String, String>();
				String webURL = PropertyManager.getInstance().getString(
						"myvenue_register_uri");
				if (webURL != null && !webURL.startsWith("http")) {
					webURL = PropertyManager.getInstance().getString(
							"myvenue_base_url")
							+ PropertyManager.getInstance().getString(
									"myvenue_register_uri");
				}
				extras.put("WEB_URL", webURL);
				extras.put("activityTitle",
						getString(R.string.myvenue_login_register_header_text));
				extras.put("interception_url",
						INTERCEPTOR_REGISTER);

				// The target fragment is named by its simple class name and the action runs
				// against the hosting activity.
				Action action = new ReplaceFragmentAction(
						GenericWebViewFragment.class.getSimpleName(), extras);
				action.run(getBaseFragmentActivity());
			}
		}
	}

	private final class OnLoginButtonClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			// If either field is empty the tap does nothing and no message is shown.
			if (!TextUtils.isEmpty(userName.getText())
					&& !TextUtils.isEmpty(userPassword.getText())) {
				new LoginTask().execute(new String[] {
						userName.getText().toString(),
						userPassword.getText().toString() });
			}
		}
	}
	
	private class LoginTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// progressDialog is null only if bindViews has not run.
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... arguments) {
			boolean loginSuccess;
			try {
				// Runs on a background thread; the typed name and password arrive as arguments[0]
				// and arguments[1].
				loginSuccess = MyVenueManager.getInstance().login(
						mContext, arguments[0], arguments[1]);
				// The last user name is saved whenever login returns without a NetworkException,
				// whether it returned true or false.
				PropertyManager.getInstance().setString(
						"myvenue_login_last_username", getUserName());
			} catch (final NetworkException e) {
				loginSuccess = false;
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				});
			}
			
			return loginSuccess;
		}

		@Override
		protected void onPostExecute(Boolean loginSuccess) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Only a true result starts synchronization; a failed login just closes the dialog.
			if (loginSuccess) {
				synchronizeBookmarks();
			}
		}
	}
}
