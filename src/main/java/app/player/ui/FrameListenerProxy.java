/*
 * Serves as a dynamic-proxy handler that reacts only to onImageAvailable, posting its second
 * argument, a Bitmap, to the grabber's main handler as a kind-0 DispatchTask; every call returns
 * null.
 */
package app.player.ui;

import android.graphics.Bitmap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class FrameListenerProxy implements InvocationHandler {

    public final FrameGrabber owner;

    public FrameListenerProxy(FrameGrabber owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        FrameGrabber grabber = this.owner;
        if (method.getName().equals("onImageAvailable")) {
            Bitmap bitmap = (Bitmap) args[1];
            grabber.mainHandler.post(new DispatchTask(grabber, bitmap, 0));
        }
        return null;
    }
}
