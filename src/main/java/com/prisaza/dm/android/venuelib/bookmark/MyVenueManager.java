package com.prisaza.dm.android.venuelib.bookmark;

import android.content.Context;

import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.R;

/**
 * Manages the login state of the user at myvenue.
 */
public class MyVenueManager {
    private static MyVenueManager sharedService;
    private final String baseUrl = PropertyManager.getInstance().getString("myvenue_base_url");
    private final String loginUrl = PropertyManager.getInstance().getString("myvenue_login_uri");

    /**
     * get an instance of the MyVenueManager
     * @return the MyVenueManager
     */
    public static MyVenueManager getInstance() {
        if (sharedService == null) {
            sharedService = new MyVenueManager();
        }
        return sharedService;
    }

    /**
     * login the user to myvenue, using the login uri from the properties
     * @param context used to read the error messages
     * @param userName user-name as String
     * @param userPassword user-password as String
     * @return boolean true if the login was successfully
     * @throws NetworkException if the login request failed
     */
    public boolean login(Context context, String userName, String userPassword) throws NetworkException {
        boolean success;

        try{
            sendLoginRequest(userName, userPassword);
            success = true;
            PropertyManager.getInstance().setString("myvenue_user_name", userName);
            PropertyManager.getInstance().setString("myvenue_user_password", userPassword);
            PropertyManager.getInstance().setBoolean("myvenue_logged_in", true);
        } catch (NetworkException e){
            Logs.e(this.getClass().getName(), e.getMessage());
            if (e.getErrorCode() == 150) {
                throw new NetworkException(150, context.getString(R.string.error_network_io_exception) + "..");
            } else {
                throw new NetworkException(101, context.getString(R.string.login_fail));
            }
        }
        return success;
    }

    /**
     * send the login-request to the server
     * @param userName user-name as String
     * @param userPassword user-password as String
     */
    private void sendLoginRequest(String userName, String userPassword) {
        NetworkService networkService = new NetworkService(20000, 20000);
        String requestURL = networkService.encodeUrl(baseUrl + loginUrl);
        String answer = networkService.executeGet(requestURL, "application/json", userName, userPassword);
        Logs.v(this, "ANSWER: " + answer);
    }

    /**
     * logout the user from myvenue
     */
    public void logOut(){
        PropertyManager.getInstance().setString("myvenue_user_name",null);
        PropertyManager.getInstance().setString("myvenue_user_password",null);
        PropertyManager.getInstance().setBoolean("myvenue_logged_in", false);
    }
}
