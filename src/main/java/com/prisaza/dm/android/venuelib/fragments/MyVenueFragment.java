/*
 * Shows the venue's accordion menu inside a sliding drawer and styles the drawer by one of two
 * states. The menu comes from a CursorLoader over the config content provider. When a login URI is
 * configured the state is the stored login flag; otherwise it is whether any bookmark exists.
 * While resumed, the fragment binds to BookmarkService, listens for that service's completion and
 * PDF-export broadcasts, and observes the bookmark provider; onPause releases all three. One
 * progress dialog, built in onCreateView, is shown by sync and device-export requests and
 * dismissed by the broadcast receiver, by logout, or by the service connection when no sync is
 * running.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.prisaza.dm.android.common.dialogs.MyProgressDialog;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.bookmark.BookmarkService;
import com.prisaza.dm.android.venuelib.bookmark.MyVenueManager;
import com.prisaza.dm.android.venuelib.components.ScrollableExpandableListView;
import com.prisaza.dm.android.venuelib.contentproviders.BookmarkContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.ConfigContentProvider;
import com.prisaza.dm.android.venuelib.contentproviders.TicketContentProvider;
import com.prisaza.dm.android.venuelib.listadapters.MyVenueExpandableListAdapter;
import com.prisaza.dm.android.venuelib.ui.CommonSlidingDrawer;
import com.prisaza.dm.android.venuelib.xmlparser.model.Menu;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuItem;
import com.prisaza.dm.android.venuelib.xmlparser.model.MenuSection;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.Action;
import com.prisaza.dm.android.venuelib.xmlparser.model.action.ReplaceFragmentAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the list's child and group click listener and the loader callback for the menu
 * cursor; subclasses can change the layout through getLayout and the setup through bindViews and
 * configure.
 */
