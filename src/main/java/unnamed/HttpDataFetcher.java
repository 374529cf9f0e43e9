package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Single shared fetcher; state is set to 1 before opening, 2 before reading and 3 after reading,
 * and back to 0 when the server refuses or the fetch fails. Only state 0 accepts a new fetch.
 */
public final class HttpDataFetcher {
    public  volatile int state = 0;

    public static HttpDataFetcher instance = new HttpDataFetcher();
    private String url = "";
    private HttpConnection connection = null;
    private byte[] data;
    public volatile ByteArrayOutputStream buffer = null;
    private byte retries = 0;

    public static HttpDataFetcher getInstance() {
        return instance;
    }

    private HttpDataFetcher() {


    }


    /**
     * Ignored unless state is 0, so a call while a request is in progress does nothing.
     */
    public final void fetch(String url) {

        if (state == 0) {
            this.url = url;

            connect();
        }

    }
    private void connect() {
        
        try {
        	state = 1;
            
            connection = (HttpConnection) Connector.open(url);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                System.out.println("Not Connected");
                state = 0;

            } else {
                state = 2;
                buffer = new ByteArrayOutputStream();
                readStream(connection.openInputStream());
                state = 3;
                retries = 0;



            }

        } catch (Exception e) {
            System.out.println("Error in ConnectorThread.run = " + e + ", no of tries = " + retries);
            // Resetting to 0 first lets the recursive fetch pass its state check; this allows at
            // most three retries, and the counter returns to 0 after a success or once they run
            // out. The failed connection is closed first, as the retry replaces it.
            try { if (connection != null) connection.close(); connection = null; } catch (Exception ce) { }
            state = 0;
            if (retries < 3) {
                retries++;
                fetch(url);
            } else {
                System.out.println("enough of trials in datafetcher");
                retries = 0;
            }
        } finally {
            try {
                if (connection != null) connection.close();
                connection = null;
            } catch (Exception e) {
                System.out.println("Error in ConnectorThread.run ... closing connection = " + e);
            }
        }
    }

    private void readStream(InputStream is) {
        DataInputStream in = new DataInputStream(is);
        int ch;
        try {
            while ((ch = in.read()) != -1) {
                buffer.write(ch);
            }
            data = buffer.toByteArray();
            buffer.close();

            state = 3;
        } catch (Exception e) {
            System.out.println("Error in ConnectorThread.getData(InputStream) = " + e);
            // a broken read fails the fetch like a broken connection
            throw new RuntimeException(e.toString());
        } finally {
            try { in.close(); } catch (Exception e) { }
        }
    }

    public final int getLength() {
         return data.length;
    }

     /**
      * Resets state to 0 so the next fetch can start; returns the same array, not a copy.
      */
     public final byte[] consumeData() {
        state = 0;
        return data;
    }
}
