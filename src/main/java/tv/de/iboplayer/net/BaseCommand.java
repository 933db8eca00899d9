package tv.de.iboplayer.net;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A request against urlServer with optional parameters, run by a NetworkTask.
 */
public abstract class BaseCommand {
    protected String urlServer;
    protected ArrayList<NameValuePair> params;

    public BaseCommand(String url, ArrayList<NameValuePair> params) {
        this.urlServer = url;
        this.params = params;
    }

    /**
     * Subclasses narrow the Object result; when run through a NetworkTask, an IOException here
     * goes to the network-unavailable listener.
     */
    public abstract Object execute() throws IOException;
}
