/*
 * Named values: org.json's JSONObject.
 */
package aries.codec;

import org.json.JSONObject;

public class ValueMap extends JSONObject {
}
