/*
 * Tests the openhtmltopdf renderer end to end. One test renders two pages into a temporary folder
 * and checks the page size, the text per page, that fonts are embedded, and an attachment placed
 * only on page 2. Another test pins the exact HTML that is assembled from doctype, header, shared
 * styles, element styles and bodies. A third checks that a failed save keeps its IOException as
 * the cause.
 */
package io.bratalin.core.pdf;

import io.bratalin.core.exception.CubePdfException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CubePdfOpenHtmlRendererTest {

	@TempDir
	Path dir;

	@Test
	void savesPagesInTheEmbeddedFontWithTheAttachment() throws IOException {
		Path font = dir.resolve("font.ttf");
		// The LiberationSans font shipped inside PDFBox is copied out, so the test needs no font
		// file of its own.
		try (InputStream in = PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
			Files.copy(in, font);
		}
		Path notes = Files.writeString(dir.resolve("notes.txt"), "notes");
		CubePdfOpenHtmlRenderer renderer = new CubePdfOpenHtmlRenderer("out.pdf", dir.toString());
		renderer.addFontFile(font.toFile(), "Test Font");
		renderer.addStyle(new CubePdfStyle("body", "font-family: 'Test Font';"));
		renderer.setPageSize(100, 150);
		renderer.addElement(text("one"));
		renderer.addPageBreak();
		renderer.addElement(text("two"));
		renderer.build();
		// Attaching after build(), to page 2, which exists only because of the page break.
		renderer.attachFile(2, notes.toFile(), "notes.txt", "Notes");
		renderer.save();

		try (PDDocument document = Loader.loadPDF(dir.resolve("out.pdf").toFile())) {
			assertEquals(2, document.getNumberOfPages());
			PDFTextStripper stripper = new PDFTextStripper();
			for (int i = 1; i <= 2; i++) {
				PDPage page = document.getPage(i - 1);
				// 100 mm is 100 / 25.4 × 72 ≈ 283.5 points, checked to within half a point.
				assertEquals(100 / 25.4 * 72, page.getMediaBox().getWidth(), 0.5);
				assertEquals(150 / 25.4 * 72, page.getMediaBox().getHeight(), 0.5);
				stripper.setStartPage(i);
				stripper.setEndPage(i);
				assertEquals(i == 1 ? "one" : "two", stripper.getText(document).strip());
				// Every font used on each page must be embedded. The check uses endsWith because
				// embedded font names can carry a subset prefix.
				for (COSName name : page.getResources().getFontNames()) {
					PDFont pdFont = page.getResources().getFont(name);
					assertTrue(pdFont.isEmbedded() && pdFont.getName().endsWith("LiberationSans"), pdFont.getName());
				}
			}
			// Page 1 staying empty shows that the page number is 1-based.
			assertTrue(document.getPage(0).getAnnotations().isEmpty());
			PDAnnotationFileAttachment annotation = (PDAnnotationFileAttachment) document.getPage(1).getAnnotations().get(0);
			PDComplexFileSpecification file = (PDComplexFileSpecification) annotation.getFile();
			assertEquals("notes.txt", file.getFilename());
			assertArrayEquals("notes".getBytes(), file.getEmbeddedFile().toByteArray());
		}
	}

	@Test
	void htmlJoinsDoctypeHeadSharedRulesElementRulesAndBodiesInOrder() {
		CubePdfOpenHtmlRenderer renderer = new CubePdfOpenHtmlRenderer("out.pdf", "");
		renderer.addDoctype("<!DOCTYPE html>");
		renderer.addHeader("<title>T</title>");
		renderer.addStyle(new CubePdfStyle("p", "margin:0"));
		CubePdfElement element = text("x");
		element.setStyle("{color:red}");
		renderer.addElement(element);
		// The shared rule comes first, after a leading space, then the element rule under its
		// generated class, all inside a single style block.
		assertEquals("<!DOCTYPE html><html><head><title>T</title><style> p{margin:0}." + element.getElementId()
				+ " {color:red}</style></head><body>" + element.getBody() + "</body></html>", renderer.getHTML());
	}

	@Test
	void savingIntoAMissingFolderKeepsTheIOException() {
		// The folder is never created, so the file write fails.
		CubePdfOpenHtmlRenderer renderer = new CubePdfOpenHtmlRenderer("out.pdf", dir.resolve("missing").toString());
		CubePdfException e = assertThrows(CubePdfException.class, renderer::save);
		assertInstanceOf(IOException.class, e.getCause());
	}

	/**
	 * Builds an element with a body but no style.
	 */
	private static CubePdfElement text(String text) {
		CubePdfElement element = new CubePdfElement();
		element.addBody("<p>" + text + "</p>");
		return element;
	}
}
