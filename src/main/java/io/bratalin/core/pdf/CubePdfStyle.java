/*
 * A CSS rule made of an optional condition and a declaration body, which getCSS puts after a
 * caller's selector.
 */
package io.bratalin.core.pdf;

public class CubePdfStyle {

	private final String style;
	private final String condition;

	public CubePdfStyle(String style) {
		this("", style);
	}

	public CubePdfStyle(String condition, String style) {
		this.condition = condition;
		this.style = style;
	}

	public String getStyle() {
		return style;
	}

	public String getCSS(String parentCondition) {
		// For example, getCSS(".E1") with an empty condition gives ".E1 {x}".
		return parentCondition + " " + condition + "{" + style + "}";
	}
}
