/*
 * Base for HTML-to-PDF back ends that wrap an engine object of type T. Subclasses gather the
 * doctype, head markup, global styles and elements, and getHTML joins them into one page. The
 * abstract hooks then size, build and save the output through the engine. The result stream is
 * held for the output.
 */
package io.bratalin.core.pdf;

import io.bratalin.core.exception.CubePdfException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class CubePdfRenderer<T> implements Closeable {

	protected String name;
	protected String path;

	protected T renderer;

	protected ByteArrayOutputStream result;

	protected final ByteArrayOutputStream doctype;
	protected final ByteArrayOutputStream head;

	protected final List<CubePdfElement> elements;
	protected final List<CubePdfStyle> styles;

	protected CubePdfRenderer(T renderer, String name) {
		result = new ByteArrayOutputStream();
		doctype = new ByteArrayOutputStream();
		head = new ByteArrayOutputStream();
		elements = new ArrayList<>();
		styles = new ArrayList<>();
		this.renderer = renderer;
		this.name = name;
		// The constructor calls open() before the subclass's field initializers run, so open()
		// must not rely on them.
		open();
	}

	protected CubePdfRenderer(T renderer, String name, String path) {
		this(renderer, name);
		// A non-empty path gets a trailing slash, so "out" becomes "out/". An empty path is kept
		// as it is, and a null path throws.
		if (!path.isEmpty()) {
			if (path.charAt(path.length() - 1) != '/') {
				path += '/';
			}
		}
		this.path = path;
	}

	protected void writeString(OutputStream os, String str) {
		try {
			// The string is encoded with the platform default charset.
			os.write(str.getBytes());
		} catch (IOException e) {
			throw CubePdfException.of(e);
		}
	}

	protected void addElement(CubePdfElement element) {
		elements.add(element);
	}

	protected void addDoctype(String type) {
		writeString(doctype, type);
	}

	protected void addHeader(String header) {
		writeString(head, header);
	}

	protected void addStyle(CubePdfStyle style) {
		styles.add(style);
	}

	/**
	 * The page order is doctype, head, global styles (empty parent selector), each element's
	 * scoped styles, then the element bodies in the order they were added.
	 */
	protected String getHTML() {
		return doctype
				+ "<html><head>"
				+ head
				+ "<style>"
				+ styles.stream()
				.map(s -> s.getCSS(""))
				.collect(Collectors.joining())
				+ elements.stream()
				.map(CubePdfElement::getStyleCSS)
				.collect(Collectors.joining())
				+ "</style></head><body>"
				+ elements.stream()
				.map(CubePdfElement::getBody)
				.collect(Collectors.joining())
				+ "</body></html>";
	}

	protected abstract void open();

	protected abstract void setPageSize(float width, float height);

	protected abstract void addFontFile(File fontFile, String fontName);

	protected abstract void attachFile(int pageNumber, File file, String fileName, String description);

	protected abstract void addPageBreak();

	protected abstract void build();

	protected abstract void save();

	@Override
	public void close() throws IOException {
		// Closing releases only the three byte streams, not the engine object.
		result.close();
		head.close();
		doctype.close();
	}
}
