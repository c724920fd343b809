/*
 * Adapts an Android Handler to a plain listener. Each message the handler receives on its looper
 * thread goes first to the base Handler and then to the listener.
 */
package app.solrilin.api;

import android.os.Handler;
import android.os.Message;

public class ForwardingHandlers {

    public interface MessageListener {
        void handleMessage(Message message);
    }

    public static ForwardingHandler createForwarder(MessageListener listener) {
        return new ForwardingHandler(listener);
    }

    public static class ForwardingHandler extends Handler {
        private final MessageListener listener;

        ForwardingHandler(MessageListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listener.handleMessage(msg);
        }
    }
}
