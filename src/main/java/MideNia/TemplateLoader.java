package MideNia;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A script kept in a workbook (.xlsx, .xltx): the text of the first sheet's cells, row by row and
 * one cell a line, is the script's source.
 */
public class TemplateLoader extends ScriptLoader {

	public TemplateLoader(String path, String buildOptions) {
		super(path, buildOptions);
	}

	public void load() throws DriverException {
		try (InputStream in = new FileInputStream(path)) {
			loadFrom(in);
		} catch (IOException e) {
			// Opening failures, and failures while closing, are reported as not found; read
			// failures come from loadFrom.
			throw new DriverException("rsb:load", "Could not find the template " + path + ".");
		}
	}

	public void loadFrom(InputStream in) throws DriverException {
		StringBuilder text = new StringBuilder();
		// Without a formula evaluator, a formula cell gives its formula text. Other cells give
		// their text as displayed.
		DataFormatter format = new DataFormatter();
		try (XSSFWorkbook book = new XSSFWorkbook(in)) {
			// The iterators skip rows and cells that were never created, so these add no lines.
			for (Row row : book.getSheetAt(0))
				for (Cell cell : row)
					text.append(format.formatCellValue(cell)).append('\n');
		} catch (IOException | RuntimeException e) {
			throw new DriverException("rsb:load", "Could not read the template " + path + ": " + StringUtils.errorMessage(e));
		}
		// The source is loaded only after the workbook is closed.
		loadSource(null, path, text.toString(), null, null);
	}
}
