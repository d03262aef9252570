/*
 * Exercises the static helpers of StoragePaths2 on plain strings and on a JUnit temporary folder.
 * It covers which names isValidFileName accepts, how normalizeFileName replaces reserved
 * characters, how the first free " (n)" name is chosen for copies, and how extension, base name
 * and file name are cut from paths and URIs.
 */
package com.tf.thinkdroid.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** File names the manager and the save screens accept, and free names for copies. */
@RunWith(RobolectricTestRunner.class)
public class StoragePaths2Test {

	/**
	 * The rule makes a fresh folder before each test and deletes it afterwards, so the files
	 * created for the copy names never reach another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileNamesRefuseOnlyReservedCharacters() {
		assertTrue(StoragePaths2.isValidFileName("Report 2024 (final).docx"));
		assertTrue(StoragePaths2.isValidFileName("한글 문서.hwp"));
		// a dot or a space typed on its own passes the input filter
		assertTrue(StoragePaths2.isValidFileName("."));
		assertTrue(StoragePaths2.isValidFileName(" "));
		// Each rejected name holds one reserved character or a newline, or is empty; the name is
		// the assertion message, so a failure says which name slipped through.
		for (String bad : new String[] { "a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b", "a\nb", "" }) {
			assertFalse(bad, StoragePaths2.isValidFileName(bad));
		}
		// Both '/' and ':' become '_', while the dot of the extension stays.
		assertEquals("a_b_c.txt", StoragePaths2.normalizeFileName("a/b:c.txt"));
	}

	@Test
	public void copiesGetAFreeName() throws Exception {
		File dir = folder.getRoot();
		// When nothing of that name exists, the requested name itself comes back.
		assertEquals(new File(dir, "a.xlsx"), StoragePaths2.getUniqueFile(dir, "a.xlsx"));
		new File(dir, "a.xlsx").createNewFile();
		// Numbering starts at 2 because the existing a.xlsx counts as the first copy, and the
		// suffix goes before the extension.
		assertEquals(new File(dir, "a (2).xlsx"), StoragePaths2.getUniqueFile(dir, "a.xlsx"));
		new File(dir, "a (2).xlsx").createNewFile();
		assertEquals(new File(dir, "a (3).xlsx"), StoragePaths2.getUniqueFile(dir, "a.xlsx"));
		new File(dir, "docs").mkdir();
		// getUniquePath works on path strings and treats an existing directory as taken, just as
		// it treats a file.
		assertEquals(new File(dir, "docs (2)").getPath(), StoragePaths2.getUniquePath(new File(dir, "docs").getPath()));
	}

	@Test
	public void extensionsAndNames() {
		// Only the last dot of the last segment counts, so the dots in "my.files" and in "v2" are
		// ignored.
		assertEquals("docx", StoragePaths2.getExtension("/sdcard/my.files/Report.v2.docx"));
		// A name without a dot gives an empty string, not null, even when a parent folder has a
		// dot.
		assertEquals("", StoragePaths2.getExtension("/sdcard/my.files/README"));
		assertEquals("Report.v2", StoragePaths2.getNameWithoutExtension("Report.v2.docx"));
		// The last segment of the URI is percent-decoded, so %20 becomes a space.
		assertEquals("a b.xlsx", StoragePaths2.getFileName("content://x/docs/a%20b.xlsx"));
	}
}
