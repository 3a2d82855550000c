/*
 * Collects one block's HTML body and its CSS, both keyed by a generated class name. getBody wraps
 * the body in a div with that class, and getStyleCSS prefixes each style with the matching class
 * selector, so each element's styles reach only its own content.
 */
package io.bratalin.core.pdf;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

public class CubePdfElement {

	private final String elementId;
	private StringBuilder body;
	protected List<CubePdfStyle> styles;

	protected CubePdfElement() {
		// The E prefix makes the class name start with a letter even when the UUID starts with a
		// digit.
		this("E" + UUID.randomUUID());
	}

	protected CubePdfElement(String elementId) {
		body = new StringBuilder();
		styles = new ArrayList<>();
		this.elementId = elementId;
	}

	// Collapses each run of whitespace to one space and adds a style each time a top-level brace
	// block closes; braces themselves are not kept.
	protected void setStyle(String style) {
		if (style == null || style.isEmpty()) {
			return;
		}
		CharBuffer stream = CharBuffer.wrap(style.replaceAll("\\s+", " "));
		int stack = 0;
		boolean insert = true;
		StringBuilder result = new StringBuilder();
		// Text after the last closed block never reaches styles. For example, "{a{b}} c" gives one
		// style "ab", and " c" is dropped.
		for (int available = stream.remaining(); available > 0; available--) {
			char ch = stream.get();
			switch (ch) {
				case '}':
					--stack;
					break;
				case '{':
					if (stack++ == 0) {
						insert = false;
					}
					break;
				default:
					result.append(ch);
			}
			if (stack == 0 && !insert) {
				this.styles.add(new CubePdfStyle(result.toString()));
				result.setLength(0);
				insert = true;
			}
		}
	}

	protected void addBody(CharSequence body) {
		this.body.append(body);
	}

	public String getElementId() {
		return elementId;
	}

	public String getBody() {
		// The body is inserted as it is, with no escaping.
		return "<div class=\"" + elementId + "\">" + body + "</div>";
	}

	public String getStyleCSS() {
		// For an id "E1" and a style "color:red", this yields ".E1 {color:red}".
		return styles.stream().map(s -> s.getCSS("." + elementId)).filter(Objects::nonNull).collect(Collectors.joining(" "));
	}
}
