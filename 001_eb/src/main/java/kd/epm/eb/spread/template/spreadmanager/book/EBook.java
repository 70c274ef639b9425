/*
 * Keeps an ordered list of sheets and turns it into spreadsheet JSON. The constructor makes one
 * blank sheet per name, and sheets can then be added, looked up by position or name, or removed.
 * toJsonWithRealRowCol streams the book through a Jackson generator, and each sheet writes its own
 * entry inside the shared sheets object. getEmptyJson assembles the same outer envelope by string
 * building from each sheet's empty JSON.
 */
package kd.epm.eb.spread.template.spreadmanager.book;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.io.SegmentedStringWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.utils.ObjectMapperCache;

public class EBook implements IEBook {
    private static final long serialVersionUID = 1L;

    private List<ISheet> book = new ArrayList<>();

    /**
     * With no names the book starts empty; with two names it holds two sheets in the order given.
     */
    public EBook(String... sheetName) {
        this.buildBlankSheets(sheetName);
    }

    private void buildBlankSheets(String... sheetName) {
        for (String name : sheetName) {
            this.addSheet(name);
        }
    }

    private void addSheet(String sheetName) {
        book.add(new ESheet(sheetName));
    }

    @Override
    public ISheet getSheet(int idx) {
        // An index past the end returns null, but a negative index goes to ArrayList.get and
        // throws.
        if (idx >= this.book.size()) {
            return null;
        }
        return this.book.get(idx);
    }

    @Override
    public void addSheet(ISheet sheet) {
        book.add(sheet);
    }

    @Override
    public ISheet getSheet(String sheetName) {
        for (ISheet sheet : this.book) {
            // Calls equals on the argument, so a null name throws; with duplicate names the first
            // sheet in order wins.
            if (sheetName.equals(sheet.getSheetName())) {
                return sheet;
            }
        }

        return null;
    }

    @Override
    public int getSheetCount() {
        return this.book.size();
    }

    @Override
    public void removeSheet(int idx) {
        // Removing a sheet shifts every later sheet down one index.
        book.remove(idx);
    }

    @Override
    public String toJsonWithRealRowCol() throws IOException {

        JsonGenerator jsonGenerator = null;
        boolean close = false;
        SegmentedStringWriter sw = null;
        try {
            // The factory comes from the mapper cached for ISheet and writes into a segmented
            // string writer.
            JsonFactory jsonFactory = ObjectMapperCache.getObjectMapper(ISheet.class).getJsonFactory();
            sw = new SegmentedStringWriter(jsonFactory._getBufferRecycler());
            jsonGenerator = jsonFactory.createJsonGenerator(sw);
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("version", "12.0.0");
            jsonGenerator.writeNumberField("sheetCount", book.size());
            // The generator is passed to each sheet in turn, so each sheet has to write a complete
            // field of the sheets object.
            jsonGenerator.writeObjectFieldStart("sheets");
            for (ISheet sheet : this.book) {
                sheet.getSpreadJson(jsonGenerator);
            }
            jsonGenerator.writeEndObject();
            jsonGenerator.writeEndObject();

            // Closing here flushes the output before the writer is read; the flag stops the
            // finally block from closing again.
            if (jsonGenerator != null) {
                jsonGenerator.close();
                close = true;
            }

        } catch (Exception e) {
            // Any failure is passed on after the finally block closes the generator, so no
            // partial JSON is returned.
            close = false;
            throw e;
        } finally {
            if (!close) {
                if (jsonGenerator != null) {
                    jsonGenerator.close();
                }
            }
        }

        // A failed setup is passed on above, so sw is set here.
        return sw == null ? null : sw.getAndClear();
    }

    @Override
    public String getEmptyJson() {
        StringBuilder json = new StringBuilder();
        // Example: with sheets A and B this gives
        // {"version":"12.0.0","sheetCount":2,"sheets":{A,B}}, where A and B are each sheet's empty
        // JSON.
        json.append("{\"version\":\"12.0.0\",");
        json.append("\"sheetCount\":").append(book.size()).append(",");
        json.append("\"sheets\":{");

        for (ISheet sheet : this.book) {
            json.append(sheet.getEmptySheetJson());
            json.append(",");
        }
        // drop the trailing comma after the last sheet
        if (!book.isEmpty()) {
            json.deleteCharAt(json.length() - 1);
        }
        json.append("}}");
        return json.toString();
    }

    @Override
    public Iterator<ISheet> iterator() {
        // Hands out the list's own iterator, so a remove through it changes the book.
        return book.iterator();
    }
}
