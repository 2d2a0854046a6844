package com.vivo.PCTools.Message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.vivo.PCTools.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFetcher {
	private Context context;

	public MessageFetcher(Context context) {
		this.context = context;
	}

	/** The template server's address: the setting (system property) "message.server", else the default. */
	public static String serverUrl() {
		return System.getProperty("message.server", "http://assistant.example/getresource.php");
	}

	public static String stringToUnicode(String text) {
		String result = "";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 255) {
				result += "\\u" + Integer.toHexString(c);
			} else {
				result += "\\" + Integer.toHexString(c);
			}
		}
		return result;
	}

	public static String unicodeToString(String str) {
		// Only escapes with exactly four hex digits match; group 1 is the whole escape and group 2
		// the digits.
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}

	public String getMessage(int version) {
		String result = "";
		HttpPost request = new HttpPost(serverUrl());
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("module", "getMess"));
		parameters.add(new BasicNameValuePair("version", version + ""));
		try {
			// Parameters are sent form-encoded in UTF-8.
			request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
			} else {
				Log.i("NetUtil",
						"Error Response StatusCode="
								+ response.getStatusLine().toString());
			}
		} catch (Exception e) {
			// Any failure, network errors included, is printed and leaves the result empty.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same request as getMessage but as a GET with query parameters; response lines are joined
	 * with no separator, so a multi-line body arrives as one string.
	 */
	public String getMsg(int version) {
		StringBuilder data = new StringBuilder("");
		String url = serverUrl() + "?module=getMess&version="
				+ version;
		try {
			java.net.URL urlGet = new URL(url);
			java.net.HttpURLConnection http = (HttpURLConnection) urlGet
					.openConnection();
			http.setRequestProperty("accept", "*/*");
			http.setRequestProperty("connection", "Keep-Alive");
			http.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible;MSIE 6.0; Windows NT 5.1; SV1)");
			http.connect();
			// Each response header is logged by name with its values.
			Map<String, List<String>> header = http.getHeaderFields();
			for (String key : header.keySet()) {
				Log.i("NetUtil", key + "-->" + header.get(key));
			}
			int statusCode = http.getResponseCode();
			if (statusCode == 200) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(http.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					data.append(line);
				}
			} else if (statusCode == 404) {
				// A 404 also shows a short toast; any other non-200 status just returns an empty
				// string.
				Toast.makeText(context, R.string.msg_no_server,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	public List<MessageInstance> paserJson(String jsonString) {
		List<MessageInstance> messages = new ArrayList<MessageInstance>();
		SharedPreferences sp = context.getSharedPreferences("updateMsg",
				Context.MODE_PRIVATE);
		// The stored version defaults to 1 when none has been saved yet.
		int dbVersion = sp.getInt("version", 1);
		int serVersion = dbVersion;
		MessageDao dao = new MessageDao(context);
		// A null or empty body, which the fetch methods return on any failure, falls back to the
		// cached category 1 rows.
		if (jsonString != null && !jsonString.equals("")) {
			try {
				JSONArray array = new JSONArray(jsonString);
				// Element 0 carries only the version; messages start at element 1.
				serVersion = array.getJSONObject(0).getInt("version");
				// Matching versions return the database rows and skip the preference write, as the
				// version is unchanged.
				if (serVersion == dbVersion) {
					messages = dao.getAllMsg(1);
					Log.i("NetUtil", "=======data from database========datasize="
							+ messages.size());
					return messages;
				} else {
					// With stored version 1 and a body [{"version":2},{...},{...}], both entries
					// are inserted and returned and 2 is saved, so the next call with the same
					// body reads from the database. New entries are added alongside earlier rows,
					// not in place of them.
					for (int i = 1; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						MessageInstance message = new MessageInstance();
						// This id stays on the returned object only; insertMsg does not store it.
						message.id = jsonObject.getInt("id");
						message.category = jsonObject.getInt("category");
						message.count = jsonObject.getInt("count");
						message.content = unicodeToString(jsonObject
								.getString("content"));
						dao.insertMsg(message);
						messages.add(message);
					}
					Log.i("NetUtil", "=======data from server===datasize="
							+ messages.size());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Also runs after a JSONException, saving serVersion as far as it was read, while
			// entries inserted before the exception remain.
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("version", serVersion);
			editor.commit();
		} else {
			messages = dao.getAllMsg(1);
			Log.i("NetUtil", "=======data from database========datasize="
					+ messages.size());
		}

		return messages;
	}
}
