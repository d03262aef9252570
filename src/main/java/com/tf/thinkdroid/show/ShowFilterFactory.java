/*
 * Builds the list of slides that a document filter yields for the show activity's open document.
 * createDocumentFilter reads the document context of the session's ShowDoc. Backward-compatible
 * documents and unlisted document types get a one-item result holding the first slide's id. The
 * listed types load a SlideFilter class by name through the shared class loader and run it over
 * the document's binary source. Any exception or error is printed and swallowed, so the result can
 * be null.
 */
package com.tf.thinkdroid.show;

import com.tf.common.ClassLoaderHolder;
import com.tf.common.framework.context.DocumentContext;
import com.tf.show.doc.ShowDoc;
import com.tf.show.extra.simple.SimpleFilterItem;
import com.tf.show.extra.simple.SimpleFilterResult;
import com.tf.show.filter.SlideFilter;
import com.seltatec.io.BinarySource;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ShowFilterFactory {

	public final SimpleFilterResult createDocumentFilter(final ShowActivity activity) {
		SimpleFilterResult filterResult = null;
		final ShowDoc showDoc = activity.getDocumentState().getSession().accessor.showDoc;
		try {
			final DocumentContext documentContext = DocumentContext.get(showDoc);

			final BinarySource documentSource = documentContext
					.getSource();
			final boolean hasBackWardCompatibility = documentContext.isBackwardCompatible();

			if (hasBackWardCompatibility) {
				filterResult = new SimpleFilterResult();
				final int page = showDoc.getSlide(0).getSlideId();
				final SimpleFilterItem filterItem = new SimpleFilterItem(page);
				filterResult.add(filterItem);
			} else {
				final int format = documentContext.getDocumentType();
				// Codes 301 to 303 pick the binary text filter and 304 to 306 the XML one; any
				// other code falls back to a result holding only the first slide.
				switch (format) {
					case 301:
					case 302:
					case 303:
						filterResult = loadFilter(documentSource,"com.tf.show.filter.binary.im.BinaryTxtFilter");
						break;
					case 304:
					case 305:
					case 306:
						filterResult = loadFilter(documentSource,"com.tf.show.filter.xml.im.XmlTxtFilter");
						break;
					default:
						filterResult = new SimpleFilterResult();
						final int page = showDoc.getSlide(0).getSlideId();
						final SimpleFilterItem filterItem = new SimpleFilterItem(page);
						filterResult.add(filterItem);
						break;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} catch (final Error e) {
			e.printStackTrace();
		}

		return filterResult;
	}

	private static SimpleFilterResult loadFilter(final BinarySource documentSource, String loadFilterName) 
				throws ClassNotFoundException,IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException 
	{
		// The named class must have a public no-argument constructor and implement SlideFilter.
		// Otherwise reflection or the cast throws, and createDocumentFilter returns null.
		final ClassLoader classLoader = ClassLoaderHolder.getClassLoader();
		final Class<?> fromBinFilterClass = classLoader.loadClass(loadFilterName);
		Constructor<?> constructor = fromBinFilterClass.getConstructor();
		SlideFilter filter = (SlideFilter) constructor.newInstance();
		final SimpleFilterResult filterResult = filter.filter(documentSource);
		return filterResult;
	}
}
