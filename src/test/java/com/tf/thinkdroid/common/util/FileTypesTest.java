/*
 * Checks how FileTypes sorts extensions and file names into the viewers' kinds, how
 * FileIconResolver picks a file-list icon from a name, and how MimeTypes turns a content type or a
 * URI into an extension that FileTypes then routes.
 */
package com.tf.thinkdroid.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tf.thinkdroid.manager.R;
import com.tf.thinkdroid.manager.util.FileIconResolver;

/** The routing of files to the viewers by extension, and by MIME type for content URIs. */
@RunWith(RobolectricTestRunner.class)
public class FileTypesTest {

	@Test
	public void extensionsGoToTheirViewer() {
		// Upper-case XLSX checks that matching ignores case; csv is expected in the spreadsheet
		// kind and not in the text kind.
		for (String ext : new String[] { "xls", "XLSX", "csv" }) {
			assertTrue(ext, FileTypes.isCalcExtension(ext));
			assertFalse(ext, FileTypes.isWriteExtension(ext));
		}
		for (String ext : new String[] { "ppt", "pptx" }) {
			assertTrue(ext, FileTypes.isShowExtension(ext));
		}
		// txt counts as a word-processor extension, and its icon below is the doc icon.
		for (String ext : new String[] { "doc", "docx", "txt" }) {
			assertTrue(ext, FileTypes.isWriteExtension(ext));
		}
		assertTrue(FileTypes.isPdfExtension("pdf"));
		assertTrue(FileTypes.isHwpExtension("hwp"));
		// hwpx is rejected, so the whole extension is compared, not a prefix.
		assertFalse(FileTypes.isHwpExtension("hwpx"));
		// file names are tested by their last extension
		assertTrue(FileTypes.isCalcExtension("Budget.2024.xlsx"));
		// PDF is not counted as an office file, although it has its own viewer kind.
		assertFalse(FileTypes.isOfficeFile("notes.pdf"));
		assertTrue(FileTypes.isOfficeFile("notes.docx"));
	}

	@Test
	public void fileListIconsFollowTheType() {
		assertEquals(R.drawable.ic_file_xls, FileIconResolver.getFileIconResId("a.xlsx"));
		assertEquals(R.drawable.ic_file_ppt, FileIconResolver.getFileIconResId("a.ppt"));
		assertEquals(R.drawable.ic_file_doc, FileIconResolver.getFileIconResId("a.txt"));
		assertEquals(R.drawable.ic_file_pdf, FileIconResolver.getFileIconResId("a.pdf"));
		assertEquals(R.drawable.ic_file_hwp, FileIconResolver.getFileIconResId("a.hwp"));
		assertEquals(R.drawable.ic_file_etc, FileIconResolver.getFileIconResId("a.zip"));
		// A name with no dot gets the same generic icon as an unknown extension.
		assertEquals(R.drawable.ic_file_etc, FileIconResolver.getFileIconResId("README"));
	}

	@Test
	public void contentTypesGiveAnExtensionThatRoutes() {
		String[] xlsx = MimeTypes.getExtensions("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		assertTrue(FileTypes.isCalcExtension(xlsx[0]));
		assertTrue(FileTypes.isWriteExtension(MimeTypes.getExtensions("application/msword")[0]));
		// The charset parameter after the semicolon is expected to be ignored when the type is
		// looked up.
		assertTrue(FileTypes.isPdfExtension(MimeTypes.getExtensions("application/pdf; charset=binary")[0]));
		// the second type of .hwp that the launcher's filter takes
		assertTrue(FileTypes.isHwpExtension(MimeTypes.getExtensions("application/haansofthwp")[0]));
		// The MIME type comes from the extension of a file URI, and upper case is accepted there
		// too.
		assertEquals("application/vnd.ms-powerpoint", MimeTypes.getMimeType("file:///sdcard/Deck.PPT"));
		// An unknown type gives null rather than an empty array, so a caller must check for null
		// before reading [0].
		assertEquals(null, MimeTypes.getExtensions("application/x-unknown-type"));
	}
}
