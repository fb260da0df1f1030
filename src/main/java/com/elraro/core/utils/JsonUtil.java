/*
 * Loads the data.json resource from the class path and turns one named array in it into Item
 * objects, in array order. handleJson reads the whole stream into memory, decodes it as UTF-8 and
 * parses it as one JSON object. It then copies the img, type, url and desc strings of each array
 * element into a new Item.
 */
package com.elraro.core.utils;

import com.elraro.core.model.Item;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedList;

public class JsonUtil {
	/**
	 * The leading slash resolves the name from the class-path root, not from JsonUtil's package,
	 * so the first data.json on the class path is the one read.
	 */
	private static final String DATA_FILE = "/data.json";

	/**
	 * Returns the items of the array under name in data.json, in order. A missing file, a missing
	 * key or broken JSON throws.
	 */
	public static LinkedList<Item> handleJson(String name) throws Exception {
		InputStream in = JsonUtil.class.getResourceAsStream(DATA_FILE);
		if (in == null) {
			throw new FileNotFoundException(DATA_FILE);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// Decoding waits until every byte is read, so a multi-byte UTF-8 character split across
		// two 4096-byte reads still decodes whole.
		JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray(name);
		LinkedList<Item> items = new LinkedList<Item>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Item item = new Item();
			item.img = object.getString("img");
			item.type = object.getString("type");
			item.url = object.getString("url");
			item.desc = object.getString("desc");
			items.add(item);
		}
		return items;
	}
}
