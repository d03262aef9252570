/*
 * Wraps the screen's loader in a ShowLoader that does the reading and passes it to the framework's
 * import. A failed import is also reported to the screen's loader, so the screen reaches its error
 * state. ShowLoader picks a reader from the type, which comes from the file extension. It turns
 * every read problem into a failed LoadResult and leaves listeners, result codes, extras and path
 * mapping to the screen's loader.
 */
package com.tf.thinkdroid.show;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;
import com.tf.common.api.ContextProvider;
import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.documentloader.DocumentImporter;
import com.tf.common.framework.documentloader.DocumentInfo;
import com.tf.common.framework.documentloader.DocumentLoader;
import com.tf.common.framework.documentloader.LoadResult;
import com.tf.common.framework.documentloader.LoaderAction;
import com.tf.common.framework.documentloader.OnDocumentLoadListener;
import com.tf.show.doc.ShowDoc;
import com.tf.show.filter.ShowFileExtension;
import com.tf.show.filter.ShowFilterException;
import com.tf.show.filter.ShowFormat;
import com.tf.show.filter.binary.im.BinaryShowFilter;
import com.tf.show.filter.xml.im.XmlShowFilter;

import java.io.InputStream;
import java.util.List;

/**
 * Imports a presentation for the show viewer: the framework's import (the file's source and
 * context, the loader actions, the listeners) with a loader that reads the file into a ShowDoc,
 * typed by its extension (301 to 303 binary .ppt/.pot/.pps, 304 to 306 .pptx/.potx/.ppsx).
 */
public class ShowDocumentImporter extends DocumentImporter {

	public ShowDocumentImporter(ContextProvider provider) {
		super(provider);
	}

	/**
	 * @param loader the screen's loader, whose listeners and path mapping the import keeps; null
	 *        for none
	 */
	@Override
	public LoadResult importDocument(DocumentLoader loader, String path, List<LoaderAction> actions, String name,
			boolean template, String password) {
		LoadResult result = super.importDocument(new ShowLoader(loader), path, actions, name, template, password);
		// Only the screen's own loader is told of a failure; other loaders, and null, are not.
		if (!result.success && loader instanceof ShowDocContext.Loader) {
			((ShowDocContext.Loader) loader).onDocumentFailed(result);
		}
		return result;
	}

	/**
	 * @return the document type of a presentation path (301 to 306), -1 for none
	 */
	static int typeOf(String path) {
		ShowFileExtension ext = ShowFileExtension.fromPath(path);
		if (ext.format == null) {
			return -1;
		}
		// The extension's ordinal modulo 3 picks the type within the format's group, so the enum's
		// order decides the type. For example, a binary extension with ordinal 2 gives 303.
		return (ext.format == ShowFormat.BINARY ? 301 : 304) + (ext.ordinal() % 3);
	}

	/**
	 * Reads the file into a ShowDoc; the rest is the screen's loader's.
	 */
	private static final class ShowLoader implements DocumentLoader {

		private final DocumentLoader screen;

		ShowLoader(DocumentLoader screen) {
			this.screen = screen;
		}

		@Override
		public List<OnDocumentLoadListener> getLoaders() {
			return screen == null ? null : screen.getLoaders();
		}

		@Override
		public DocumentHandle createDocument() {
			return new ShowDoc();
		}

		@Override
		public int getFilterType(String filePath, RoBinary data, BinarySource source) {
			return typeOf(filePath);
		}

		@Override
		public LoadResult loadDocument(DocumentHandle handle, String filePath, int type) {
			ShowDoc doc = (ShowDoc) handle;
			// Types outside 301 to 306 fail before the source is touched.
			if (type < 301 || type > 306) {
				return new LoadResult(false, handle, type, 1006,
					new ShowFilterException(1006, "no reader for " + filePath, null));
			}
			try {
				// The source comes from the document's context, and the binary reader also
				// receives it.
				BinarySource source = DocumentContext.get(doc).getSource();
				RoBinary data = source.getRoBinary();
				if (type < 304) {
					BinaryShowFilter.read(data, source, doc);
				} else {
					InputStream in = data.getInputStream();
					try {
						XmlShowFilter.read(in, doc);
					} finally {
						// The stream is closed even when the XML reader throws.
						in.close();
					}
				}
				// A read that yields no slides still counts as a failure.
				if (doc.getSlideCount() == 0) {
					return new LoadResult(false, handle, type, 1006, new ShowFilterException(1006, "no slides", null));
				}
				return new LoadResult(true, handle, type, 0, null);
			} catch (ShowFilterException e) {
				// A filter error keeps its own code; any other exception below is wrapped with
				// code 1006 and kept as the cause.
				return new LoadResult(false, handle, type, e.errorCode, e);
			} catch (Exception e) {
				return new LoadResult(false, handle, type, 1006, new ShowFilterException(1006, e.getMessage(), e));
			}
		}

		@Override
		public LoadResult createLoadResult(DocumentHandle handle, int code) {
			// Without a screen loader, this builds a successful result on its own.
			return screen == null ? new LoadResult(true, handle, code, 0, null) : screen.createLoadResult(handle, code);
		}

		@Override
		public DocumentInfo prepareTextImport(RoBinary data, int type) {
			return null;
		}

		@Override
		public List<Object> getExtras() {
			return screen == null ? null : screen.getExtras();
		}

		@Override
		public int getResultCode() {
			return screen == null ? 304 : screen.getResultCode();
		}

		@Override
		public String transformPath(String oldPath) {
			return screen == null ? oldPath : screen.transformPath(oldPath);
		}
	}
}
