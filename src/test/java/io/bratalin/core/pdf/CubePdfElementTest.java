/*
 * Checks that an element wraps its body in a div classed with its id and prefixes each style block
 * with that class.
 */
package io.bratalin.core.pdf;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CubePdfElementTest {

	@Test
	void bodyAndStylesAreScopedUnderTheElementClass() {
		CubePdfElement element = new CubePdfElement("E1");
		element.addBody("<p>text</p>");
		// Null and empty styles add no rules. Each brace block gets the ".E1 " prefix, and runs of
		// whitespace collapse to one space.
		element.setStyle(null);
		element.setStyle("");
		element.setStyle("{ color: red; }\n{border:  1px solid black}");
		assertEquals("<div class=\"E1\"><p>text</p></div>", element.getBody());
		assertEquals(".E1 { color: red; } .E1 { border: 1px solid black}", element.getStyleCSS());
	}
}
