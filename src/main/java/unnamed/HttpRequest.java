package unnamed;

/**
 * One asynchronous GET. execute() returns at once and runs HttpDataFetcher on its own thread;
 * data stays null until the whole reply has arrived, and is empty when the request failed.
 */
public final class HttpRequest implements Runnable {
    public volatile byte[] data;
    private final String url;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void execute() {
        new Thread(this).start();
    }

    public void run() {
        HttpDataFetcher fetcher = HttpDataFetcher.getInstance();
        fetcher.fetch(url);
        data = (fetcher.state == 3) ? fetcher.consumeData() : new byte[0];
    }
}
