/*
 * Parses a likes object from JSON into a count, three integer flags and an optional list of user
 * ids, skipping unknown keys; the reader must sit at the object's opening brace.
 */
package com.welvevik.coins.api;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class Likes extends ApiResult {

	/**
	 * Each of these stays -1 when its key is absent.
	 */
	private int count = -1;
	private int userLikes = -1;
	private int canLike = -1;
	private int canPublish = -1;

	private ArrayList users;

	public Likes() {
		// nothing
	}

	public Likes(JsonReader reader) throws IOException {
		super(reader);

		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			// Either key fills the count, and a JSON null gives zero instead of failing in
			// nextInt.
			if (name.equals("count") || name.equals("likes")) {
				if (JsonToken.NULL == reader.peek()) {
					reader.skipValue();
					count = 0;
				} else {
					count = reader.nextInt();
				}
			} else if (name.equals("user_likes")) {
				userLikes = reader.nextInt();
			} else if (name.equals("can_like")) {
				canLike = reader.nextInt();
			} else if (name.equals("can_publish")) {
				canPublish = reader.nextInt();
			} else if (name.equals("users")) {
				// An array is read as strings; an object, which must be empty, or any other value
				// leaves users null.
				if (reader.peek() == JsonToken.BEGIN_ARRAY) {
					users = new ArrayList();
					reader.beginArray();
					while (reader.hasNext()) {
						users.add(reader.nextString());
					}
					reader.endArray();
				} else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
					reader.beginObject();
					reader.endObject();
				} else {
					reader.skipValue();
				}
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

}
