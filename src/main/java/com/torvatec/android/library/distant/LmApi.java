package com.torvatec.android.library.distant;

import android.net.Uri;

import com.torvatec.android.library.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the licence server at Constant.MELORA_URL.
 */
public class LmApi extends WebServiceCaller {
	/**
	 * volatile lets the double check in getInstance hand out only a fully built instance.
	 */
	private static volatile LmApi instance=null;

	public static LmApi getInstance() {
        if (instance == null) {
            synchronized (LmApi.class) {
                if (instance == null) instance = new LmApi();
            }
        }
        return instance;
    }

	/**
	 * Signature of the published APK, that IntegrityIntentService checks the installed one against.
	 * A refused request throws CallException.
	 */
	public String requestSignature(String securityName) throws CallException {
		// Uri.encode keeps reserved characters in the name from breaking the query.
		JSONObject json = request(String.format("lm/signature?security_name=%s", Uri.encode(securityName)));

		if (!isAccepted(json)) {
			throw new CallException();
		}

		try {
			return json.getString("signature");
		} catch (JSONException e) {
			throw new CallException();
		}
	}

	/**
	 * Asks whether the application may run; isAccepted tells the answer.
	 */
	public JSONObject requestApplicationEnabled(String lmKey, String securityName) throws CallException {
		// The answer is returned whether accepted or not; only a failed call throws.
		return request(String.format("lm/enabled?key=%s&security_name=%s", Uri.encode(lmKey), Uri.encode(securityName)));
	}

	/**
	 * An answer is accepted only when both its code and its message say success.
	 */
	public static boolean isAccepted(JSONObject json) {
		// Both must match. The success code with any other message is refused.
		return json.optInt("code") == Constant.MELORA_CODE_SUCCESS
				&& Constant.MELORA_MESSAGE_SUCCESS.equals(json.optString("message"));
	}

	private JSONObject request(String endpoint) throws CallException {
		try {
			// A body that is not a JSON object is a CallException, like a failed call.
			return new JSONObject(getStringResponse(sendGetRequest(Uri.parse(Constant.MELORA_URL + endpoint))));
		} catch (JSONException e) {
			throw new CallException();
		}
	}
}
