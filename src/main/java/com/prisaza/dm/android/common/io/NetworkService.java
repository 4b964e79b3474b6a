/*
 * Wraps Apache HttpClient for GET, POST and HEAD calls with optional Basic authentication, plus
 * helpers for URL encoding, connectivity and content size. Each public call builds a fresh
 * DefaultHttpClient, chosen by URL scheme through getClient or fixed per method, and adds its
 * headers. It then hands off to a private executeGet, executePost or getInputStream, which applies
 * the instance's two timeouts and executes the request. Status codes become NetworkException
 * codes: handleResponseCode does this for GET and POST bodies, and an inline 404/200 check does it
 * for raw responses.
 */
package com.prisaza.dm.android.common.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.prisaza.dm.android.common.util.Logs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;


import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class NetworkService
{
	/**
	 * Socket read timeout in milliseconds, applied to each client before it executes; it is 10000
	 * unless the two-argument constructor sets it.
	 */
	private int soTimeout = 10000;
	/**
	 * Connect timeout in milliseconds, applied together with soTimeout on every request path.
	 */
	private int connectionTimeout = 10000;

	public NetworkService() {}

	/**
	 * Both values go straight into HttpConnectionParams, where 0 means waiting without limit.
	 */
	public NetworkService(int timeoutSO, int timeoutConnection)
	{
		this.soTimeout = timeoutSO;
		this.connectionTimeout = timeoutConnection;
	}

	private static NetworkService sharedNetworkService;
	/**
	 * Lazily creates one shared instance with the default timeouts on the first call; instances
	 * built with the constructors are separate and do not change it.
	 */
	public static NetworkService getInstance()
	{
		if(sharedNetworkService == null)
		{
			sharedNetworkService = new NetworkService();
		}
		return sharedNetworkService;
	}

	public boolean executePost(String encodedUrl, String data, String contentType, String user, String password) throws NetworkException
	{
		try
		{
			HttpPost post = new HttpPost(encodedUrl);

			// Credentials are user and password joined by a colon, turned into bytes with the
			// platform default charset and Base64-encoded without line breaks, e.g. "u:p" becomes
			// "dTpw".
			post.setHeader("Authorization", "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP));

			DefaultHttpClient client = getClient(encodedUrl);

			StringEntity se = new StringEntity(data);
			se.setContentEncoding(new BasicHeader( HTTP.CONTENT_TYPE, contentType));
			// Returns true or throws; no path returns false.
			return executePost(encodedUrl, contentType, se, client, post);
		} 
		catch(UnsupportedEncodingException e)
		{
			throw new NetworkException(150, "UnsupportedEncodingException " + e);
		}
	}

	/**
	 * Same as the credentialed overload, but no Authorization header is sent.
	 */
	public boolean executePost(String encodedUrl, String data, String contentType) throws NetworkException
	{
		try
		{
			DefaultHttpClient client = getClient(encodedUrl);

			StringEntity se = new StringEntity( data);
			se.setContentEncoding(new BasicHeader( HTTP.CONTENT_TYPE, contentType));

			HttpPost post = new HttpPost(encodedUrl);
			return executePost(encodedUrl, contentType, se, client, post);
		} 
		catch(UnsupportedEncodingException e)
		{
			throw new NetworkException(150, "UnsupportedEncodingException " + e);
		}
	}

	/**
	 * Always uses the plain client whatever the URL scheme, unlike the credentialed overload,
	 * which chooses by scheme.
	 */
	public String executeGet(String encodedUrl, String contentType) throws NetworkException 
	{
		DefaultHttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(encodedUrl);
		return executeGet(encodedUrl, contentType, httpClient, httpGet);
	}

	public String executeGet(String encodedUrl, String contentType, String user, String password) throws NetworkException 
	{		
		DefaultHttpClient httpClient = getClient(encodedUrl);
		HttpGet httpGet = new HttpGet(encodedUrl);	
		httpGet.setHeader("Authorization", "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP));
		return executeGet(encodedUrl, contentType, httpClient, httpGet);
	}

	/**
	 * Always uses the client from getUnsecureHttpClient regardless of scheme, then adds Basic
	 * credentials to the caller's request.
	 */
	public HttpResponse getInputStream(HttpUriRequest httpRequest, String user, String password ) throws NetworkException {
		DefaultHttpClient httpClient=  getUnsecureHttpClient();
		httpRequest.setHeader("Authorization", "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP));
		return getInputStream(httpRequest, httpClient);
	}

	public HttpResponse getInputStream(HttpUriRequest httpRequest) throws NetworkException {
		DefaultHttpClient httpClient=  getHttpClient();
		return getInputStream(httpRequest, httpClient);
	}
	/**
	 * Posts data and returns the raw response so the caller can stream the body; Accept and
	 * Content-type are set here because this path does not go through the private executePost.
	 */
	@SuppressWarnings("deprecation")
	public HttpResponse getInputStream(String encodedUrl, String data, String contentType, String acceptType) throws NetworkException {

		try{
			DefaultHttpClient client = getClient(encodedUrl);

			StringEntity se = new StringEntity(data);
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, contentType));

			HttpPost post = new HttpPost(encodedUrl);
			post.setHeader("Accept", acceptType);
			post.setHeader("Content-type", contentType);
			post.setEntity(se);
			return getInputStream(post, client);
		}
		catch(UnsupportedEncodingException e){
			throw new NetworkException(150,  "UnsupportedEncodingException " + e);
		}
	}

	public String encodeUrl(String baseUrl, String ... parameter)
	{
		try 
		{
			for(int i = 0; i < parameter.length; i++)
			{
				parameter[i] = URLEncoder.encode(parameter[i], "UTF-8");
			}
			return	String.format(Locale.US, baseUrl, (Object[])parameter);
		} 
		catch (UnsupportedEncodingException e)
		{
			/*
			Encoding Exception is not expected
			*/
			throw new NetworkException(152, "UnsupportedEncodingException:"+  parameter);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Having no active network gives null and therefore false; a connection still being set up
		// counts as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Reads Content-Length; a missing header (null, then a NullPointerException) or a non-numeric
	 * value is logged and reported as 0.
	 */
	public static Long getFileSize(HttpResponse response){
		Long size = 0L;
		try 
		{
			Header contentLength= response.getFirstHeader("Content-Length");
			size = Long.valueOf(contentLength.getValue());
		}
		catch(Exception e) 
		{
			Logs.e(NetworkService.class.getName(), e.getMessage());
		}
		return size;
	}
	public long getSize(String encodedUrl) throws NetworkException {
		// Sends a HEAD request through the plain client, so the size comes from headers only; a
		// status other than 200 throws instead of returning 0.
		HttpResponse response = getInputStream(new HttpHead(encodedUrl));		
		return getFileSize(response);
	}

	private DefaultHttpClient getHttpClient()
	{
		HttpParams httpParams = new BasicHttpParams();
		setConnectionParams(httpParams);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * Reads the whole body before checking the status so the server's error text can be carried in
	 * the exception. NetworkException is unchecked, since encodeUrl throws it with no throws
	 * clause, so exceptions from handleResponseCode pass through these catch blocks unchanged.
	 */
	private String executeGet( String encodedUrl, String contentType, HttpClient httpClient, HttpGet httpGet) 
	{
		try 
		{			
			// Timeouts are set on the client's params on every call and override whatever the
			// client was built with.
			httpGet.setHeader("Accept", contentType);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), soTimeout);
			
			HttpContext localContext = new BasicHttpContext();

			HttpResponse response = httpClient.execute(httpGet, localContext);

			HttpEntity entity = response.getEntity();

			String content = EntityUtils.toString(entity);

			return handleResponseCode(response, content);
		} 
		catch (IOException e) 
		{
			Logs.e("Network", "IOEXCEPTION:" + e);
			// Connection and read failures become code 150 with the URL appended.
			throw new NetworkException(150, "io exception - maybe network not reachable: " + encodedUrl + " Message: " + e.getMessage());
		}
		catch (IllegalStateException e) 
		{
			throw new NetworkException(150, "IllegalStateException encodedUrl:" + encodedUrl + " " + e.getMessage());
		}
		catch (IllegalArgumentException e)
		{       
			throw new NetworkException(150, "IllegalArguemntException encodedUrl:" + encodedUrl + " " + e.getMessage());
		}
	}

	/*
	ExecutePost throws a NetworkException if the response status code is not 200
	or if an IOException, IllegalArgumentException, IllegalStateException or ClientProtocolException occurs.
		*/
	private boolean executePost( String encodedUrl, String contentType, HttpEntity entity, HttpClient client, HttpPost post)
	{
		try
		{
			// The single contentType argument serves as both Accept and Content-type.
			post.setHeader("Accept", contentType);
			post.setHeader("Content-type", contentType);
			post.setEntity(entity);
			HttpConnectionParams.setConnectionTimeout(client.getParams(), connectionTimeout);
			HttpConnectionParams.setSoTimeout(client.getParams(), soTimeout);

			HttpResponse response = client.execute(post);

			String content =  EntityUtils.toString(response.getEntity());
			handleResponseCode(response, content);
			// The body returned by handleResponseCode is discarded; reaching this line means the
			// status was 200.
			return true;

		} 
		catch (ClientProtocolException e)
		{
			throw new NetworkException(150, "ClientProtocolException " + e);
		}
		catch(IOException e)
		{
			throw new NetworkException(150, "IOException " + e);
		}
		catch(IllegalArgumentException e){
			Logs.e(getClass().getName(), "IllegalArgumentException: url is mayby corrupt"+ encodedUrl);
			throw new NetworkException(150, "IllegalArgumentException " + e);
		}
		catch(IllegalStateException e )
		{
			throw new NetworkException(150,"IllegalStateException " +e.getMessage() );
		}

	}

	/**
	 * Maps the status to a result. 200 returns the body, and 400, 401, 403 and 404 throw codes
	 * 100, 101, 103 and 104 with the body as the message. Any other status throws 151, e.g. 500
	 * gives "wrong status code:500".
	 */
	private String handleResponseCode(HttpResponse response, String content) throws IOException
	{

		switch (response.getStatusLine().getStatusCode()) 
		{
		case HttpStatus.SC_OK:
			return content;
		case HttpStatus.SC_BAD_REQUEST:
			throw new NetworkException(100, content);
		case HttpStatus.SC_UNAUTHORIZED:
			throw new NetworkException(101, content);
		case HttpStatus.SC_FORBIDDEN:
			throw new NetworkException(103, content);
		case HttpStatus.SC_NOT_FOUND:
			throw new NetworkException(104, content);
		default:
			throw new NetworkException(151, "wrong status code:" + response.getStatusLine().getStatusCode());
		}

	}

	private void setConnectionParams(HttpParams httpParams)
	{
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
	}


	/**
	 * Returns the response without reading its entity, so the caller owns the body stream and must
	 * consume it.
	 */
	private HttpResponse getInputStream(HttpUriRequest httpRequest, HttpClient httpClient) throws NetworkException {
		try 
		{	
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), soTimeout);

			HttpResponse response = httpClient.execute(httpRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_NOT_FOUND)
			{
				// A 404 surfaces as code 104 with an empty message; because it is not an
				// IOException, the catch below does not rewrap it.
				throw new NetworkException(104,"");
			}

			final int expectedStatusCode = HttpStatus.SC_OK;
			if (statusCode != expectedStatusCode)
			{
				// Any other non-200 status, e.g. 302 or 500, reaches the IOException catch and
				// becomes code 150 with the URL appended.
				throw new IOException("Unexpected Http status code " + statusCode + " expected " + expectedStatusCode);
			}
			return response;
		}
		catch (IOException e)
		{	
			throw new NetworkException(150, e.getMessage() + " url:" + httpRequest.getURI().toString());
		}	
		catch (IllegalStateException e) 
		{
			throw new NetworkException(150, "IllegalStateException " + e.getMessage());
		}
		
	}

	/**
	 * Builds a client whose connection manager uses an explicit registry: the default SSL socket
	 * factory on port 443 and plain sockets on port 80. It shares the timeout params of
	 * getHttpClient, and SingleClientConnManager holds one connection at a time.
	 */
	private DefaultHttpClient getUnsecureHttpClient()
	{
		DefaultHttpClient client = getHttpClient();

		SchemeRegistry registry = new SchemeRegistry();

		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();

		registry.register(new Scheme("https", socketFactory, 443));

		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);

		return new DefaultHttpClient(mgr, client.getParams());
	}

	/**
	 * Chooses by the literal, case-sensitive prefix "https:", so "HTTPS:" gets the plain client.
	 */
	private DefaultHttpClient getClient(String encodedUrl ) {
		DefaultHttpClient client;
		if(encodedUrl.startsWith("https:")) {
			client= getUnsecureHttpClient();
		}
		else {
			client = getHttpClient();
		}
		return client;
	}
}
