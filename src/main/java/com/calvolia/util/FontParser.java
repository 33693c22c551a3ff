/*
 * Parses the binary sfnt layout with RandomAccessFile, reading its big-endian fields in the order
 * the format stores them. parse walks the table directory to find the 'name' table, scans its
 * records for family-name entries, ranks them by platform and language, and decodes the best one.
 * getFamilyName then returns that result. Each parse call resets the result first, so a font
 * without a usable record never shows a name left from an earlier file.
 */
package com.calvolia.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the family name of a TrueType or OpenType font file from its 'name' table.
 */
public class FontParser {
	/** Table tag 'name'. */
	private static final int NAME_TAG = 0x6E616D65;
	/** Name id of the font family. */
	private static final int FAMILY_NAME_ID = 1;

	private String familyName = null;

	/**
	 * Finds the 'name' table in the table directory and keeps the best family-name record:
	 * Windows US English first, then any Windows or Unicode record, then Macintosh. A font
	 * without one leaves the family name null.
	 */
	public void parse(String path) throws IOException {
		familyName = null;
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			// offset table: sfnt version (4), numTables (2), searchRange, entrySelector, rangeShift
			file.seek(4);
			int numTables = file.readUnsignedShort();
			file.skipBytes(6);
			long tableOffset = -1;
			// table records: tag, checksum, offset, length, 4 bytes each
			for (int i = 0; i < numTables; i++) {
				int tag = file.readInt();
				file.skipBytes(4);
				// Offsets are unsigned 32-bit values, so the mask keeps offsets of 2 GiB and above
				// positive.
				long offset = file.readInt() & 0xFFFFFFFFL;
				file.skipBytes(4);
				if (tag == NAME_TAG) {
					tableOffset = offset;
					break;
				}
			}
			if (tableOffset < 0) {
				return;
			}

			// name table: format, count, stringOffset, then 12-byte name records
			file.seek(tableOffset + 2);
			int count = file.readUnsignedShort();
			// Record offsets count from this storage area, which starts stringOffset bytes past
			// the start of the table.
			long storage = tableOffset + file.readUnsignedShort();
			int bestRank = 0;
			int bestPlatform = 0;
			int bestLength = 0;
			int bestOffset = 0;
			for (int i = 0; i < count; i++) {
				int platformId = file.readUnsignedShort();
				int encodingId = file.readUnsignedShort();
				int languageId = file.readUnsignedShort();
				int nameId = file.readUnsignedShort();
				int length = file.readUnsignedShort();
				int offset = file.readUnsignedShort();
				// Empty names are skipped as well, so a zero-length record never wins.
				if (nameId != FAMILY_NAME_ID || length == 0) {
					continue;
				}
				int rank = rank(platformId, encodingId, languageId);
				// The test is strictly greater, so among records of equal rank the first one found
				// is kept. A Windows non-English record (3) found after a Macintosh one (1)
				// replaces it, but a second Windows non-English record does not.
				if (rank > bestRank) {
					bestRank = rank;
					bestPlatform = platformId;
					bestLength = length;
					bestOffset = offset;
				}
			}
			if (bestRank == 0) {
				return;
			}

			byte[] bytes = new byte[bestLength];
			file.seek(storage + bestOffset);
			file.readFully(bytes);
			// Windows and Unicode names are UTF-16BE; Macintosh Roman matches Latin-1 for ASCII.
			familyName = new String(bytes, bestPlatform == 1 ? "ISO-8859-1" : "UTF-16BE").trim();
		} finally {
			file.close();
		}
	}

	public String getFamilyName() {
		return familyName;
	}

	private static int rank(int platformId, int encodingId, int languageId) {
		if (platformId == 3) {
			return languageId == 0x409 ? 4 : 3;
		}
		if (platformId == 0) {
			return 2;
		}
		if (platformId == 1 && encodingId == 0) {
			return 1;
		}
		return 0;
	}
}
