/*
 * A JSON array: its values as JsonParser gives them.
 */
package aries.json;

import java.util.ArrayList;

public class JsonArray extends ArrayList {
	private static final long serialVersionUID = 1L;
}
