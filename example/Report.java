/*
 * Command-line program that turns its arguments into a PDF: args[0] is the folder, args[1] the
 * file name and page title, args[2] the font file, args[3] the file to attach, and args[4] onward
 * one text per page. It sets up the renderer, adds the pages, renders them, attaches the file to
 * the rendered PDF and then writes it.
 */
import io.bratalin.core.pdf.CubePdfElement;
import io.bratalin.core.pdf.CubePdfOpenHtmlRenderer;
import io.bratalin.core.pdf.CubePdfStyle;

import java.io.File;
import java.io.IOException;

/**
 * Writes FOLDER/NAME: each TEXT on its own A5 page in the font FONT_FILE, with ATTACHMENT on page 1.
 */
public class Report extends CubePdfOpenHtmlRenderer {

	static class Text extends CubePdfElement {

		Text(String text) {
			// Ampersands are escaped before angle brackets so the ampersand inside each inserted
			// "&lt;" is not escaped a second time.
			addBody("<p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p>");
			setStyle("{ margin: 10mm; font-size: 16pt; }");
		}
	}

	Report(String name, String path) {
		super(name, path);
	}

	public static void main(String[] args) throws IOException {
		try (Report report = new Report(args[1], args[0])) {
			report.addDoctype("<!DOCTYPE html>");
			report.addHeader("<title>" + args[1] + "</title>");
			report.addFontFile(new File(args[2]), "Report Font");
			report.addStyle(new CubePdfStyle("body", "font-family: 'Report Font';"));
			report.setPageSize(148, 210);
			for (int i = 4; i < args.length; i++) {
				// A break goes only between texts, so no empty page follows the last one.
				if (i > 4) {
					report.addPageBreak();
				}
				report.addElement(new Text(args[i]));
			}
			report.build();
			File attachment = new File(args[3]);
			// Attaching has to follow build(), since it edits the PDF that build() wrote into the
			// result buffer.
			report.attachFile(1, attachment, attachment.getName(), "Attached to the report");
			report.save();
		}
	}
}
