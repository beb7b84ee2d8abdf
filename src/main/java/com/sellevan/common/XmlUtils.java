/*
 * Pulls the text of chosen elements out of an XML file or string into a table keyed by dotted
 * path. The parser keeps a stack of open tag names, and joinString turns it into a path such as
 * upgrade.version. Each start tag whose path was requested stores its text. Errors are swallowed,
 * so callers get whatever was collected, possibly an empty table.
 */
package com.sellevan.common;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {

	private static String joinString(Stack<String> stack) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < stack.size(); i++) {
			if (sb.length() > 0) {
				sb.append(".");
			}
			sb.append(stack.elementAt(i));
		}
		return sb.toString();
	}

	private static String getFileContent(File file) {

		boolean exists = file.exists();
		String xml = "";
		if (exists) {
			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					// Reads available() bytes in a single read and decodes them as UTF-8; a
					// missing file or any error yields an empty string.
					int lenght = fis.available();
					byte[] buffer = new byte[lenght];
					fis.read(buffer);
					xml = new String(buffer, "utf-8");
				} catch (Exception ex) {
				} finally {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		return xml;
	}

	public static Hashtable<String, String> readXml(File file, String... paths) {

		String xml = getFileContent(file);
		Hashtable<String, String> table = null;
		if (!TextUtils.isEmpty(xml)) {
			table = readXml(xml, paths);
		} else {
			table = new Hashtable<String, String>();
		}
		return table;
	}

	public static Hashtable<String, String> readXml(String xml, String... paths) {

		Hashtable<String, String> table = new Hashtable<String, String>();
		ByteArrayInputStream inStream = new ByteArrayInputStream(xml.getBytes());
		XmlPullParser parser = Xml.newPullParser();

		try {
			// Sorted in place because binarySearch below needs a sorted array.
			Arrays.sort(paths);
			int event = 0;
			Stack<String> tagStack = new Stack<String>();
			parser.setInput(inStream, "UTF-8");
			event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					tagStack.push(parser.getName());
					String path = joinString(tagStack);
					if (Arrays.binarySearch(paths, path) >= 0) {
						// nextText leaves the parser on the element's end tag, which the following
						// next() skips, so the tag is popped here. A repeated path keeps the last
						// text, and an element with child elements makes nextText throw, ending
						// the parse.
						table.put(path, parser.nextText());
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							tagStack.pop();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagStack.pop();
					break;
				default:
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
		}
		return table;
	}

}