public class MyVenueFragment extends SlideFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * onCreateLoader and onLoadFinished both test this id, so any other id yields no loader and no
     * update.
     */
    private static final int LOADER_MYVENUE_MENU = 0;

    protected List<MenuSection> startMenuItem = new ArrayList<MenuSection>();
    /**
     * Stays null until onLoadFinished receives a menu with at least one section, which is why the
     * receiver, the observer and the refresh path check it first.
     */
    protected MyVenueExpandableListAdapter expAdapter;
    protected ScrollableExpandableListView expandableListView;
    protected View backgroundBorder;
    protected ViewGroup headerLayout;
    protected ImageView handlerIcon;

    // import/export pdf xml
    protected ImageView exportButton;

    private ImageView loginLogoutButton;

    public boolean expandAll;

    /**
     * Set in onCreateView to true only when the myvenue_login_uri property is non-empty; selects
     * login-based styling (handleLogin) or bookmark-based styling (handleBookmark) in onResume and
     * in the content observer.
     */
    private boolean isLoginEnable = false;
    /**
     * Created in onCreateView and shared by synchronizeBookmarks, the device export, the service
     * connection, logout and the broadcast receiver.
     */
    private MyProgressDialog progressDialog;

    // Bookmarks service handling
    private boolean isServiceBinded;
    /**
     * Lets onPause unregister only after a matching register in onResume, since unregistering an
     * unknown receiver throws.
     */
    private boolean mReceiversRegistered;
    /**
     * Assigned in onServiceConnected; the mail and device export calls and logout's bookmark
     * deletion go through it, so they rely on the service having connected after onResume.
     */
    private BookmarkService.BookmarkServiceBinder mBookmarkServiceBinder;
    /**
     * Handles the two actions added in registerBroadcastReceiver; each branch ends by dismissing
     * the shared progress dialog.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent intent) {

            Bundle bundle = intent.getExtras();
            
            if (intent.getAction().equals("com.prisaza.dm.venue.android.BOOKMARK_SERVICE_COMPLETE_INTENT")) {
                // A missing key reads as 0 through Bundle.getInt's default, which falls to the
                // default branch unless it equals RESULT_SUCCESS.
                int errorcode = bundle.getInt("bookmark_service_result");
                
                // RESULT_SUCCESS gives the success toast, 101 the network security message, 150
                // the network I/O message, and any other code the generic update-failed message.
                switch (errorcode) {
                
                    case BookmarkService.RESULT_SUCCESS:
                        showToast(c, R.string.bookmark_update_success);
                        break;
                        
                    case 101:
                        showToast(c, R.string.error_network_security_exception);
                        break;
                    
                    case 150:
                        showToast(c, R.string.error_network_io_exception);
                        break;
                        
                    default:
                        showToast(c, R.string.bookmark_update_failed);
                        break;
                }
                
                // The adapter can still be null if the menu has not loaded; otherwise the list
                // redraws with the synchronized bookmarks.
                if (expAdapter != null) {

                    expAdapter.notifyDataSetChanged();
                }
                progressDialog.dismiss();
            }
            if (intent.getAction().equals("com.prisaza.dm.venue.android.BOOKMARK_PDF_EXPORT_INTENT")) {
                // The viewer is opened only when the export supplied a URI, but the dialog is
                // dismissed in both cases.
                if (bundle.containsKey("bookmark_pdf_export_uri")) {
                    Intent showPDF = new Intent(Intent.ACTION_VIEW);
                    showPDF.setDataAndType((Uri) bundle.getParcelable("bookmark_pdf_export_uri"),
                            "application/pdf");
                    showPDF.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try{
                        startActivity(showPDF);
                    }catch(ActivityNotFoundException e){
                        Toast.makeText(mContext, R.string.myvenue_bookmark_export_to_device_successful, Toast.LENGTH_LONG).show();
                    }
                }
                progressDialog.dismiss();
            }

        }

        // Resolves the text through the receiving context's resources and shows it for the short
        // duration.
        private void showToast(Context c, int id) {
            Resources res = c.getResources();
            Toast toastGPS = Toast.makeText(c, res.getString(id), Toast.LENGTH_SHORT);
            toastGPS.show();
        }
    };
    
    /**
     * Its Handler is created on the constructing thread; since onResume builds it, onChange is
     * delivered on the main thread and may touch views.
     */
    public class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            super(new Handler());
        }

        /**
         * Any change under the bookmark URI redraws the list. In bookmark mode it also restyles,
         * because the count may have crossed zero (for example, deleting the last bookmark
         * switches to the inactive export icon).
         */
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (expAdapter != null) {
                expAdapter.notifyDataSetChanged();
            }
            if (!isLoginEnable){
                handleBookmark(hasBookmarks());
            }
        }
    }  

    /**
     * A new instance is made in each onResume and unregistered in the matching onPause.
     */
    private MyContentObserver myContentObserver;
    
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Started service needs to convert to local service  
            mBookmarkServiceBinder = (BookmarkService.BookmarkServiceBinder)service;

            // Reflects a sync already running when the fragment returns; otherwise forceDismiss
            // clears any dialog still showing.
            if (mBookmarkServiceBinder.isSynchronizing()) {
                progressDialog.show();
            } else {
                progressDialog.forceDismiss();
            }
        }

        // The binder field is left as it was when the service disconnects.
        public void onServiceDisconnected(ComponentName className) {
            // do nothing;
        }
    };
    // End of service handling

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Taking the layout from getLayout lets subclasses supply another layout with the same
        // view ids.
        View parentView = inflater.inflate(getLayout(), container, false);
        // Read once per view creation, so a later change to the property takes effect only after
        // the view is recreated.
        isLoginEnable = !TextUtils.isEmpty(PropertyManager.getInstance().getString("myvenue_login_uri"));

        // Views must be bound before configure and before any styling; bindViews also installs the
        // login and export click listeners.
        bindViews(parentView);
        configure();
        getBaseFragmentActivity().setListenersToMyVenue();
        // The dialog is built after the views and before onResume, where the service connection
        // and styling paths may show it.
        progressDialog = MyProgressDialog.create(mContext, getString(R.string.content_loading), false, null);
        return parentView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The fragment's arguments are passed but ignored by onCreateLoader; calling initLoader
        // again with the same id reuses the existing loader instead of starting another.
        super.onAttach(activity);
        (getLoaderManager()).initLoader(LOADER_MYVENUE_MENU, getArguments(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding, receiver registration, styling and the observer are all set up here and
        // released in onPause, so they exist only while the fragment is resumed.
        bindBookmarkService();
        registerBroadcastReceiver();
        if (isLoginEnable) {
            handleLogin(isLoggedIn());
        } else {
            handleBookmark(hasBookmarks());
        }
        // With notifyForDescendants true, changes to any URI under the bookmark content URI,
        // including the bookmark_count path, reach onChange.
        myContentObserver = new MyContentObserver();
        getActivity().getContentResolver().registerContentObserver(BookmarkContentProvider.getContentUri(), true,
                myContentObserver);
    }

    @Override
    public void onPause() {
        // Unbinding first stops further binder use; the observer removal needs the same instance
        // that onResume registered.
        unbindBookmarkService();
        unregisterBroadcastReceiver();
        Activity activity = getActivity();
        activity.getContentResolver().unregisterContentObserver(myContentObserver);
        super.onPause();
    }

    /**
     * Looks up every view the styling methods use; the export icon is hidden when
     * bookmark_export_enable is false. Both listener installers accept a null view.
     */
    protected void bindViews(View parentView) {
        this.commonSlidingDrawer = (CommonSlidingDrawer)parentView.findViewById(R.id.drawer);
        this.handlerIcon = (ImageView)parentView.findViewById(R.id.handle);
        this.headerLayout = (ViewGroup)parentView.findViewById(R.id.myvenue_navigationbar);
        this.backgroundBorder = parentView.findViewById(R.id.myvenue_background_border);
        this.expandableListView = (ScrollableExpandableListView)parentView.findViewById(R.id.myvenue_accordion);
        this.expandableListView.setOnChildClickListener(this);
        this.expandableListView.setOnGroupClickListener(this);
        this.loginLogoutButton = (ImageView)parentView.findViewById(R.id.myvenue_login_button_icon);
        this.exportButton = (ImageView)parentView.findViewById(R.id.myvenue_export_icon);
        // A null check is needed because a layout supplied through getLayout may have no export
        // icon.
        if (this.exportButton != null
                && !PropertyManager.getInstance().getBoolean("bookmark_export_enable")) {
            this.exportButton.setVisibility(View.GONE);
        }

        onLoginLogoutButtonClick(loginLogoutButton);
        onExportButtonClick(this.exportButton);
    }

    protected int getLayout() {
        return R.layout.fragment_myvenue;
    }

    /**
     * Yes deletes everything and logs out; Cancel reapplies the styling of the current login
     * state.
     */
    public void showAlertBoxToLogout() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setTitle(R.string.bookmarking_syncwarning_title);
        alertbox.setMessage(R.string.bookmarking_delete_message);

        alertbox.setPositiveButton(R.string.yesButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAllBookmarksAndLogOut();
            }
        });

        alertbox.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleLogin(isLoggedIn());
            }
        });

        alertbox.show();
    }

    /**
     * Order matters: bookmarks are deleted through the bound service, the ticket provider is
     * cleared with no selection, the manager logs out, and then the drawer is restyled as logged
     * out and the list refreshed.
     */
    private void deleteAllBookmarksAndLogOut() {
        mBookmarkServiceBinder.deleteAllBookmarks();
        ContentResolver ticketsCr = VenueApp.getAppContext().getContentResolver();
        ticketsCr.delete(TicketContentProvider.getCONTENT_URI(), null, null);

        MyVenueManager.getInstance().logOut();
        handleLogin(false);
        progressDialog.dismiss();
        refreshExpanableListView(false);
    }

    /**
     * Reads the stored login flag, which deleteAllBookmarksAndLogOut clears through
     * MyVenueManager.logOut.
     */
    protected boolean isLoggedIn() {
        return PropertyManager.getInstance().getBoolean("myvenue_logged_in");
    }

    /**
     * Stores (-1, -1) when no highlight is wanted or nothing matches; otherwise stores the (group,
     * child) pair whose action extra name_id equals className. The break leaves only the inner
     * loop, so a match in a later group replaces an earlier one. A null className throws as soon
     * as there is a child to compare.
     */
    public void highLightItem(String className, boolean isNotNeedHighLight) throws NullPointerException {
        if (expAdapter != null) {
            int childPosition = -1;
            int groupPosition = -1;
            if (isNotNeedHighLight) {
                expAdapter.setSelectedPosition(Pair.create(groupPosition, childPosition));
            } else {
                for (int i = 0; i < expAdapter.getGroupCount(); i++) {
                    for (int j = 0; j < expAdapter.getChildrenCount(i); j++) {
                        if (className.equals(expAdapter.getChild(i, j).getAction().getExtras().get("name_id"))) {
                            childPosition = j;
                            groupPosition = i;
                            break;
                        }
                    }
                }
                expAdapter.setSelectedPosition(Pair.create(groupPosition, childPosition));
            }
        }
    }

    /**
     * Swaps the drawer handle, group indicator, login/logout icon, border and header between the
     * logged-in and logged-out drawables, then passes the state to the adapter.
     */
    protected void handleLogin(boolean loggedIn) {
        if (loggedIn) {
            handlerIcon.setImageResource(R.drawable.myvenue_button_icon_loggedin);
            setGroupIndicator(expandableListView, loggedIn);
            setImage(loginLogoutButton, R.drawable.myvenu_logout);
            backgroundBorder.setBackgroundResource(R.drawable.myvenue_background_border_loggedin);
            headerLayout.setBackgroundResource(R.drawable.myvenue_header_loggedin);
        } else {
            handlerIcon.setImageResource(R.drawable.myvenue_button_icon);
            setGroupIndicator(expandableListView, loggedIn);
            setImage(loginLogoutButton, R.drawable.myvenu_login);
            backgroundBorder.setBackgroundResource(R.drawable.myvenue_background_border);
            headerLayout.setBackgroundResource(R.drawable.myvenue_header);
        }
        refreshExpanableListView(loggedIn);
    }

    private void setImage(View v, int resourseId) {
        if (v != null) {
            loginLogoutButton.setImageResource(resourseId);
        }
    }

    /**
     * The indicator is replaced only when my_venue_not_show_group_section is null or false;
     * otherwise the list keeps its current indicator.
     */
    private void setGroupIndicator(ScrollableExpandableListView expandableListView, boolean isLogin) {
        Boolean b = PropertyManager.getInstance().getBoolean("my_venue_not_show_group_section");
        if (b == null || !b) {
            expandableListView.setGroupIndicator(getResources().getDrawable(
                    isLogin ? R.drawable.myvenue_group_indicator_login : R.drawable.myvenue_group_indicator));
        }
    }

    /**
     * Mirrors handleLogin but is keyed on whether any bookmark exists, toggles the export icon
     * instead of the login icon, and hands the bookmark flag to the adapter's setLoggedIn.
     */
    protected void handleBookmark(boolean isThereAnyBookmarkSet) {
        if (isThereAnyBookmarkSet) {
            handlerIcon.setImageResource(R.drawable.myvenue_button_icon_loggedin);
            setGroupIndicator(expandableListView, isThereAnyBookmarkSet);
            backgroundBorder.setBackgroundResource(R.drawable.myvenue_background_border_loggedin);
            headerLayout.setBackgroundResource(R.drawable.myvenue_header_loggedin);
            if (exportButton != null) {
                exportButton.setImageResource(R.drawable.myvenue_export_active);
            }
        } else {
            handlerIcon.setImageResource(R.drawable.myvenue_button_icon);
            setGroupIndicator(expandableListView, isThereAnyBookmarkSet);
            backgroundBorder.setBackgroundResource(R.drawable.myvenue_background_border);
            headerLayout.setBackgroundResource(R.drawable.myvenue_header);
            if (exportButton != null) {
                exportButton.setImageResource(R.drawable.myvenue_export_inactive);
            }
        }
        refreshExpanableListView(isThereAnyBookmarkSet);
    }

    /**
     * The count comes from the cursor's extras under bookmark_count_extra, not from its rows. For
     * example, an extra of 3 gives true, while a missing extra reads as 0 and gives false. A
     * detached fragment or a null cursor also gives false.
     */
    protected boolean hasBookmarks() {
        boolean bookmark = false;
        if (getActivity() != null) {
            ContentResolver cr = getActivity().getContentResolver();
            Uri uri = Uri.withAppendedPath(BookmarkContentProvider.getContentUri(),
                    "bookmark_count");
            Cursor cursor = cr.query(uri, null, null, new String[] {}, null);
    
            if (cursor != null) {
                Integer count = cursor.getExtras().getInt("bookmark_count_extra", 0);
                if (count>0) bookmark = true;
                cursor.close();
            }
        }
        return bookmark;
    }

    /**
     * invalidate runs even before an adapter exists, so expandableListView must already be bound.
     */
    protected void refreshExpanableListView(boolean loggedIn) {
        if (expAdapter != null) {
            expAdapter.setLoggedIn(loggedIn);
            expAdapter.notifyDataSetChanged();
        }
        this.expandableListView.invalidate();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        boolean result = true;
        MenuItem menuItem = expAdapter.getChild(groupPosition, childPosition);
        // The Integer pair is unboxed; a stored (-1, -1) never equals a real position, so nothing
        // counts as already selected.
        if (((int)(expAdapter.getSelectedPosition().first) == groupPosition)
                && ((int)(expAdapter.getSelectedPosition().second) == childPosition)) {
            getCommonSlidingDrawer().animateClose();
            result = false;
        } else {
            if ("register_ticket".equals(menuItem.getId())) {
                if (checkIfNetworkAvailable()) {
                    goToTicketRegistration();
                } else {
                    result = false;
                }
            } else if ("ticket_list".equals(menuItem.getId()) && !isLoggedIn()) {
                getBaseFragmentActivity().replaceSlideFragment(new LoginFragment(), true);
            } else {
                Action action = menuItem.getAction();
                action.run(getBaseFragmentActivity());
            }
        }
        return result;
    }
    /**
     * Shows the network I/O message and returns false when NetworkService reports no connection.
     */
    private boolean checkIfNetworkAvailable() {
        if (!NetworkService.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_network_io_exception), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    
    /**
     * With an empty ticketregistration_url resource, WEB_URL is myvenue_base_url +
     * ticket_registration_url + a query built from the locale, plus credentials when both are
     * stored. Otherwise it is the resource URL plus only the credential parameters. expandTemplate
     * fills ^1, ^2, ^3 in order, and Uri.encode escapes the values, so a user name "a b" becomes
     * "a%20b".
     */
    private void goToTicketRegistration() {
        String locale = getResources().getString(R.string.locale_language);
        Action action;
        String userName = getUserName();
        String userPassword = getPassword();
        Map<String, String> extras = new HashMap<String, String>();
        if(TextUtils.isEmpty(getActivity().getApplicationContext().getText(R.string.ticketregistration_url))){
            String params = "";
            if (userName != null && userPassword != null) {
                params = TextUtils.expandTemplate("?app=true&lang=^1&user=^2&password=^3&globalPassword=YOUR_GLOBAL_PASSWORD", locale, Uri.encode(userName), Uri.encode(userPassword)).toString();
            } else {
                params = TextUtils.expandTemplate("?app=true&lang=^1&globalPassword=YOUR_GLOBAL_PASSWORD", locale).toString();
            }
            extras.put("WEB_URL", PropertyManager.getInstance().getString("myvenue_base_url")
                    + PropertyManager.getInstance().getString("ticket_registration_url") + params);
        } else {
            String params = "";
            if (userName != null && userPassword != null) {
                // These parameters start with "&", so they join a query string already present in
                // the resource URL.
                params = TextUtils.expandTemplate("&user=^1&password=^2", Uri.encode(userName), Uri.encode(userPassword)).toString(); 
            }
            extras.put("WEB_URL", getActivity().getApplicationContext().getText(R.string.ticketregistration_url) + params);
        }
        extras.put("activityTitle", getString(R.string.myvenue_register_link));
        extras.put("interception_url", "ticketreg");
        // The action names its target fragment by GenericWebViewFragment's simple class name and
        // passes the URL and title through extras.
        action = new ReplaceFragmentAction(GenericWebViewFragment.class.getSimpleName(), extras);
        action.run(getBaseFragmentActivity());
    }

    protected String getUserName() {
        return PropertyManager.getInstance().getString("myvenue_user_name");
    }

    private String getPassword() {
        return PropertyManager.getInstance().getString("myvenue_user_password");
    }

    /**
     * A logged-in user gets the logout confirmation; anyone else is sent to LoginFragment.
     */
    protected void onLoginLogoutButtonClick(View loginLogoutButton) {
        if (loginLogoutButton != null) {
            loginLogoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLoggedIn()) {
                        showAlertBoxToLogout();
                    } else {
                        getBaseFragmentActivity().replaceSlideFragment(new LoginFragment(), true);
                    }

                }
            });
        }
    }

    // start prepare export to pdf xml
    public void onExportButtonClick(ImageView exportButton) {
        // With no bookmarks, only a toast is shown. Otherwise a dialog offers email or device
        // export, and choosing email reveals the address field. An empty address sends nothing. A
        // device export shows the progress dialog, which the receiver's PDF-export branch
        // dismisses. The dialog closes after OK in every case.
        if (exportButton != null) {
            exportButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!hasBookmarks()) {
                        Toast.makeText(getActivity(), R.string.myvenue_bookmark_export_inactive, Toast.LENGTH_LONG)
                        .show();
                    } else {
                        final Dialog notificationDialog = new Dialog(getActivity(), R.style.venuedialog);
                        notificationDialog.setContentView(R.layout.dialog_export_bookmarks);

                        View btnCancel = notificationDialog.findViewById(R.id.btnCancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                notificationDialog.dismiss();
                            }
                        });

                        final EditText editText = (EditText)notificationDialog.findViewById(R.id.dialog_export_email_text);

                        final RadioGroup radioGroup = (RadioGroup)notificationDialog.findViewById(R.id.dialog_export_choice);
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (checkedId == R.id.dialog_export_email) {
                                    editText.setVisibility(View.VISIBLE);
                                } else {
                                    editText.setVisibility(View.GONE);
                                }
                            }
                        });

                        View btnOk = notificationDialog.findViewById(R.id.btnOk);
                        btnOk.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                                if (checkedRadioButtonId == R.id.dialog_export_email) {
                                    String mail = editText.getText().toString();
                                    if (!TextUtils.isEmpty(mail)) {
                                        mBookmarkServiceBinder.exportBookmarksToMail(mail);
                                    }
                                }
                                if (checkedRadioButtonId == R.id.dialog_export_device) {
                                    // The progress dialog is shown before the call so the
                                    // completion broadcast has something to dismiss.
                                    progressDialog.show();
                                    mBookmarkServiceBinder.exportBookmarksToDevice();
                                }
                                notificationDialog.dismiss();
                            }
                        });

                        notificationDialog.show();
                    }
                }
            });
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // Logs the view id at error level; returning false leaves expand and collapse to the
        // list's default handling.
        Logs.e(String.valueOf(view.getId()));
        return false;
    }

    /**
     * Any exception from showing the dialog is only logged. The service then starts with the
     * stored credentials, and its result arrives as the completion broadcast handled by
     * mIntentReceiver.
     */
    public void synchronizeBookmarks() {
        try{
        	if (progressDialog != null) progressDialog.show();
        }catch(Exception e){
        	Logs.w(this, e+ "");
        }
        Intent bookmarkServiceIntent = new Intent(getActivity(), BookmarkService.class);
        bookmarkServiceIntent.putExtra("extra_user_name", this.getUserName());
        bookmarkServiceIntent.putExtra("extra_password", this.getPassword());
        getActivity().startService(bookmarkServiceIntent);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The flag is set right away,
     * before onServiceConnected delivers the binder.
     */
    private void bindBookmarkService() {
        
        Intent synchronizeIntent = new Intent(getActivity(), BookmarkService.class);
        getActivity().bindService(synchronizeIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        isServiceBinded = true;
    }

    /**
     * An IllegalArgumentException, which unbindService throws for an unregistered connection, is
     * ignored so onPause can continue.
     */
    private void unbindBookmarkService() {

        try {
            if (isServiceBinded) {
                getActivity().unbindService(mServiceConnection);
                isServiceBinded = false;
            }
        } catch (IllegalArgumentException expected) {

        }
    }

    private void registerBroadcastReceiver() {
        
        // Both actions share one receiver, which tells them apart by the intent's action.
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("com.prisaza.dm.venue.android.BOOKMARK_SERVICE_COMPLETE_INTENT");
        intentToReceiveFilter.addAction("com.prisaza.dm.venue.android.BOOKMARK_PDF_EXPORT_INTENT");
        // Only the app's own BookmarkService sends these; where the system can, other apps'
        // broadcasts with these actions are not received.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mIntentReceiver, intentToReceiveFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mIntentReceiver, intentToReceiveFilter);
        }
        mReceiversRegistered = true;
    }

    private void unregisterBroadcastReceiver() {
        
        if (mReceiversRegistered) {
            getActivity().unregisterReceiver(mIntentReceiver);
            mReceiversRegistered = false;
        }
    }

    /**
     * Runs i from 1 to count and uses i - 1, so groups 0 to count - 1 are expanded or collapsed.
     * It needs a non-null adapter and is called only after onLoadFinished sets one.
     */
    private void expandList(boolean expand) {
        int count = expAdapter.getGroupCount();
        for (int i = 1; i <= count; i++) {
            if (expand) {
                expandableListView.expandGroup(i - 1);
            } else {
                expandableListView.collapseGroup(i - 1);
            }
        }
    }

    /* loader methods: load the my venue menu from the content provider */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for any id other than LOADER_MYVENUE_MENU.
        Loader<Cursor> mLoader = null;
        if (id == LOADER_MYVENUE_MENU) {
            Uri uri = Uri.withAppendedPath(ConfigContentProvider.getCONTENT_URI(), "myvenue");
            mLoader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
        // The menu arrives as a Serializable in the cursor's extras under "myvenue", not as rows.
        // Only a menu with at least one section builds a new adapter, expands every group, and
        // highlights the item whose name_id matches the most recent fragment's.
        if (loader.getId() == LOADER_MYVENUE_MENU) {
            if (result != null) {
                Menu menu = (Menu)result.getExtras().getSerializable("myvenue");
                if (menu != null) {
                    if (menu.sections != null && menu.sections.size() > 0) {
                        expAdapter = new MyVenueExpandableListAdapter(mContext, menu.sections, isLoggedIn(), this);
                        expandableListView.setAdapter(expAdapter);
                        expandList(true);
                        highLightItem(getBaseFragmentActivity().getLastestFragment().getNameIdExtra(), false);
                    }
                }
                // Registering the "myvenue" notification URI makes the loader reload when the
                // provider reports a change there, which rebuilds the adapter.
                result.setNotificationUri(getActivity().getContentResolver(), Uri.withAppendedPath(ConfigContentProvider.getCONTENT_URI(),
                                "myvenue"));
            }
        }
    }

    /**
     * The adapter keeps the sections taken from the Serializable menu rather than the cursor, so
     * nothing is released here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /* end of loader methods */

    protected void configure() {
        // Subclasses override this hook; it runs after bindViews and before the progress dialog is
        // created.
        expandAll = false;
    }
}
