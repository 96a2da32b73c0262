package model;

/**
 * A recording in the record folder: its file name, modification date and size, as shown.
 */
public class RecordItem {

    private final String fileName;
    private final String date;
    private final String size;

    public RecordItem(String fileName, String date, String size) {
        this.fileName = fileName;
        this.date = date;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }
}
