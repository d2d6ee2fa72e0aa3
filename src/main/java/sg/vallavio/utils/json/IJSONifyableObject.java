/*
 * Lets an object supply its own JSONObject, which JSONUtils.toJSON uses.
 */
package sg.vallavio.utils.json;

import org.json.JSONObject;

public interface IJSONifyableObject {
	public JSONObject toJSON();
}
