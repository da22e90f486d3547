/*
 * Builds GET request URLs for an accounts web service and returns each response body as a string,
 * through one shared instance. Every public method appends its arguments as Uri-encoded query
 * parameters to a fixed endpoint. Most of these methods then add the device suffix from
 * addDeviceParametersInformation. The request is sent and read through the inherited
 * sendGetRequest and getStringResponse. A CallException from that step is replaced by a new
 * CallException, so callers never receive the caught instance.
 */
package com.torvatec.android.library.distant;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.torvatec.android.library.system.DeviceInfo;

public class MeloraApi extends WebServiceCaller {
	/**
	 * Shared instance. It is volatile so that the unlocked read in getInstance, from any thread,
	 * sees a fully constructed object.
	 */
	private static volatile MeloraApi instance=null;
	
	/**
	 * Checks once without locking and again inside the class lock, so concurrent first calls
	 * create only one MeloraApi.
	 */
	public static MeloraApi getInstance() {
        if (instance == null) {
            synchronized (MeloraApi.class) {
                if (instance == null) instance = new MeloraApi();
            }
        }
        return instance;
    }

	public String NelphFacebookLogin(final Context context,
			String username, 
			String id, 
			String fbusername,
			String name,
			String firstName,
			String lastName,
			String gender,
			String birthday) throws CallException {
		String content = null;
		StringBuilder sb = new StringBuilder();

		sb.append(String.format("http://accounts-api.example/account/fblogin"));

		// The first parameter opens the query with '?'. Every later one, including the device
		// suffix appended below, starts with '&'. Each value goes through Uri.encode, so
		// characters such as a space or '&' inside a name cannot split the query.
		sb.append(String.format("?username=%s", Uri.encode(username)));
		sb.append(String.format("&fbid=%s", Uri.encode(id)));
		sb.append(String.format("&fbusername=%s", Uri.encode(fbusername)));
		sb.append(String.format("&fbname=%s", Uri.encode(name)));
		sb.append(String.format("&fbfirstname=%s", Uri.encode(firstName)));
		sb.append(String.format("&fblastname=%s", Uri.encode(lastName)));
		sb.append(String.format("&fbgender=%s", Uri.encode(gender)));
		sb.append(String.format("&fbbirthday=%s", Uri.encode(birthday)));

		// Add Phone Info informations
		sb.append(addDeviceParametersInformation(context));

		Uri webServiceUri = Uri.parse(sb.toString());

		try {
			// Sending and reading form one step. A CallException from either is printed and
			// swapped for a fresh CallException.
			content = getStringResponse(sendGetRequest(webServiceUri));
		} catch (CallException e) {
			e.printStackTrace();
			throw new CallException();
		}

		return content;
	}
	
	public String NelphTwitterLogin(final Context context,
			String nelphusername,
			String twid,
			String twusername,
			String twname
			) throws CallException {
		String content = null;
		StringBuilder sb = new StringBuilder();

		sb.append(String.format("http://accounts-api.example/account/twlogin"));

		sb.append(String.format("?username=%s", Uri.encode(nelphusername)));
		sb.append(String.format("&twid=%s", Uri.encode(twid)));
		// twname is appended before twusername, which is the reverse of the argument order.
		sb.append(String.format("&twname=%s", Uri.encode(twname)));
		sb.append(String.format("&twusername=%s", Uri.encode(twusername)));

		// Add Phone Info informations
		sb.append(addDeviceParametersInformation(context));

		Uri webServiceUri = Uri.parse(sb.toString());

		try {
			content = getStringResponse(sendGetRequest(webServiceUri));
		} catch (CallException e) {
			e.printStackTrace();
			throw new CallException();
		}

		return content;
	}
	
	public String NelphLogin(final Context context,
			String name, 
			String password
			) throws CallException {
		String content = null;
		StringBuilder sb = new StringBuilder();

		// Unlike the Facebook and Twitter logins, this request uses https.
		sb.append(String.format("https://accounts-api.example/account/login"));

		sb.append(String.format("?username=%s", Uri.encode(name)));
		sb.append(String.format("&password=%s", Uri.encode(password)));

		// Add Phone Info informations
		sb.append(addDeviceParametersInformation(context));

		Uri webServiceUri = Uri.parse(sb.toString());

		try {
			content = getStringResponse(sendGetRequest(webServiceUri));
		} catch (CallException e) {
			// The caught exception is not printed here, unlike in the social login methods.
			throw new CallException();
		}

		return content;
	}
	
	public String NelphGetProfil(final Context context) throws CallException {
		String content = null;
		StringBuilder sb = new StringBuilder();

		sb.append(String.format("http://accounts-api.example/account/profil"));
		// Only the device id is sent, passed without Uri.encode and without the rest of the device
		// suffix.
		sb.append(String.format("?udid=%s", DeviceInfo.GetDeviceId(context)));
		Uri webServiceUri = Uri.parse(sb.toString());

		try {
			content = getStringResponse(sendGetRequest(webServiceUri));
		} catch (CallException e) {
			throw new CallException();
		}

		return content;
	}

	public String CreateNelphAccount(final Context context,
			String name, 
			String password,
			String email
			) throws CallException {
		String content = null;
		StringBuilder sb = new StringBuilder();

		// Uses https like NelphLogin and sends the full device suffix after the account fields.
		sb.append(String.format("https://accounts-api.example/account/create"));

		sb.append(String.format("?username=%s", Uri.encode(name)));
		sb.append(String.format("&password=%s", Uri.encode(password)));
		sb.append(String.format("&email=%s", Uri.encode(email)));

		// Add Phone Info informations
		sb.append(addDeviceParametersInformation(context));

		Uri webServiceUri = Uri.parse(sb.toString());

		try {
			content = getStringResponse(sendGetRequest(webServiceUri));
		} catch (CallException e) {
			e.printStackTrace();
			throw new CallException();
		}

		return content;
	}
	
	public String NelphChangeUsername(final Context context,
			String username, 
			String newUsername) throws CallException {
		String content = null;
		StringBuilder sb = new StringBuilder();

		// No device parameters are appended to this request, only the two usernames.
		sb.append(String.format("http://accounts-api.example/account/changeusername"));

		sb.append(String.format("?username=%s", Uri.encode(username)));
		sb.append(String.format("&new_username=%s", Uri.encode(newUsername)));

		Uri webServiceUri = Uri.parse(sb.toString());

		try {
			content = getStringResponse(sendGetRequest(webServiceUri));
		} catch (CallException e) {
			throw new CallException();
		}

		return content;
	}
	
	/**
	 * Returns a suffix that starts with '&', so it is only valid after a query that already has
	 * '?'. It holds the device id, the fixed type Android, the model and the SDK level as a
	 * decimal string. Only spaces in the model are escaped, e.g. a model 'Ab Cd' becomes
	 * 'Ab%20Cd'.
	 */
	private String addDeviceParametersInformation(final Context context)
	{
		StringBuilder sb = new StringBuilder();

		// Platform
		sb.append(String.format("&udid=%s", DeviceInfo.GetDeviceId(context)));
		sb.append(String.format("&type=%s", "Android"));
		sb.append(String.format("&model=%s", Build.MODEL.replaceAll(" ", "%20")));
		sb.append(String.format("&version=%s", Integer.toString(
				Build.VERSION.SDK_INT).replaceAll(" ", "%20")));

		return sb.toString();
	}
}
