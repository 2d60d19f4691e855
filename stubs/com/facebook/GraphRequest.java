/*
 * Stand-in for the Facebook SDK's GraphRequest, which no registry here serves as a jar: the
 * three callbacks that a Graph request completes with.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}
}
