/*
 * Receives one decoded method call and answers it through the result.
 */
package channel;

import plugin.platform.ChannelHandler;
import plugins.MethodResultHandler;

public interface MethodCallHandler {
    void onMethodCall(ChannelHandler call, MethodResultHandler result);
}
