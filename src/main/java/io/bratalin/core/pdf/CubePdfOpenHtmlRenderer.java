/*
 * Renders the accumulated HTML to PDF with openhtmltopdf, then uses PDFBox to add a file
 * attachment to that PDF. Every step shares the inherited renderer builder and the result byte
 * buffer. Callers configure page size, fonts, styles and elements, then call build() to render
 * into result. After that, attachFile() can reload and rewrite result, and save() writes whatever
 * result holds at that point, so the calls have to follow that order.
 */
package io.bratalin.core.pdf;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder.PageSizeUnits;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import io.bratalin.core.exception.CubePdfException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class CubePdfOpenHtmlRenderer extends CubePdfRenderer<PdfRendererBuilder> {

	public CubePdfOpenHtmlRenderer(String name, String path) {
		super(new PdfRendererBuilder(), name, path);
	}

	@Override
	protected void open() {
		renderer.useFastMode();
	}

	@Override
	protected void setPageSize(float width, float height) {
		// Sizes are in millimetres, so the 148 by 210 used by Report gives A5.
		renderer.useDefaultPageSize(width, height, PageSizeUnits.MM);
	}

	@Override
	protected void addFontFile(File fontFile, String fontName) {
		// CSS can use the font only through a font-family equal to fontName.
		renderer.useFont(fontFile, fontName);
	}

	/**
	 * Called after build(): the attachment is added to the built PDF, which then replaces result.
	 */
	@Override
	protected void attachFile(int pageNumber, File file, String fileName, String description) {
		// The rendered bytes are reloaded into a PDFBox document, so result must already hold a
		// complete PDF from build().
		try (PDDocument document = Loader.loadPDF(result.toByteArray())) {
			byte[] bytes = Files.readAllBytes(file.toPath());
			PDEmbeddedFile embeddedFile = new PDEmbeddedFile(document, new ByteArrayInputStream(bytes));
			// The size is set explicitly because the stream constructor does not record it.
			embeddedFile.setSize(bytes.length);
			PDComplexFileSpecification fileSpecification = new PDComplexFileSpecification();
			fileSpecification.setFile(fileName);
			// The same name is stored both as the plain and the Unicode file name.
			fileSpecification.setFileUnicode(fileName);
			fileSpecification.setFileDescription(description);
			fileSpecification.setEmbeddedFile(embeddedFile);
			PDAnnotationFileAttachment annotation = new PDAnnotationFileAttachment();
			annotation.setFile(fileSpecification);
			annotation.setContents(description);
			// A 16 by 16 point icon, 10 points in from the lower-left corner of the page.
			annotation.setRectangle(new PDRectangle(10, 10, 16, 16));
			// pageNumber counts from 1, so page 1 is index 0.
			document.getPage(pageNumber - 1).getAnnotations().add(annotation);
			// A fresh buffer replaces result, so the annotated PDF is not appended after the old
			// bytes.
			result = new ByteArrayOutputStream();
			document.save(result);
		} catch (IOException e) {
			// The IOException is kept as the cause of the wrapped exception.
			throw CubePdfException.of(e);
		}
	}

	@Override
	protected void addPageBreak() {
		CubePdfElement pageBreak = new CubePdfElement();
		// The empty div forces whatever element comes next onto a new page.
		pageBreak.addBody("<div style=\"page-break-after: always;\"></div>");
		addElement(pageBreak);
	}

	@Override
	protected void build() {
		try {
			// The HTML is passed with no base URI, and the output is written straight into result.
			renderer.withHtmlContent(getHTML(), null).toStream(result).run();
		} catch (IOException e) {
			throw CubePdfException.of(e);
		}
	}

	@Override
	protected void save() {
		try {
			// The target is path and name joined as plain strings. A failed write, such as into a
			// missing folder, is wrapped.
			Files.write(Path.of(path + name), result.toByteArray());
		} catch (IOException e) {
			throw CubePdfException.of(e);
		}
	}
}
