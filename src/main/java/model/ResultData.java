package model;

/**
 * Data handed to AdSdkManager.ResultCallback: a JSON text of the values that changed.
 */
public class ResultData {
    /**
     * Kept as text; the receiver parses it.
     */
    private final String data;

    public ResultData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
