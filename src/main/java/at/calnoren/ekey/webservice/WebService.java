/*
 * Fetches firmware data from the web service on a background thread and reports it through a
 * ResultHandler. get runs the blocking request through BackgroundExecutor. request builds the
 * address from the webservice_url string, the method name and the URL-encoded serial and version,
 * then maps the JSON body to the wanted class with Jackson. The handler's own timeout is never
 * started here, so only the connection timeouts limit the wait.
 */
package at.calnoren.ekey.webservice;

import at.calnoren.ekey.R;
import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.FirmwareInfo;
import at.calnoren.ekey.data.FirmwareUpdate;
import at.calnoren.ekey.hwservice.handler.ResultHandler;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the firmware web service. Every call runs on a background thread and hands its result
 * or error to the handler.
 */
public class WebService {

    /**
     * In milliseconds, set separately for connecting and for reading, so one request can take
     * longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Created on the first getInstance call; the method is synchronized so two threads cannot each
     * create one.
     */
    private static WebService instance;

    private final ObjectMapper mMapper = new ObjectMapper();

    public static synchronized WebService getInstance() {
        if (instance == null) {
            instance = new WebService();
        }
        return instance;
    }

    /**
     * Asks whether a firmware newer than the given version exists for the device.
     */
    public void getFirmwareInfo(String serial, String version, ResultHandler<FirmwareInfo> handler) {
        get("info", serial, version, FirmwareInfo.class, handler);
    }

    /**
     * Downloads the firmware of the given version for the device.
     */
    public void getFirmwareUpdate(String serial, String version, ResultHandler<FirmwareUpdate> handler) {
        get("update", serial, version, FirmwareUpdate.class, handler);
    }

    /**
     * Returns at once; the caller hears back only through the handler, whose callbacks are posted
     * to the main thread.
     */
    private <T> void get(final String method, final String serial, final String version, final Class<T> type, final ResultHandler<T> handler) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                T result;
                try {
                    result = request(method, serial, version, type);
                } catch (Exception e) {
                    // Every failure ends here, including an HTTP error status, a network failure,
                    // bad JSON, or a NullPointerException from URLEncoder.encode with a null
                    // serial or version, and the runnable then stops without a result.
                    handler.onServiceError(e);
                    return;
                }
                // Kept outside the try, so nothing thrown while passing on the result is reported
                // again as an error.
                handler.onServiceResult(result);
            }
        });
    }

    private <T> T request(String method, String serial, String version, Class<T> type) throws IOException {
        // Example: with method "info", serial "A B" and version "1.2", the text after the
        // configured base address is "info?serial=A+B&version=1.2".
        String address = EkeyApplication.getApp().getString(R.string.webservice_url) + method
                + "?serial=" + URLEncoder.encode(serial, "UTF-8")
                + "&version=" + URLEncoder.encode(version, "UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int status = connection.getResponseCode();
            // E.g. a 404 becomes the IOException "Web service answered 404 for info", which get
            // passes to onServiceError.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Web service answered " + status + " for " + method);
            }
            InputStream in = connection.getInputStream();
            try {
                return mMapper.readValue(in, type);
            } finally {
                in.close();
            }
        } finally {
            // Runs whether mapping succeeded or threw, after the stream has been closed.
            connection.disconnect();
        }
    }
}
