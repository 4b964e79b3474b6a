/*
 * Keeps a local store of the user's tickets in step with a server and manages the ticket image and
 * passbook files kept on the device. synchronize fetches the JSON ticket list with the caller's
 * credentials and turns each entry into a Ticket. It downloads an image for each accepted ticket
 * while parsing, and only then writes all tickets in one database transaction. Download locations
 * start from PropertyManager; when a download reports another location, both the field and the
 * stored property are updated, so later URIs point to it. getPassbookUri downloads a passbook on
 * demand with the stored user credentials.
 */
package com.prisaza.dm.android.venuelib.ticket;

import android.database.Cursor;
import android.net.Uri;

import com.prisaza.dm.android.common.io.DownloadService;
import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.preferences.PropertyManager;
import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.database.adapters.TicketAdapter;
import com.prisaza.dm.android.venuelib.database.queries.TicketStatements;
import com.prisaza.dm.android.venuelib.model.Ticket;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketManager {

	private final static String TAG = "TicketService";

	private static TicketManager sharedService = null;

	/**
	 * Key names in each ticket object of the server's JSON array, as read by getTicketFromJSON.
	 */
	public static String alreadyValid = "alreadyValid";
	public static String barcodeText = "barcodeText";
	public static String type = "type";
	public static String registrationCode = "registrationCode";
	public static String title = "title";
	public static String richTicketLink = "richTicketLink";

	private final String baseUrl = PropertyManager.getInstance().getString(
			"myvenue_base_url");
	private final String ticketListUrl = PropertyManager.getInstance()
			.getString("ticket_list");
	/**
	 * Not final: downloadTicket replaces it when the download service reports a different
	 * location.
	 */
	private String ticketDownloadLocation = PropertyManager.getInstance()
			.getString("ticket_download_location");
	private final String ticketDownloadPath = PropertyManager.getInstance()
			.getString("ticket_download_path");
	private final String ticketFileExtension = "png";
	private String passbookDownloadLocation = PropertyManager.getInstance()
			.getString("ticket_passbook_download_location");
	private final String passbookDownloadPath = PropertyManager.getInstance()
			.getString("ticket_passbook_download_path");
	private final String passbookFileExtension = "pkpass";
	/**
	 * Passed as both arguments of the NetworkService constructor in getAllTicketsFromServer.
	 */
	int timeOut = 10000;

	/**
	 * Lazily creates one shared instance on the first call; the public constructor still allows
	 * separate instances.
	 */
	public static TicketManager getInstance() {
		if (sharedService == null) {
			sharedService = new TicketManager();
		}

		return sharedService;
	}

	public TicketManager() {
	}

	/**
	 * Builds "<ticketDownloadPath>/<code>.png" under the current download location without
	 * checking that the file exists. For example, code "R42" gives a path ending in "R42.png".
	 */
	public Uri getTicketImageUri(String registrationCode) {
		return FileService.getInstance().getUri(
				ticketDownloadLocation,
				ticketDownloadPath + "/" + registrationCode + "."
						+ ticketFileExtension);
	}

	/**
	 * If the .pkpass file is absent, downloads it with the credentials stored in PropertyManager
	 * and rebuilds the URI, since the download may move passbookDownloadLocation. Returns null
	 * when the file is still missing, which is also how a swallowed download error shows up.
	 */
	public Uri getPassbookUri(String registrationCode) {
		Uri dest = FileService.getInstance().getUri(
				passbookDownloadLocation,
				passbookDownloadPath + "/" + registrationCode + "."
						+ passbookFileExtension);

		String path = dest.getPath();
		if (new File(path).exists() == false) {
			String user = PropertyManager.getInstance().getString("myvenue_user_name");
			String password = PropertyManager.getInstance().getString("myvenue_user_password");
			downloadPassBookTicket(registrationCode, user, password);
			dest = FileService.getInstance().getUri(
					passbookDownloadLocation,
					passbookDownloadPath + "/" + registrationCode + "."
							+ passbookFileExtension);
			if (new File(dest.getPath()).exists() == false) {
				return null;
			}
		}
		return dest;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getAllTickets() {
		TicketAdapter adapter = new TicketAdapter();
		return TicketStatements.getAllTickets(adapter.getDB());
	}

	/**
	 * Counts rows by running the full ticket query; finally closes the cursor even though the
	 * count is returned from inside try.
	 */
	public int getTicketCount() {
		TicketAdapter adapter = new TicketAdapter();

		Cursor ticketCursor = TicketStatements
				.getAllTickets(adapter.getDB());
		try {
			return ticketCursor.getCount();
		} finally {
			ticketCursor.close();
		}
	}

	/**
	 * The server fetch and all image downloads finish before the transaction begins, so a fetch
	 * that throws leaves the stored tickets unchanged.
	 */
	public void synchronize(String user, String password) {
		TicketAdapter ticketAdapter = new TicketAdapter();

		List<Ticket> ticketList = getAllTicketsFromServer(user, password);

		ticketAdapter.getDB().beginTransaction();
		try {
			for (Ticket ticket : ticketList) {
				TicketStatements.insertOrReplaceTicket(
						ticketAdapter.getDB(), ticket);
				Logs.d(TAG, ticket.toString());
			}
			// Without this mark, endTransaction rolls back every insert made in the loop.
			ticketAdapter.getDB().setTransactionSuccessful();
		} finally {
			ticketAdapter.getDB().endTransaction();
		}

	}

	/**
	 * A JSONException stops parsing and returns what was gathered so far. An unparsable body gives
	 * an empty list, and a non-object element at index 3 keeps only the valid tickets among
	 * elements 0 to 2. Entries rejected individually come back null and are skipped.
	 */
	private List<Ticket> getAllTicketsFromServer(String user, String password) throws NetworkException {
		String url = NetworkService.getInstance().encodeUrl(
				this.baseUrl + this.ticketListUrl);
		String jsonData = new NetworkService(timeOut, timeOut).executeGet(url,
				"application/json", user, password);
		List<Ticket> ticketList = new ArrayList<Ticket>();

		try {

			JSONArray jsonArray = new JSONArray(jsonData);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonTicket = jsonArray.getJSONObject(i);
				Ticket ticket = getTicketFromJSON(jsonTicket);
				addTicket(ticketList, ticket, user, password);
			}
		} catch (JSONException ex) {
			Logs.e(getClass().getName(), ex.getMessage());
		}
		return ticketList;
	}

	/**
	 * Null marks an entry getTicketFromJSON rejected; each accepted ticket with a registration
	 * code has its image downloaded at once.
	 */
	private void addTicket(List<Ticket> ticketList, Ticket jsonTicket, String user, String password) {
		if (jsonTicket == null) {
			return;
		}

		ticketList.add(jsonTicket);
		if (jsonTicket.mRegistrationCode != null) {
			downloadTicket(jsonTicket, user, password);
		}
	}

	/**
	 * Saves the image under the same "<ticketDownloadPath>/<code>.png" name that getTicketImageUri
	 * builds.
	 */
	private void downloadTicket(Ticket jsonTicket, String user, String password) {
		String richTicketUrl = NetworkService
				.getInstance()
				.encodeUrl(
						this.baseUrl
								+ PropertyManager.getInstance().getString(
										"ticket_image_url"),
						jsonTicket.mRegistrationCode);
		String targetFileName = ticketDownloadPath + "/"
				+ jsonTicket.mRegistrationCode + "." + ticketFileExtension;
		DownloadService service = new DownloadService();
		String downloadLocation = service.downloadFile(richTicketUrl,
				ticketDownloadLocation, targetFileName, null, user, password);

		// Persists a changed location so getTicketImageUri and later runs look where the file
		// actually went.
		if (!ticketDownloadLocation.equals(downloadLocation)) {
			PropertyManager.getInstance().setString(
					"ticket_download_location", downloadLocation);
			ticketDownloadLocation = downloadLocation;
		}
	}

	private void downloadPassBookTicket(String registrationCode, String user, String password) {
		// The code becomes part of a file name, so a code with a path separator or a dot-only name
		// is refused before any request.
		if (!isPlainFileName(registrationCode)) {
			Logs.e(getClass().getName(), "Invalid registration code: " + registrationCode);
			return;
		}
		String passbookUrl = NetworkService.getInstance().encodeUrl(
						this.baseUrl
								+ PropertyManager.getInstance().getString(
										"ticket_passbook_url"),
						registrationCode);
		String targetFileName = passbookDownloadPath + "/"
				+ registrationCode + "." + passbookFileExtension;
		DownloadService service = new DownloadService();

		// Any exception here is logged and swallowed; getPassbookUri then finds no file and
		// returns null.
		try {
			String downloadLocation = service.downloadFile(passbookUrl,
					passbookDownloadLocation, targetFileName, null, user, password);

			if (!passbookDownloadLocation.equals(downloadLocation)) {
				PropertyManager.getInstance().setString(
						"ticket_passbook_download_location", downloadLocation);
				passbookDownloadLocation = downloadLocation;
			}
		} catch (Exception ex) {
			Logs.e(this, "Tickets not working in DEMO URLS... Error:" + ex);
		}
	}

	/**
	 * A missing or mistyped field raises JSONException, and an unsafe registration code raises
	 * IllegalArgumentException. Both are logged and give null, so one bad entry drops only that
	 * ticket.
	 */
	private Ticket getTicketFromJSON(JSONObject ticketJSON) {
		try {
			Ticket ticket = new Ticket();

			ticket.mAlreadyValid = ticketJSON.getBoolean(alreadyValid);
			ticket.mBarcodeText = ticketJSON.getString(barcodeText);
			ticket.mRegistrationCode = ticketJSON.getString(registrationCode);
			if (!isPlainFileName(ticket.mRegistrationCode)) {
				throw new IllegalArgumentException("Invalid registration code: "
						+ ticket.mRegistrationCode);
			}
			ticket.mTitle = ticketJSON.getString(title);
			ticket.mType = ticketJSON.getString(type);
			return ticket;
		} catch (JSONException ex) {
			Logs.e(getClass().getName(), ex.getMessage());
		} catch (IllegalArgumentException ex) {
			Logs.e(getClass().getName(), ex.getMessage());
		}

		return null;
	}

	/**
	 * True only for a non-empty single path segment: "AB12" passes, while "", ".", "..", "a/b" and
	 * "a\\b" fail. The File.getName check rejects any name the platform would split into a parent
	 * and a child.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name)
				&& !"..".equals(name) && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}
}
