package com.norbero.collaber.workspace.addressbook.internal;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cards of a vCard file (*.vcf, the format contributed to AddressEntry) into the 27
 * address properties: N, FN, ORG, TITLE, ADR, TEL, EMAIL and URL. Entries typed WORK fill the
 * business fields, the others the personal ones; the first value found for a field is kept.
 */
class VCardReader {

	/**
	 * Each card is a 27-entry array with null for missing fields. Lines outside BEGIN and END are
	 * ignored, and a card with no END is dropped.
	 */
	static List<String[]> read(String path) throws IOException {
		List<String[]> cards = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(path), "UTF-8"));
		try {
			String[] card = null;
			String line;
			// Reading one line ahead lets folded continuation lines be joined before the line is
			// parsed.
			String next = in.readLine();
			while ((line = next) != null) {
				// A line starting with a space or a tab continues the one before.
				while ((next = in.readLine()) != null
						&& (next.startsWith(" ") || next.startsWith("\t"))) {
					// Only the single fold character is removed.
					line += next.substring(1);
				}
				// A byte order mark on the first line would otherwise keep BEGIN from matching.
				if (line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				int colon = line.indexOf(':');
				// Lines without a colon carry no value and are skipped.
				if (colon < 0) {
					continue;
				}
				// Upper-casing makes names and parameters match in any case, for example
				// "tel;type=work:" gives name "TEL" and params "TYPE=WORK".
				String[] head = line.substring(0, colon).toUpperCase().split(";", 2);
				// "item1.EMAIL" names a grouped property
				String name = head[0].substring(head[0].indexOf('.') + 1);
				String params = head.length > 1 ? head[1] : "";
				if (name.equals("BEGIN")) {
					card = new String[CollaberAddress.PROPERTY_COUNT];
				} else if (name.equals("END") && card != null) {
					// With no FN, the name is built as given, additional, family:
					// "N:Smith;John;Q;;" gives "John Q Smith".
					if (card[2] == null) {
						card[2] = join(join(card[0], card[4]), card[1]);
					}
					cards.add(card);
					card = null;
				} else if (card != null) {
					put(card, name, params, split(line.substring(colon + 1)));
				}
			}
		} finally {
			in.close();
		}
		return cards;
	}

	private static void put(String[] card, String name, String params,
			List<String> value) {
		// Business fields run from 7 to 16 and personal ones from 17 to 26. The address takes
		// block+0 to +4, fax +5, email +6, phone +7, cell +8 and URL +9, so 17+9 = 26 is the last
		// index.
		int block = params.contains("WORK") ? 7 : 17;
		if (name.equals("N")) {
			set(card, 1, value, 0);
			set(card, 0, value, 1);
			set(card, 4, value, 2);
			set(card, 3, value, 3);
		} else if (name.equals("FN")) {
			set(card, 2, value, 0);
		} else if (name.equals("ORG")) {
			set(card, 5, value, 0);
		} else if (name.equals("TITLE")) {
			set(card, 6, value, 0);
		} else if (name.equals("ADR")) {
			// post office box; extended address; street; city; state; zip; country
			for (int i = 0; i < 5; i++) {
				set(card, block + i, value, i + 2);
			}
		} else if (name.equals("TEL")) {
			set(card, block + (params.contains("FAX") ? 5 : params
					.contains("CELL") ? 8 : 7), value, 0);
		} else if (name.equals("EMAIL")) {
			set(card, block + 6, value, 0);
		} else if (name.equals("URL")) {
			set(card, block + 9, value, 0);
		}
	}

	private static void set(String[] card, int index, List<String> value,
			int part) {
		// Only the first non-empty value is kept; a missing part leaves the field as it is.
		if (card[index] == null && part < value.size()
				&& value.get(part).length() > 0) {
			card[index] = value.get(part);
		}
	}

	private static String join(String a, String b) {
		// A null is treated as empty, and trim drops the space when one side is missing.
		return ((a == null ? "" : a) + " " + (b == null ? "" : b)).trim();
	}

	/**
	 * Splits a value at the semicolons that are not escaped and undoes the escapes.
	 */
	private static List<String> split(String value) {
		List<String> parts = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// "\n" becomes a space and any other escaped character is kept as written, so "\;"
			// does not split. A trailing backslash stays literal.
			if (c == '\\' && i + 1 < value.length()) {
				c = value.charAt(++i);
				sb.append(c == 'n' || c == 'N' ? ' ' : c);
			} else if (c == ';') {
				parts.add(sb.toString().trim());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		// There is always at least one part: "a;;b" gives "a", "", "b".
		parts.add(sb.toString().trim());
		return parts;
	}
}
